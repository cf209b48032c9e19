/*
 * Reads today's event occurrences from the Android calendar provider and runs a Handler loop that
 * fires once a minute. On each tick it gives listeners the timed events that start exactly the
 * user's chosen number of minutes from now. The single lazily built instance hooks calendar-change
 * broadcasts, so an edit triggers an immediate recheck. getTodayEvents feeds the reminder check
 * and the display and speech formatters, and it returns null rather than an empty list. Each
 * provider call first checks the calendar permission; if it is missing, the call asks for
 * permissions through the current activity and gives up.
 */
package br.org.mivofen.app.gearsync.manager.calendar;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.CalendarContract;
import android.support.v4.app.ActivityCompat;

import br.org.mivofen.app.gearsync.R;
import br.org.mivofen.app.gearsync.activity.ContextHelper;
import br.org.mivofen.app.gearsync.manager.permission.PermissionManager;
import br.org.mivofen.app.gearsync.manager.preference.SharedPreferencesManager;
import br.org.mivofen.app.gearsync.model.CalendarEventBO;
import br.org.mivofen.app.gearsync.model.EventReminderTimeOption;
import br.org.mivofen.app.gearsync.service.facade.impl.ServiceFacadeFactory;
import br.org.mivofen.app.gearsync.service.receiver.CalendarChangeReceiver;
import br.org.mivofen.app.gearsync.service.receiver.OnCalendarChangeListener;
import br.org.mivofen.app.gearsync.util.DateUtils;
import br.org.mivofen.app.gearsync.util.LogUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

public final class CalendarEventManager {
    /**
     * Listeners are called in registration order on whatever thread runs the check. Registering
     * the same listener again replaces its old entry instead of adding a second one.
     */
    private final List<OnCalendarEventReminderListener> reminderListeners = Collections.synchronizedList(new ArrayList<OnCalendarEventReminderListener>());
    /**
     * One minute, in milliseconds. This matches the minute resolution used when comparing start
     * times in checkEventsToRemind.
     */
    private static final long REMINDER_TASK_INTERVAL = 1000 * 60;
    /**
     * Extra Instances column names put in the projection of getTodayEvents. getEventDetail reads
     * their values as micro-degrees and scales them.
     */
    private static final String INSTANCES_LATITUDE = "latitude";
    private static final String INSTANCES_LONGITUDE = "longitude";
    /**
     * This list is cleared and refilled on every check. Listeners receive a copy, so a later tick
     * clearing this list does not change what they hold.
     */
    private List<CalendarEventBO> mCurrentEventsToRemind = Collections.synchronizedList(new ArrayList<CalendarEventBO>());
    /**
     * A pending message with what == 0 is the only "running" flag for the reminder loop. Each tick
     * queues the next one before doing any work, so the next tick is already queued even if the
     * check throws. The no-argument Handler binds to the Looper of the thread that first calls
     * getInstance.
     */
    @SuppressLint("HandlerLeak")
    private Handler mReminderTaskHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            CalendarEventManager.this.mReminderTaskHandler.sendEmptyMessageDelayed(0, REMINDER_TASK_INTERVAL);
            CalendarEventManager.this.checkEventsToRemind();
        }
    };
    private Context mContext;
    /**
     * Ordering is lexical on the display string, so it follows whatever format DateUtils produces.
     * All-day entries carry "00".
     */
    private Comparator<CalendarEventBO> COMPARE_BY_START_DATE = new Comparator<CalendarEventBO>() {
        @Override
        public int compare(CalendarEventBO one, CalendarEventBO other) {
            return one.getStartDateToDisplay().compareTo(other.getStartDateToDisplay());
        }
    };

    /**
     * Builds a Handler and registers a receiver listener. If the loop was running, a calendar
     * change restarts it, which runs a check at once and schedules the next tick one minute later.
     * Otherwise the change runs a single check without starting the loop.
     */
    private CalendarEventManager() {
        mContext = ServiceFacadeFactory.getInstance().getAndroidServiceFacade().getApplicationContext();

        CalendarChangeReceiver.addOnCalendarChangeListener(new OnCalendarChangeListener() {
            @Override
            public void onChanged() {
                if (cancelReminderTask()) {
                    LogUtils.log("Calendar changed. Restarting event reminder task...");
                    startReminderTask();
                } else {
                    LogUtils.log("Calendar changed. Checking events to remind...");
                    checkEventsToRemind();
                }
            }
        });
    }

    public static CalendarEventManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The remove-then-add pair keeps one entry per listener, as judged by its equals, and moves a
     * re-registered listener to the end.
     */
    public void addOnCalendarEventReminderListener(OnCalendarEventReminderListener listener) {
        reminderListeners.remove(listener);
        reminderListeners.add(listener);
        LogUtils.log("Listener registered: " + OnCalendarEventReminderListener.class.getName());
    }

    /**
     * Local midnight at the start of the current day, used as the lower bound of the Instances
     * range.
     */
    private static long getQueryStartDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTimeInMillis();
    }

    /**
     * 23:59:59 local time today, used as the upper bound. Milliseconds keep the current clock
     * value.
     */
    private static long getQueryEndDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);

        return calendar.getTimeInMillis();
    }

    /**
     * Returns true only when no tick was pending. The first tick is posted with no delay, so a
     * check runs as soon as the Handler's looper processes it.
     */
    public boolean startReminderTask() {
        boolean status = false;

        if (!mReminderTaskHandler.hasMessages(0)) {
            mReminderTaskHandler.sendEmptyMessage(0);
            LogUtils.log("Reminder task started.");

            status = true;
        }

        return status;
    }

    /**
     * Returns true when a pending tick was removed. The constructor's change listener uses that
     * result to decide whether to restart the loop.
     */
    public boolean cancelReminderTask() {
        boolean status = false;

        if (mReminderTaskHandler.hasMessages(0)) {
            mReminderTaskHandler.removeMessages(0);
            LogUtils.log("Reminder task canceled.");

            status = true;
        }

        return status;
    }

    /**
     * Every listener receives the same list instance.
     */
    private void notifyEventsToRemind(List<CalendarEventBO> remindEvents) {
        for (OnCalendarEventReminderListener listener : reminderListeners) {
            listener.onRemindEvents(remindEvents);
        }
    }

    @SuppressWarnings("JavadocReference")
    /**
     * This method is called every {@link #REMINDER_TASK_INTERVAL}
     */
    private void checkEventsToRemind() {
        // The reminder-time preference doubles as an on/off switch through the REMINDER_DISABLED
        // value.
        if (SharedPreferencesManager.getInstance().getEventReminderTime() == EventReminderTimeOption.REMINDER_DISABLED) {
            LogUtils.log("Event reminder is DISABLED. Please enable it from your gear.");
        } else if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            PermissionManager.getInstance().checkAllPermissions(ContextHelper.getInstance().getCurrentActivity());
            LogUtils.log("Unable to read calendars. READ_CALENDAR permission not granted!");
        } else {
            // Cleared before the permission-dependent work, so an empty result from this tick
            // never leaves last tick's events behind.
            mCurrentEventsToRemind.clear();
            LogUtils.log("Getting events to remind...");

            List<CalendarEventBO> events = getTodayEvents();
            LogUtils.log("Total of today events found: " + ((events != null) ? events.size() : 0));

            if (events != null) {
                LogUtils.log("Excluding all-day events...");
                // Filters the list in place. Timed events that getTodayEvents flagged all-day
                // because they cover the whole day are dropped here too.
                List<CalendarEventBO> candidateEventsToRemind = excludeAllDayEvents(events);
                LogUtils.log("Total of candidate events to remind: " + candidateEventsToRemind.size());

                // Both instants are truncated to whole minutes before subtracting, so the seconds
                // of the current time do not shift the result.
                Calendar now = Calendar.getInstance();
                now.set(Calendar.SECOND, 0);
                now.set(Calendar.MILLISECOND, 0);

                for (CalendarEventBO event : candidateEventsToRemind) {
                    Calendar timeToRemind = Calendar.getInstance();
                    timeToRemind.setTimeInMillis(event.getStartDate());
                    timeToRemind.set(Calendar.SECOND, 0);
                    timeToRemind.set(Calendar.MILLISECOND, 0);

                    // in minutes
                    long remindIn = (timeToRemind.getTimeInMillis() - now.getTimeInMillis()) / (1000 * 60);

                    // Only an exact match counts. Example: now 10:00:42 becomes 10:00:00 and a
                    // start at 10:15:30 becomes 10:15:00, giving remindIn 15, which matches a
                    // preference of 15. At the next tick remindIn is 14, so the event no longer
                    // matches. Events already started give zero or negative values.
                    if (remindIn == SharedPreferencesManager.getInstance().getEventReminderTime()) {
                        mCurrentEventsToRemind.add(event);
                    }
                }

                if (mCurrentEventsToRemind.size() == 0) {
                    LogUtils.log("There is no eligible event to remind.");
                } else {
                    LogUtils.log("Events to remind found: " + mCurrentEventsToRemind.size());
                    notifyEventsToRemind(new ArrayList<>(mCurrentEventsToRemind));
                }
            }
        }
    }

    /**
     * Removes entries through the iterator, so the caller's list is changed and returned rather
     * than copied. A null list is returned as null.
     */
    private List<CalendarEventBO> excludeAllDayEvents(List<CalendarEventBO> events) {
        if (events != null) {
            Iterator<CalendarEventBO> it = events.iterator();

            while (it.hasNext()) {
                CalendarEventBO event = it.next();

                if (event.isAllDay()) {
                    it.remove();
                }
            }
        }

        return events;
    }

    /**
     * Queries the Instances table, which expands recurring events into occurrences, for the range
     * from local midnight to 23:59:59 today. Rows are then filtered, de-duplicated and sorted.
     * Returns null when there is no permission, when no row is read, when all rows are filtered
     * out, or when the query fails before any row is read.
     */
    public List<CalendarEventBO> getTodayEvents() {
        List<CalendarEventBO> events = null;

        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            PermissionManager.getInstance().checkAllPermissions(ContextHelper.getInstance().getCurrentActivity());
            LogUtils.log("Unable to read calendars. READ_CALENDAR permission not granted!");
        } else {
            LogUtils.log("Finding all today events...");

            Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
            ContentUris.appendId(builder, getQueryStartDate());
            ContentUris.appendId(builder, getQueryEndDate());

            String[] projection = new String[]{
                    CalendarContract.Instances.TITLE,
                    CalendarContract.Instances.BEGIN,
                    CalendarContract.Instances.END,
                    CalendarContract.Instances.ALL_DAY,
                    CalendarContract.Instances.EVENT_LOCATION,
                    INSTANCES_LATITUDE,
                    INSTANCES_LONGITUDE
            };

            ContentResolver cr = mContext.getContentResolver();
            String sortCriteria = CalendarContract.Instances.ALL_DAY + " DESC," + CalendarContract.Instances.BEGIN + " ASC";
            Cursor cursor = null;

            try {
                cursor = cr.query(builder.build(), projection, null, null, sortCriteria);

                if (cursor != null && cursor.moveToFirst()) {
                    events = new ArrayList<>();
                    // A reused probe that carries only the title. The contains check therefore
                    // matches according to CalendarEventBO.equals, and the earlier row in the sort
                    // order is the one kept.
                    CalendarEventBO auxEvent = new CalendarEventBO();

                    do {
                        EventDetail eventDetail = getEventDetail(cursor);
                        LogUtils.log(eventDetail.toString());

                        // Timed events whose end has passed are dropped. All-day events are stored
                        // in UTC and end at the midnight after their last day; they are kept only
                        // when that last UTC day is today's date.
                        if (!eventDetail.allDay && Calendar.getInstance().getTimeInMillis() > eventDetail.endDate) {
                            LogUtils.log("Event ignored. Reason: ALREADY ENDED");
                        } else if (eventDetail.allDay && !isToday(eventDetail.endDate - 1
                                - TimeZone.getDefault().getOffset(eventDetail.endDate))) {
                            LogUtils.log("Event ignored. Reason: TOMORROW ALL-DAY EVENT");
                        } else {
                            // A timed event that covers the whole local day is treated as all-day.
                            // It then shows "00" and is skipped by the reminder check.
                            if (intervalPassByToday(eventDetail.startDate, eventDetail.endDate)) {
                                eventDetail.allDay = true;
                            }

                            auxEvent.setTitle(eventDetail.title);

                            if (!events.contains(auxEvent)) {
                                CalendarEventBO event = new CalendarEventBO();
                                event.setTitle(eventDetail.title);
                                event.setAllDay(eventDetail.allDay);
                                event.setStartDate(eventDetail.startDate);
                                // The spoken time always uses the real start instant, even when
                                // the display shows "00".
                                event.setStartDateToDisplay(eventDetail.allDay ? "00" : formatDateToDisplay(eventDetail.startDate));
                                event.setStartDateToSpeak(formatDateToSpeak(eventDetail.startDate));
                                event.setLocationAddress(eventDetail.address);
                                event.setLocationLatitude(eventDetail.latitude);
                                event.setLocationLongitude(eventDetail.longitude);

                                events.add(event);
                            }
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                LogUtils.log(e);
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }

            if (events == null) {
                LogUtils.log("No event found for today.");
            } else {
                Collections.sort(events, COMPARE_BY_START_DATE);

                // An all-filtered result becomes null, so callers only ever see null or a
                // non-empty list.
                if (events.size() == 0) {
                    events = null;
                }
            }
        }

        return events;
    }

    /**
     * Divides by one million, for example -23550000 becomes -23.55.
     */
    private static double microDegreesToDegrees(double microDegrees) {
        return microDegrees / 1E6;
    }

    /**
     * Checks the interval against the local day that contains the current time.
     */
    private boolean intervalPassByToday(long intervalStart, long intervalEnd) {
        long dateToCheck = Calendar.getInstance().getTimeInMillis();
        return intervalPassByDate(intervalStart, intervalEnd, dateToCheck);
    }

    /**
     * True when the interval starts at or before the local midnight of date's day and ends at or
     * after 23:59:00 that day. Example: yesterday 09:00 to tomorrow 10:00 gives true, while an
     * event ending today at 23:30 gives false.
     */
    private boolean intervalPassByDate(long intervalStart, long intervalEnd, long date) {
        Calendar calStart = Calendar.getInstance();
        calStart.setTimeInMillis(intervalStart);

        Calendar calEnd = Calendar.getInstance();
        calEnd.setTimeInMillis(intervalEnd);

        Calendar calDate_BeginOfDay = Calendar.getInstance();
        calDate_BeginOfDay.setTimeInMillis(date);
        calDate_BeginOfDay.set(Calendar.HOUR_OF_DAY, 0);
        calDate_BeginOfDay.set(Calendar.MINUTE, 0);
        calDate_BeginOfDay.set(Calendar.SECOND, 0);
        calDate_BeginOfDay.set(Calendar.MILLISECOND, 0);

        Calendar calDate_EndOfDay = Calendar.getInstance();
        calDate_EndOfDay.setTimeInMillis(date);
        calDate_EndOfDay.set(Calendar.HOUR_OF_DAY, 23);
        calDate_EndOfDay.set(Calendar.MINUTE, 59);
        calDate_EndOfDay.set(Calendar.SECOND, 0);
        calDate_EndOfDay.set(Calendar.MILLISECOND, 0);

        return (calStart.compareTo(calDate_BeginOfDay) <= 0 && calEnd.compareTo(calDate_EndOfDay) >= 0);
    }

    /**
     * Takes the first row of the Calendars table with no selection or sort order, so the chosen
     * calendar depends on the provider's row order. Returns null when there is no permission, no
     * calendar, or the query fails.
     */
    private CalendarDO getFirstCalendar() {
        CalendarDO calendarDO = null;

        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            PermissionManager.getInstance().checkAllPermissions(ContextHelper.getInstance().getCurrentActivity());
            LogUtils.log("Unable to read calendars. READ_CALENDAR permission not granted!");
        } else {
            String[] projection = {CalendarContract.Calendars._ID, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME};
            ContentResolver cr = mContext.getContentResolver();
            Cursor cursor = null;

            try {
                cursor = cr.query(CalendarContract.Calendars.CONTENT_URI, projection, null, null, null);

                if (cursor != null && cursor.moveToFirst()) {
                    calendarDO = new CalendarDO();
                    calendarDO.id = cursor.getLong(0);
                    calendarDO.name = cursor.getString(1);
                }
            } catch (Exception e) {
                LogUtils.log(e);
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        return calendarDO;
    }

    /**
     * Only logs the id, display name, account and owner of each calendar, returning nothing.
     */
    public void listAllCalendars() {
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            PermissionManager.getInstance().checkAllPermissions(ContextHelper.getInstance().getCurrentActivity());
            LogUtils.log("Unable to read calendars. READ_CALENDAR permission not granted!");
        } else {
            String[] EVENT_PROJECTION = new String[]{
                    CalendarContract.Calendars._ID,                           // 0
                    CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,         // 1
                    CalendarContract.Calendars.ACCOUNT_NAME,                  // 2
                    CalendarContract.Calendars.OWNER_ACCOUNT                  // 3
            };

            ContentResolver cr = mContext.getContentResolver();
            Cursor cur = null;

            try {
                cur = cr.query(CalendarContract.Calendars.CONTENT_URI,
                        EVENT_PROJECTION, null, null, null);

                while (cur != null && cur.moveToNext()) {
                    long calID = cur.getLong(0);
                    String displayName = cur.getString(1);
                    String accountName = cur.getString(2);
                    String ownerName = cur.getString(3);

                    LogUtils.log("Calendar = { ID: " + calID + ", DisplayName: " + displayName + ", AccountName: " + accountName + ", Owner: " + ownerName + " }");
                }
            } catch (Exception e) {
                LogUtils.log(e);
            } finally {
                if (cur != null && !cur.isClosed()) {
                    cur.close();
                }
            }
        }
    }

    /**
     * Builds one log entry from getTodayEvents, using a "No event" line when that method returns
     * null.
     */
    public void listAllEvents() {
        StringBuilder sb = new StringBuilder("\nNext today events:");
        List<CalendarEventBO> ev = getTodayEvents();

        if (ev != null) {
            for (CalendarEventBO e : ev) {
                sb.append("\n- ").append(e.toString());
            }
        } else {
            sb.append("- No event.");
        }

        LogUtils.log(sb.toString());
    }

    /**
     * Delegates with no description.
     */
    public long addAllDayEvent(String title, long date) {
        return addAllDayEvent(title, null, date);
    }

    /**
     * Spans the given time's local date as the calendar stores all-day events: in UTC, from that
     * date's midnight to the next.
     */
    public long addAllDayEvent(String title, String description, long date) {
        long localMidnight = DateUtils.getBeginOfDay(date);
        // Converts local midnight to UTC midnight of the same date. For a UTC-3 device, local
        // midnight is 03:00 UTC, and adding the offset of -3 h gives 00:00 UTC.
        long beginOfDay = localMidnight + TimeZone.getDefault().getOffset(localMidnight);
        // A fixed 24 hours is exact here because the span is in UTC, which has no daylight-saving
        // shifts.
        long endOfDay = beginOfDay + 24 * 60 * 60 * 1000L;

        return addEvent(title, description, beginOfDay, endOfDay, true);
    }

    public long addEvent(String title, long startDate, long endDate, boolean allDay) {
        return addEvent(title, null, startDate, endDate, allDay);
    }

    /**
     * Needs WRITE_CALENDAR, plus READ_CALENDAR for getFirstCalendar. Inserts into that first
     * calendar with the device time zone. Returns the new event id parsed from the last segment of
     * the returned URI, or -1 when the permission or calendar is missing or the insert returns
     * null.
     */
    public long addEvent(String title, String description, long startDate, long endDate, boolean allDay) {
        long id = -1;

        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            PermissionManager.getInstance().checkAllPermissions(ContextHelper.getInstance().getCurrentActivity());
            LogUtils.log("Unable to write to calendar. WRITE_CALENDAR permission not granted!");
        } else {
            CalendarDO calendar = getFirstCalendar();

            if (calendar == null) {
                LogUtils.log("There is no calendar on device.");
            } else {
                ContentValues values = new ContentValues();
                values.put(CalendarContract.Events.TITLE, title);
                values.put(CalendarContract.Events.DTSTART, startDate);
                values.put(CalendarContract.Events.DTEND, endDate);
                values.put(CalendarContract.Events.ALL_DAY, allDay);

                // The description column is set only when a description is given.
                if (description != null) {
                    values.put(CalendarContract.Events.DESCRIPTION, description);
                }

                values.put(CalendarContract.Events.CALENDAR_ID, calendar.id);
                values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());

                Uri uri = mContext.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
                LogUtils.logAndToast("Added to calendar '" + calendar.name + "'");

                if (uri != null) {
                    id = Long.parseLong(uri.getLastPathSegment());
                }
            }
        }

        return id;
    }

    /**
     * Both dates are compared as local calendar days through DateUtils.isSameDay.
     */
    private static boolean isToday(long date) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date);

        // check if today is the date to notify
        Calendar today = Calendar.getInstance();

        return DateUtils.isSameDay(today, cal);
    }

    /**
     * Builds today's date header, an optional separator when useColor is true, and then one
     * blank-line-separated block per event. A null list, which is how getTodayEvents reports no
     * events, gives the localized no-event text instead; an empty list gives only the header.
     */
    public String formatEventsToDisplay(List<CalendarEventBO> remindEvents, boolean useColor) {
        StringBuilder sb = new StringBuilder();
        String nowDate = DateUtils.getFormattedDateToDisplayOnSYNC(Calendar.getInstance().getTimeInMillis());
        sb.append(nowDate);

        if (useColor) {
            sb.append("\n______________________________________________________");
        }

        if (remindEvents != null) {
            for (CalendarEventBO e : remindEvents) {
                sb.append("\n\n").append(e.getFormattedToDisplay());
            }
        } else {
            sb.append("\n\n\t\t").append(mContext.getString(R.string.schedule_no_event_today));
        }

        return sb.toString();
    }

    /**
     * Same layout as the display version but joined with commas for speech.
     */
    public String formatEventsToSpeak(List<CalendarEventBO> remindEvents) {
        StringBuilder sb = new StringBuilder();
        String nowDate = DateUtils.getFormattedDateToDisplayOnSYNC(Calendar.getInstance().getTimeInMillis());
        sb.append(nowDate);

        if (remindEvents != null) {
            for (CalendarEventBO e : remindEvents) {
                sb.append(", ").append(e.getFormattedToSpeak());
            }
        } else {
            sb.append(", ").append(mContext.getString(R.string.schedule_no_event_today));
        }

        return sb.toString();
    }

    /**
     * The minute count comes from the reminder preference and picks the plural form. The outer
     * sentence always uses quantity 1 and embeds that minutes text. A null event gives an empty
     * string.
     */
    public String formatSingleRemindEventToSpeak(CalendarEventBO event) {
        String textToSpeak = "";

        if (event != null) {
            int minToRemind = SharedPreferencesManager.getInstance().getEventReminderTime();
            String minutes = mContext.getResources().getQuantityString(R.plurals.amount_of_minutes, minToRemind, minToRemind);
            String remindText = mContext.getResources().getQuantityString(R.plurals.sync_remind_event_text, 1, minutes);
            textToSpeak = remindText + ", " + event.getTitle();
        }

        return textToSpeak;
    }

    private static String formatDateToDisplay(long date) {
        return DateUtils.getFormattedTimeToDisplayOnSYNC(date);
    }

    private static String formatDateToSpeak(long date) {
        return DateUtils.getFormattedTimeToSpeakOnSYNC(date);
    }

    /**
     * Updates the event row with the given id. The number of updated rows is ignored, and any
     * exception is only logged.
     */
    public void updateEvent(long eventID, ContentValues content) {
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            PermissionManager.getInstance().checkAllPermissions(ContextHelper.getInstance().getCurrentActivity());
            LogUtils.log("Unable to write to calendar. WRITE_CALENDAR permission not granted!");
        } else {
            try {
                Uri updateUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventID);
                mContext.getContentResolver().update(updateUri, content, null, null);
                LogUtils.log("Event updated: " + eventID);
            } catch (Exception e) {
                LogUtils.log(e);
            }
        }
    }

    /**
     * Matches titles by substring with SQL LIKE, so any % or _ in title also acts as a wildcard.
     * Only instances inside the given time range are searched. The early return still closes the
     * cursor through the finally block. Returns the first matching EVENT_ID, or -1.
     */
    public long getEventIdByTitle(String title, long dateStart, long dateEnd){
        long eventId = -1;

        if(ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED){
            PermissionManager.getInstance().checkAllPermissions(ContextHelper.getInstance().getCurrentActivity());
            LogUtils.log("Unable to read calendars. READ_CALENDAR permission not granted!");
        } else {
            Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
            ContentUris.appendId(builder, dateStart);
            ContentUris.appendId(builder, dateEnd);

            Cursor cursor = null;

            try {
                cursor = mContext.getContentResolver().query(builder.build(), new String[] {CalendarContract.Instances.EVENT_ID},
                        CalendarContract.Instances.TITLE + " LIKE ?", new String[] {"%"+title+"%"}, null);

                if (cursor != null && cursor.moveToFirst()) {
                    LogUtils.log("Found event containing '" + title + "': " + cursor.getLong(0));
                    return cursor.getLong(0);
                } else {
                    LogUtils.log("No event found containing '" + title + "'");
                }
            } catch (Exception e) {
                LogUtils.log(e);
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        return eventId;
    }

    /**
     * The holder class is initialised on the first getInstance call, and the JVM's class
     * initialisation makes that creation happen once.
     */
    private static class InstanceHolder {
        @SuppressLint("StaticFieldLeak")
        private static final CalendarEventManager INSTANCE = new CalendarEventManager();
    }

    /**
     * Id and display name of one Calendars row, used by addEvent to choose the target calendar.
     */
    private static class CalendarDO {
        long id;
        String name;
    }

    /**
     * Reads columns by name, so the projection order in getTodayEvents does not matter. The
     * formatted dates are only used when the detail is logged.
     */
    private EventDetail getEventDetail(Cursor cursor) {
        EventDetail event = new EventDetail();
        event.title = cursor.getString(cursor.getColumnIndex(CalendarContract.Instances.TITLE));
        event.startDate = cursor.getLong(cursor.getColumnIndex(CalendarContract.Instances.BEGIN));
        event.endDate = cursor.getLong(cursor.getColumnIndex(CalendarContract.Instances.END));
        event.formattedStartDate = DateUtils.formatDateTime(event.startDate);
        event.formattedEndDate = DateUtils.formatDateTime(event.endDate);
        event.allDay = (cursor.getInt(cursor.getColumnIndex(CalendarContract.Instances.ALL_DAY)) == 1);
        event.address = cursor.getString(cursor.getColumnIndex(CalendarContract.Instances.EVENT_LOCATION));
        // Any exception while reading the coordinates leaves them at 0.0 and keeps the other
        // fields of the row.
        try {
            event.latitude = microDegreesToDegrees(cursor.getDouble(cursor.getColumnIndex(INSTANCES_LATITUDE)));
            event.longitude = microDegreesToDegrees(cursor.getDouble(cursor.getColumnIndex(INSTANCES_LONGITUDE)));
        } catch (Exception e) {
            LogUtils.log(e);
        }

        return event;
    }
}
