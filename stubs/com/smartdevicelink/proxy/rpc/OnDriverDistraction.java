// Stand-in for the SmartDeviceLink head-unit library: only what this app calls.
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.RPCMessage;
import com.smartdevicelink.proxy.rpc.enums.DriverDistractionState;

public class OnDriverDistraction extends RPCMessage {

    private DriverDistractionState state;

    public OnDriverDistraction() {
        super("notification");
    }

    public DriverDistractionState getState() {
        return state;
    }

    public void setState(DriverDistractionState state) {
        this.state = state;
    }
}
