/*
 * Builds the notifications that the manager queues, each from string resources, user preferences,
 * or calendar and weather data, through the alert or message builder. Each build method sets a
 * type, a main text, a spoken text and a priority. Every method except the alert schedule draws a
 * fresh correlation ID from the sync service facade on each call. The single instance reads the
 * application context and the facade once, when its holder class is first loaded, so both are
 * fixed from the first getInstance call onward.
 */
package br.org.mivofen.app.gearsync.manager.notification.sync;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;

import br.org.mivofen.app.gearsync.R;
import br.org.mivofen.app.gearsync.manager.calendar.CalendarEventManager;
import br.org.mivofen.app.gearsync.manager.location.WeatherManager;
import br.org.mivofen.app.gearsync.manager.notification.sync.AlertSyncNotification.AlertSyncNotificationBuilder;
import br.org.mivofen.app.gearsync.manager.notification.sync.MessageSyncNotification.MessageSyncNotificationBuilder;
import br.org.mivofen.app.gearsync.manager.preference.SharedPreferencesManager;
import br.org.mivofen.app.gearsync.model.CalendarEventBO;
import br.org.mivofen.app.gearsync.service.facade.IFordSyncServiceFacade;
import br.org.mivofen.app.gearsync.service.facade.impl.ServiceFacadeFactory;
import br.org.mivofen.app.gearsync.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

import static br.org.mivofen.app.gearsync.manager.notification.sync.SyncNotificationType.TYPE_ALERT_SCHEDULE;
import static br.org.mivofen.app.gearsync.manager.notification.sync.SyncNotificationType.TYPE_CAR_SERVICE;
import static br.org.mivofen.app.gearsync.manager.notification.sync.SyncNotificationType.TYPE_EVENT_REMIND;
import static br.org.mivofen.app.gearsync.manager.notification.sync.SyncNotificationType.TYPE_KIDS_REMIND;
import static br.org.mivofen.app.gearsync.manager.notification.sync.SyncNotificationType.TYPE_PERMISSION_ALERT;
import static br.org.mivofen.app.gearsync.manager.notification.sync.SyncNotificationType.TYPE_SCHEDULE_ABORTED;
import static br.org.mivofen.app.gearsync.manager.notification.sync.SyncNotificationType.TYPE_SCROLLABLE_SCHEDULE;
import static br.org.mivofen.app.gearsync.manager.notification.sync.SyncNotificationType.TYPE_SLEEP_ALERT;

final class SyncNotificationFactory
{
	/**
	 * Read once when the singleton is created, then reused by every build method for resource
	 * lookups.
	 */
	private Context mContext = ServiceFacadeFactory.getInstance().getAndroidServiceFacade().getApplicationContext();
	private IFordSyncServiceFacade mFordSyncServiceFacade = ServiceFacadeFactory.getInstance().getFordSyncServiceFacade();

	private SyncNotificationFactory()
	{
	}

	/**
	 * Lazy holder: the instance is created when InstanceHolder is first loaded, which the JVM does
	 * once and thread-safely on this call.
	 */
	public static SyncNotificationFactory getInstance()
	{
		return InstanceHolder.INSTANCE;
	}

	SyncNotification buildSleepAlertNotification(){
		int sleepInterval = SharedPreferencesManager.getInstance().getSleepAlertInterval();
		// The interval is both the plural selector and the format argument, so 1 and 5 pick
		// different plural forms and each shows its own number.
		String mainText = mContext.getResources().getQuantityString(R.plurals.amount_of_minutes, sleepInterval, sleepInterval);
		String subText1 = mContext.getResources().getString(R.string.sync_sleep_message);
		String ttsPart = mContext.getResources().getString(R.string.sync_sleep_message_tts);
		// The spoken part is repeated three times with commas between, so a part "X" is spoken as
		// "X,X,X".
		String tts = ttsPart + "," + ttsPart + "," + ttsPart;
		return new AlertSyncNotificationBuilder(TYPE_SLEEP_ALERT, mainText, tts, NotificationPriority.P0, mFordSyncServiceFacade.getNextCorrelationID())
				.subText1(subText1)
				.playTone(true)
				.build();
	}

	SyncNotification buildScrollableScheduleNotification(boolean isGraphicSupported)
	{
        // A delay of -1 means no wait, since Handler.postDelayed treats a negative delay as zero
        // when the manager posts it.
        return buildScrollableScheduleNotification(isGraphicSupported, -1);
	}

    SyncNotification buildScrollableScheduleNotification(boolean isGraphicSupported, int delay)
    {
        // When weather is present it goes in front of today's events, or forms a one-item list
        // when there are none. A null list with no weather is passed to the formatters as null.
        List<CalendarEventBO> eventsList = CalendarEventManager.getInstance().getTodayEvents();
        CalendarEventBO weather = WeatherManager.getInstance().getCurrentWeather();
        if (weather != null) {
            if (eventsList == null) {
                eventsList = new ArrayList<>();
                eventsList.add(weather);
            } else {
                eventsList.add(0, weather);
            }
        }
        String mainText = CalendarEventManager.getInstance().formatEventsToDisplay(eventsList, isGraphicSupported);
        String tts = CalendarEventManager.getInstance().formatEventsToSpeak(eventsList);
        // Message type with a timeout of 60000, passed to the builder as is. The caller's delay is
        // applied by the manager before listeners receive the notification.
        return new MessageSyncNotificationBuilder(TYPE_SCROLLABLE_SCHEDULE, mainText, tts, NotificationPriority.P2, mFordSyncServiceFacade.getNextCorrelationID())
                .timeout(60000)
                .delay(delay)
                .build();
    }

	/**
	 * Unlike the other builders, this reuses the caller's correlation ID instead of drawing a new
	 * one from the facade.
	 */
	SyncNotification buildAlertScheduleNotification(int nextCorrelationID){
		List<CalendarEventBO> eventsList = CalendarEventManager.getInstance().getTodayEvents();
		CalendarEventBO weather = WeatherManager.getInstance().getCurrentWeather();
		if(weather != null){
			if(eventsList == null){
				eventsList = new ArrayList<>();
				eventsList.add(weather);
			} else {
				eventsList.add(0, weather);
			}

		}
		String mainText;
		// The list is null only when there are no events and no weather, so a weather entry alone
		// selects the schedule main text rather than the no-event text.
		if(eventsList == null){
			mainText = mContext.getString(R.string.schedule_no_event_today);
		}else{
			mainText = mContext.getString(R.string.sync_notification_alert_schedule_main_text);
		}

		String tts = CalendarEventManager.getInstance().formatEventsToSpeak(eventsList);

		return new AlertSyncNotificationBuilder(TYPE_ALERT_SCHEDULE, mainText, tts, NotificationPriority.P2, nextCorrelationID)
				.playTone(true)
				.build();
	}


	SyncNotification buildEventRemindNotification(@NonNull CalendarEventBO event){

		// The main text shows the event's start time formatted by DateUtils. subText2 formats the
		// user's reminder-time preference into its resource.
		String mainText = mContext.getResources().getString(R.string.sync_notification_event_reminder_subtext1,
                DateUtils.formatTime(event.getStartDate()));
		String subText1 = event.getTitle();
		String subText2 = mContext.getResources().getString(R.string.sync_notification_event_reminder_subtext2,
                SharedPreferencesManager.getInstance().getEventReminderTime());
		String tts =  CalendarEventManager.getInstance().formatSingleRemindEventToSpeak(event);
		// Location fields are copied onto the alert unchanged; nothing here checks whether the
		// event has a location.
		double latitude = event.getLocationLatitude();
		double longitude = event.getLocationLongitude();
		String address = event.getLocationAddress();

		return new AlertSyncNotificationBuilder(TYPE_EVENT_REMIND, mainText, tts, NotificationPriority.P3, mFordSyncServiceFacade.getNextCorrelationID())
				.subText1(subText1)
				.subText2(subText2)
				.playTone(true)
				.latitude(latitude)
				.longitude(longitude)
				.address(address)
				.build();
	}


	SyncNotification buildKidsReminderNotification()
	{
		String mainText = mContext.getString(R.string.sync_notification_kids_reminder_main_text);
		// Shown and spoken text are the same string.
		String tts = mainText;
		AlertSyncNotificationBuilder builder = new AlertSyncNotificationBuilder(TYPE_KIDS_REMIND,
                mainText, tts, NotificationPriority.P1, mFordSyncServiceFacade.getNextCorrelationID())
                .playTone(true);
		return builder.build();
	}



	SyncNotification buildCarReviewNotification(String carMaintenanceTarget)
	{
		// The caller's target string is the main text, while the resource line is both subText1
		// and the speech. The three car builders differ only in that resource, so the manager's
		// duplicate check, which compares type, main text and speech, still tells them apart for
		// the same target.
		String mainText = carMaintenanceTarget;
		String subText1 = mContext.getString(R.string.sync_notification_maintenance_review_subtext1);
		String tts = subText1;

		return new AlertSyncNotificationBuilder(TYPE_CAR_SERVICE, mainText, tts, NotificationPriority.P4, mFordSyncServiceFacade.getNextCorrelationID())
				.subText1(subText1)
				.playTone(true)
				.build();
	}

	SyncNotification buildCarOilChangeNotification(String carMaintenanceTarget)
	{
		String mainText = carMaintenanceTarget;
		String subText1 = mContext.getString(R.string.sync_notification_maintenance_oi_change_subtext1);
		String tts = subText1;

		return new AlertSyncNotificationBuilder(TYPE_CAR_SERVICE, mainText, tts, NotificationPriority.P4, mFordSyncServiceFacade.getNextCorrelationID())
				.subText1(subText1)
				.playTone(true)
				.build();
	}

	SyncNotification buildCarAlignmentNotification(String carMaintenanceTarget)
	{
		String mainText = carMaintenanceTarget;
		String subText1 = mContext.getString(R.string.sync_notification_maintenance_alignment_subtext1);
		String tts = subText1;
		return new AlertSyncNotificationBuilder(TYPE_CAR_SERVICE, mainText, tts, NotificationPriority.P4, mFordSyncServiceFacade.getNextCorrelationID())
				.subText1(subText1)
				.playTone(true)
				.build();
	}

	/**
	 * Sent without a tone, unlike the reminder alerts.
	 */
	SyncNotification buildScheduleAbortedNotification(){
		String mainText = mContext.getResources().getString(R.string.sync_schedule_cancel_agenda_text);
		String tts = mContext.getResources().getString(R.string.sync_schedule_cancel_agenda_tts);
		return new AlertSyncNotificationBuilder(TYPE_SCHEDULE_ABORTED, mainText, tts, NotificationPriority.P0, mFordSyncServiceFacade.getNextCorrelationID())
				.playTone(false)
				.build();
	}

	SyncNotification buildPermissionNotification(boolean isGen3){
		String mainText = mContext.getResources().getString(R.string.sync_notification_permission_main_text);
		String tts = mContext.getResources().getString(R.string.sync_notification_permission_main_text);
		// The gen2 text is the default and is replaced only when the caller passes true for gen3.
		String sub = mContext.getResources().getString(R.string.sync_notification_permission_sub_text_gen2);

		if(isGen3){
			sub = mContext.getResources().getString(R.string.sync_notification_permission_sub_text_gen3);
		}
		return new AlertSyncNotificationBuilder(TYPE_PERMISSION_ALERT, mainText, tts, NotificationPriority.P4, mFordSyncServiceFacade.getNextCorrelationID())
				.playTone(false)
				.subText1(sub)
				.build();
	}

	private static class InstanceHolder
	{
		/**
		 * The singleton keeps a Context in a static field, which is what this lint suppression
		 * covers.
		 */
		@SuppressLint("StaticFieldLeak")
        private static final SyncNotificationFactory INSTANCE = new SyncNotificationFactory();
	}
}
