/*
 * Callback receiving a notification id when its dialog closes, plus the responseOK flag.
 */
package br.org.mivofen.app.gearsync.manager.notification.sync;

public interface OnSyncNotificationDialogStateChangeListener {
    void onDialogClosed(int notificationID, boolean responseOK);
}
