// Stand-in for the Samsung watch SDK (Rich Notification): only what this app calls.
package com.samsung.android.sdk.richnotification.templates;

import com.samsung.android.sdk.richnotification.SrnImageAsset;

/**
 * Primary template: background image, sub-header and body.
 */
public class SrnStandardTemplate {
    public enum HeaderSizeType {
        FULL_SCREEN
    }

    private final HeaderSizeType mHeaderSizeType;
    private SrnImageAsset mBackgroundImage;
    private String mSubHeader;
    private String mBody;

    public SrnStandardTemplate(HeaderSizeType headerSizeType) {
        mHeaderSizeType = headerSizeType;
    }

    public void setBackgroundImage(SrnImageAsset backgroundImage) {
        mBackgroundImage = backgroundImage;
    }

    public void setSubHeader(String subHeader) {
        mSubHeader = subHeader;
    }

    public String getSubHeader() {
        return mSubHeader;
    }

    public void setBody(String body) {
        mBody = body;
    }

    public String getBody() {
        return mBody;
    }
}
