// Stand-in for the SmartDeviceLink head-unit library: only what this app calls.
package com.smartdevicelink.proxy;

import com.smartdevicelink.proxy.rpc.TTSChunk;

import java.util.Vector;

public final class TTSChunkFactory {

    private TTSChunkFactory() {
    }

    public static Vector<TTSChunk> createSimpleTTSChunks(String text) {
        if (text == null) {
            return null;
        }
        TTSChunk chunk = new TTSChunk();
        chunk.setText(text);
        Vector<TTSChunk> chunks = new Vector<TTSChunk>();
        chunks.add(chunk);
        return chunks;
    }
}
