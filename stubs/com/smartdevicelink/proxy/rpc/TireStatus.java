// Stand-in for the SmartDeviceLink head-unit library: only what this app calls.
package com.smartdevicelink.proxy.rpc;

/**
 * A plain object; the library TireStatus extends RPCStruct and reads each tire from its hashtable.
 */
public class TireStatus {

    private SingleTireStatus leftFront;
    private SingleTireStatus rightFront;
    private SingleTireStatus leftRear;
    private SingleTireStatus rightRear;

    public SingleTireStatus getLeftFront() {
        return leftFront;
    }

    public void setLeftFront(SingleTireStatus leftFront) {
        this.leftFront = leftFront;
    }

    public SingleTireStatus getRightFront() {
        return rightFront;
    }

    public void setRightFront(SingleTireStatus rightFront) {
        this.rightFront = rightFront;
    }

    public SingleTireStatus getLeftRear() {
        return leftRear;
    }

    public void setLeftRear(SingleTireStatus leftRear) {
        this.leftRear = leftRear;
    }

    public SingleTireStatus getRightRear() {
        return rightRear;
    }

    public void setRightRear(SingleTireStatus rightRear) {
        this.rightRear = rightRear;
    }
}
