// Stand-in for the Samsung watch SDK (Accessory): only what this app calls.
package com.samsung.android.sdk.accessory;

/**
 * The device (watch) a peer agent runs on.
 */
public class SAPeerAccessory {
    private String mName;
    private String mAddress;
    private long mAccessoryId;
    private String mProductId;
    private String mVendorId;

    public String getName() {
        return mName;
    }

    public String getAddress() {
        return mAddress;
    }

    public long getAccessoryId() {
        return mAccessoryId;
    }

    public String getProductId() {
        return mProductId;
    }

    public String getVendorId() {
        return mVendorId;
    }
}
