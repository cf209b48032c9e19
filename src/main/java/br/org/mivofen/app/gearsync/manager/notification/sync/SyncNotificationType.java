/*
 * Names the notification types as string constants. The annotation is source-only, and the manager
 * compares these values when checking for duplicates and when deciding to skip a scrollable
 * schedule.
 */
package br.org.mivofen.app.gearsync.manager.notification.sync;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface SyncNotificationType
{
	String TYPE_SCROLLABLE_SCHEDULE = "TYPE_SCROLLABLE_SCHEDULE";
	String TYPE_ALERT_SCHEDULE = "TYPE_ALERT_SCHEDULE";
	String TYPE_EVENT_REMIND = "TYPE_EVENT_REMIND";
	String TYPE_KIDS_REMIND = "TYPE_KIDS_REMIND";
	String TYPE_CAR_SERVICE = "TYPE_CAR_SERVICE";
    String TYPE_SLEEP_ALERT = "TYPE_SLEEP_ALERT";
	String TYPE_SCHEDULE_ABORTED = "TYPE_SCHEDULE_ABORTED";
	String TYPE_PERMISSION_ALERT = "TYPE_PERMISSION_ALERT";
}
