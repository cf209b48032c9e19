// Stand-in for the SmartDeviceLink head-unit library: only what this app calls.
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.RPCResponse;
import java.util.List;

public class ReadDIDResponse extends RPCResponse {

    private List<DIDResult> didResult;

    public List<DIDResult> getDidResult() {
        return didResult;
    }

    public void setDidResult(List<DIDResult> didResult) {
        this.didResult = didResult;
    }
}
