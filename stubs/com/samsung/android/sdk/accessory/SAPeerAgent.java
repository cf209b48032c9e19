// Stand-in for the Samsung watch SDK (Accessory): only what this app calls.
package com.samsung.android.sdk.accessory;

/**
 * The application on the watch side. The public no-arg constructor lets a test play a peer.
 */
public class SAPeerAgent {
    private final SAPeerAccessory mAccessory = new SAPeerAccessory();
    private String mAppName;
    private String mPeerId;

    public SAPeerAgent() {
    }

    public SAPeerAccessory getAccessory() {
        return mAccessory;
    }

    public String getAppName() {
        return mAppName;
    }

    public String getPeerId() {
        return mPeerId;
    }
}
