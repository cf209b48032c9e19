// Stand-in for the SmartDeviceLink head-unit library: only what this app calls.
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.RPCRequest;
import java.util.List;

/**
 * Plain fields; the library serializes these into request parameters.
 */
public class ReadDID extends RPCRequest {

    private Integer ecuName;
    private List<Integer> didLocation;

    public Integer getEcuName() {
        return ecuName;
    }

    public void setEcuName(Integer ecuName) {
        this.ecuName = ecuName;
    }

    public List<Integer> getDidLocation() {
        return didLocation;
    }

    public void setDidLocation(List<Integer> didLocation) {
        this.didLocation = didLocation;
    }
}
