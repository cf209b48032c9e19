// Stand-in for the Samsung watch SDK (Rich Notification): only what this app calls.
package com.samsung.android.sdk.richnotification;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * An image shown on the watch, named by an id.
 */
public class SrnImageAsset {
    private final String mId;
    private final Bitmap mBitmap;

    public SrnImageAsset(Context context, String id, Bitmap bitmap) {
        mId = id;
        mBitmap = bitmap;
    }
}
