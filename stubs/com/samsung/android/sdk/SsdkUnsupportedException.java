// Stand-in for the Samsung watch SDK (Accessory / Rich Notification): only what this app calls.
package com.samsung.android.sdk;

/**
 * Thrown when the SDK cannot run on this device. The app reads the reason code with getType().
 */
public class SsdkUnsupportedException extends Exception {
    private final int mType;

    public SsdkUnsupportedException(String message, int type) {
        super(message);
        mType = type;
    }

    public int getType() {
        return mType;
    }
}
