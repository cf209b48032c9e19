// Stand-in for the SmartDeviceLink head-unit library: only what this app calls.
package com.smartdevicelink.proxy.rpc;

public class DisplayCapabilities {

    private Boolean graphicSupported;

    public Boolean getGraphicSupported() {
        return graphicSupported;
    }

    public void setGraphicSupported(Boolean graphicSupported) {
        this.graphicSupported = graphicSupported;
    }
}
