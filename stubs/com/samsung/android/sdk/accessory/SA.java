// Stand-in for the Samsung watch SDK (Accessory): only what this app calls.
package com.samsung.android.sdk.accessory;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

/**
 * Entry point of the Accessory SDK. Initialization always succeeds here.
 */
public class SA {
    public void initialize(Context context) throws SsdkUnsupportedException {
    }
}
