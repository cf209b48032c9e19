// Stand-in for the Samsung watch SDK (Rich Notification): only what this app calls.
package com.samsung.android.sdk.richnotification;

import android.content.Context;

import com.samsung.android.sdk.richnotification.templates.SrnStandardSecondaryTemplate;
import com.samsung.android.sdk.richnotification.templates.SrnStandardTemplate;

/**
 * A notification for the watch: title, icon, alert and the two templates.
 */
public class SrnRichNotification {
    public enum AlertType {
        VIBRATION, SILENCE
    }

    public enum PopupType {
        NORMAL
    }

    private SrnImageAsset mIcon;
    private String mTitle;
    private AlertType mAlertType;
    private PopupType mPopupType;
    private SrnStandardTemplate mPrimaryTemplate;
    private SrnStandardSecondaryTemplate mSecondaryTemplate;

    public SrnRichNotification(Context context) {
    }

    public void setIcon(SrnImageAsset icon) {
        mIcon = icon;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setAlertType(AlertType alertType, PopupType popupType) {
        mAlertType = alertType;
        mPopupType = popupType;
    }

    public AlertType getAlertType() {
        return mAlertType;
    }

    public void setPrimaryTemplate(SrnStandardTemplate template) {
        mPrimaryTemplate = template;
    }

    public SrnStandardTemplate getPrimaryTemplate() {
        return mPrimaryTemplate;
    }

    public void setSecondaryTemplate(SrnStandardSecondaryTemplate template) {
        mSecondaryTemplate = template;
    }

    public SrnStandardSecondaryTemplate getSecondaryTemplate() {
        return mSecondaryTemplate;
    }
}
