// Stand-in for the SmartDeviceLink head-unit library: only what this app calls.
package com.smartdevicelink.proxy;

import com.smartdevicelink.proxy.rpc.ListFiles;
import com.smartdevicelink.proxy.rpc.SetDisplayLayout;
import com.smartdevicelink.proxy.rpc.Speak;

public final class RPCRequestFactory {

    private RPCRequestFactory() {
    }

    public static SetDisplayLayout BuildSetDisplayLayout(String displayLayout, Integer correlationID) {
        SetDisplayLayout request = new SetDisplayLayout();
        request.setDisplayLayout(displayLayout);
        request.setCorrelationID(correlationID);
        return request;
    }

    public static ListFiles buildListFiles(Integer correlationID) {
        ListFiles request = new ListFiles();
        request.setCorrelationID(correlationID);
        return request;
    }

    public static Speak buildSpeak(String ttsText, Integer correlationID) {
        Speak request = new Speak();
        request.setTtsChunks(TTSChunkFactory.createSimpleTTSChunks(ttsText));
        request.setCorrelationID(correlationID);
        return request;
    }
}
