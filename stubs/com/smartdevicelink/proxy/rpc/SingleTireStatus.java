// Stand-in for the SmartDeviceLink head-unit library: only what this app calls.
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.rpc.enums.ComponentVolumeStatus;

public class SingleTireStatus {

    private ComponentVolumeStatus status;

    public ComponentVolumeStatus getStatus() {
        return status;
    }

    public void setStatus(ComponentVolumeStatus status) {
        this.status = status;
    }
}
