// Stand-in for the Samsung watch SDK (Rich Notification): only what this app calls.
package com.samsung.android.sdk.richnotification;

import android.content.Context;

/**
 * Entry point of the Rich Notification SDK. Initialization always succeeds here.
 */
public class Srn {
    public void initialize(Context context) {
    }
}
