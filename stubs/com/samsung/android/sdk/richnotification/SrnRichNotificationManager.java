// Stand-in for the Samsung watch SDK (Rich Notification): only what this app calls.
package com.samsung.android.sdk.richnotification;

import android.content.Context;
import android.util.Log;

import com.samsung.android.sdk.richnotification.templates.SrnStandardSecondaryTemplate;
import com.samsung.android.sdk.richnotification.templates.SrnStandardTemplate;

import java.util.UUID;

/**
 * Sends rich notifications to the watch. The watch screen is the log (tag "WatchScreen").
 */
public class SrnRichNotificationManager {
    private static final String TAG = "WatchScreen";

    public interface EventListener {
        void onRemoved(UUID uuid);

        void onRead(UUID uuid);

        void onError(UUID uuid, ErrorType errorType);
    }

    /**
     * No error is ever reported here, and the app names no value.
     */
    public enum ErrorType {
    }

    private boolean mStarted;
    private EventListener mListener;

    public SrnRichNotificationManager(Context context) {
    }

    public void start() {
        mStarted = true;
    }

    public void stop() {
        mStarted = false;
    }

    public void registerRichNotificationListener(EventListener listener) {
        mListener = listener;
    }

    /**
     * Shows the notification on the watch screen and returns its id.
     */
    public UUID notify(SrnRichNotification notification) {
        UUID uuid = UUID.randomUUID();
        Log.i(TAG, "[" + uuid + "] " + notification.getTitle() + " (" + notification.getAlertType() + ")");
        SrnStandardTemplate primary = notification.getPrimaryTemplate();
        if (primary != null)
            Log.i(TAG, "  " + primary.getSubHeader() + ": " + primary.getBody());
        SrnStandardSecondaryTemplate secondary = notification.getSecondaryTemplate();
        if (secondary != null)
            Log.i(TAG, "  " + secondary.getSubHeader() + ": " + secondary.getBody());
        return uuid;
    }
}
