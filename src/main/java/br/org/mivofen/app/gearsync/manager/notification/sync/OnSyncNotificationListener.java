package br.org.mivofen.app.gearsync.manager.notification.sync;

import java.util.Set;

/**
 * The OnSyncNotificationListener interface defines the contract that monitors
 * notifications sent between applications in Mobile device and Samsung Gear.
 */
public interface OnSyncNotificationListener {


    void onNotificationDequeued(SyncNotification lastNotification, Set<SyncNotification> notificationSet, String tag);

    /**
     * Triggered when a notification is enqueued.
     *
     * @param syncNotification The enqueued notification.
     */
    void onNotificationEnqueued(SyncNotification syncNotification, Set<SyncNotification> notificationSet, String tag);
}
