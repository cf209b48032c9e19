// Stand-in for the SmartDeviceLink head-unit library: only what this app calls.
package com.smartdevicelink.proxy;

import com.smartdevicelink.exception.SdlException;
import com.smartdevicelink.proxy.interfaces.IProxyListenerALM;
import com.smartdevicelink.proxy.rpc.DisplayCapabilities;
import com.smartdevicelink.proxy.rpc.enums.Language;

public class SdlProxyALM {

    private final IProxyListenerALM listener;
    private final DisplayCapabilities displayCapabilities = new DisplayCapabilities();
    private boolean connected;

    public SdlProxyALM(IProxyListenerALM listener, String appName, Boolean isMediaApp, Language language,
                       Language hmiDisplayLanguage, String appID) throws SdlException {
        this.listener = listener;
        displayCapabilities.setGraphicSupported(true);
        connected = true;
    }

    public Boolean getIsConnected() {
        return connected;
    }

    /**
     * Sends nothing, so no response ever reaches the listener, whereas the library sends the
     * request to the head unit.
     */
    public void sendRPCRequest(RPCRequest request) throws SdlException {
    }

    public void resetProxy() throws SdlException {
        connected = true;
    }

    public void dispose() throws SdlException {
        connected = false;
    }

    public DisplayCapabilities getDisplayCapabilities() throws SdlException {
        return displayCapabilities;
    }
}
