// Stand-in for the SmartDeviceLink head-unit library: only what this app calls.
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.RPCMessage;

public class OnHashChange extends RPCMessage {

    public OnHashChange() {
        super("notification");
    }
}
