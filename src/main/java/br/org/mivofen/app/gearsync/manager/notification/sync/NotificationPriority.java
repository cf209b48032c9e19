/*
 * Source-retained annotation listing priorities 0 to 4; SyncNotification.compareTo sorts lower
 * values before higher ones.
 */
package br.org.mivofen.app.gearsync.manager.notification.sync;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface NotificationPriority {
    int P0 = 0;
    int P1 = 1;
    int P2 = 2;
    int P3 = 3;
    int P4 = 4;
}
