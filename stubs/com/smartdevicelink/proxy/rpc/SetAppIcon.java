// Stand-in for the SmartDeviceLink head-unit library: only what this app calls.
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.RPCRequest;

public class SetAppIcon extends RPCRequest {

    private String sdlFileName;

    public String getSdlFileName() {
        return sdlFileName;
    }

    public void setSdlFileName(String sdlFileName) {
        this.sdlFileName = sdlFileName;
    }
}
