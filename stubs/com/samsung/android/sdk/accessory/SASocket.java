// Stand-in for the Samsung watch SDK (Accessory): only what this app calls.
package com.samsung.android.sdk.accessory;

import java.io.IOException;

/**
 * A link to a peer agent. Connected from creation until close().
 */
public abstract class SASocket {
    private final String mName;
    private volatile boolean mConnected = true;

    protected SASocket(String name) {
        mName = name;
    }

    /**
     * Delivers the data to the peer on the given channel. Fails once the socket is closed.
     */
    public void send(int channel, byte[] data) throws IOException {
        if (!mConnected)
            throw new IOException(mName + ": socket closed");
    }

    public void close() {
        mConnected = false;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public abstract void onReceive(int channelId, byte[] data);

    public abstract void onError(int channelId, String errorMessage, int errorCode);

    protected abstract void onServiceConnectionLost(int reason);
}
