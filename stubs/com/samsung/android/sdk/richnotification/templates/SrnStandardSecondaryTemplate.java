// Stand-in for the Samsung watch SDK (Rich Notification): only what this app calls.
package com.samsung.android.sdk.richnotification.templates;

import com.samsung.android.sdk.richnotification.SrnImageAsset;

/**
 * Secondary template: image, sub-header and body.
 */
public class SrnStandardSecondaryTemplate {
    private SrnImageAsset mImage;
    private String mSubHeader;
    private String mBody;

    public void setImage(SrnImageAsset image) {
        mImage = image;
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
