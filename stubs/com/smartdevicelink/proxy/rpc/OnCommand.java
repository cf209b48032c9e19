// Stand-in for the SmartDeviceLink head-unit library: only what this app calls.
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.RPCMessage;

public class OnCommand extends RPCMessage {

    private Integer cmdID;

    public OnCommand() {
        super("notification");
    }

    public Integer getCmdID() {
        return cmdID;
    }

    public void setCmdID(Integer cmdID) {
        this.cmdID = cmdID;
    }
}
