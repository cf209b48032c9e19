// Stand-in for the SmartDeviceLink head-unit library: only what this app calls.
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.RPCRequest;
import java.util.List;

public class Speak extends RPCRequest {

    private List<TTSChunk> ttsChunks;

    public List<TTSChunk> getTtsChunks() {
        return ttsChunks;
    }

    public void setTtsChunks(List<TTSChunk> ttsChunks) {
        this.ttsChunks = ttsChunks;
    }
}
