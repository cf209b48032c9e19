// Stand-in for the SmartDeviceLink head-unit library: only what this app calls.
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.RPCMessage;
import com.smartdevicelink.proxy.rpc.enums.HMILevel;

/**
 * The library version extends RPCNotification, passing its function name upward instead.
 */
public class OnHMIStatus extends RPCMessage {

    private HMILevel hmiLevel;
    private Boolean firstRun;

    public OnHMIStatus() {
        super("notification");
    }

    public HMILevel getHmiLevel() {
        return hmiLevel;
    }

    public void setHmiLevel(HMILevel hmiLevel) {
        this.hmiLevel = hmiLevel;
    }

    public Boolean getFirstRun() {
        return firstRun;
    }

    public void setFirstRun(Boolean firstRun) {
        this.firstRun = firstRun;
    }
}
