/*
 * Checks the calendar features through CalendarEventManager and the calendar provider: adding and
 * listing today's events, reminders that reach a listener or the head unit when an event starts
 * the chosen minutes ahead, and the refresh that CalendarChangeReceiver runs when another app
 * writes an event. Each test begins with the clock reading noon, calendar permissions granted,
 * Bluetooth on, a 15-minute reminder set and a listener that copies each reminded title into a
 * list the tests assert on. The phone's own time zone is put back after each test.
 */
package br.org.mivofen.app.gearsync;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.CalendarContract;

import com.smartdevicelink.proxy.RPCRequest;
import com.smartdevicelink.proxy.rpc.Alert;
import com.smartdevicelink.proxy.rpc.enums.HMILevel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import br.org.mivofen.app.gearsync.manager.calendar.CalendarEventManager;
import br.org.mivofen.app.gearsync.manager.preference.SharedPreferencesManager;
import br.org.mivofen.app.gearsync.model.CalendarEventBO;
import br.org.mivofen.app.gearsync.model.EventReminderTimeOption;
import br.org.mivofen.app.gearsync.service.receiver.CalendarChangeReceiver;
import br.org.mivofen.app.gearsync.util.DateUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 11, calendar: today's events, reminders before an event starts, the calendar-change refresh
 * and adding events (issue 5).
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    private static final long MINUTE = TimeUnit.MINUTES.toMillis(1);
    private static final long HOUR = TimeUnit.HOURS.toMillis(1);

    private TimeZone phoneZone;
    private long noon;
    /**
     * Filled only by the reminder listener added in setup; JUnit makes a new test instance per
     * test method, so each test starts with it empty.
     */
    private final List<String> reminded = new ArrayList<>();

    @Before
    public void phoneShowsNoon() {
        // The phone's clock reads 12:00:00 as each test starts (its time zone is chosen so), so
        // "today" and the whole-minute reminder window never straddle midnight or a minute change.
        // The zone is at or east of UTC, where the calendar's all-day events, kept in UTC, end on
        // the phone's next date.
        phoneZone = TimeZone.getDefault();
        noon = System.currentTimeMillis();
        // floorMod keeps the offset between 0 and 24 h: if the UTC clock reads 09:00, the offset
        // is 12 h - 9 h = 3 h, so local time reads 12:00.
        TimeZone.setDefault(new SimpleTimeZone((int) Math.floorMod(12 * HOUR - noon, TimeUnit.DAYS.toMillis(1)), "Noon"));
        AppHost.phone();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Robolectric registers manifest receivers by their actions only; the phone also matches
        // CalendarChangeReceiver's <data scheme="content" host="com.android.calendar">.
        IntentFilter calendarChanges = new IntentFilter(Intent.ACTION_PROVIDER_CHANGED);
        calendarChanges.addDataScheme("content");
        calendarChanges.addDataAuthority(CalendarContract.AUTHORITY, null);
        RuntimeEnvironment.getApplication().registerReceiver(new CalendarChangeReceiver(), calendarChanges);
        // Lets the work posted so far on the main looper finish before the reminder time is
        // stored.
        AppHost.run(1000);
        // The tests' events start at noon + 15 minutes to match this lead.
        SharedPreferencesManager.getInstance().setEventReminderTime(EventReminderTimeOption.REMINDER_15);
        CalendarEventManager.getInstance().addOnCalendarEventReminderListener(events -> {
            for (CalendarEventBO event : events) {
                reminded.add(event.getTitle());
            }
        });
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(phoneZone);
    }

    @Test
    public void addedEventComesBackAmongTodayEvents() {
        // Starts at noon + 1 h, shown below as 13:00 because the default zone makes noon read
        // 12:00.
        long id = CalendarEventManager.getInstance().addEvent("Dentist", noon + HOUR, noon + 2 * HOUR, false);

        assertTrue(id > 0);
        List<CalendarEventBO> today = CalendarEventManager.getInstance().getTodayEvents();
        assertEquals(1, today.size());
        assertEquals("Dentist", today.get(0).getTitle());
        assertEquals("13:00", today.get(0).getStartDateToDisplay());
    }

    @Test
    public void carStartsTheReminderTaskAndTheHeadUnitIsRemindedAtTheChosenTime() {
        // Feature 3 and reminders are both off while the event is added, so no reminder can fire
        // before the car connects.
        SharedPreferencesManager.getInstance().setFeatureEnabled(3, false, "ANDROID");
        SharedPreferencesManager.getInstance().setEventReminderTime(EventReminderTimeOption.REMINDER_DISABLED);
        CalendarEventManager.getInstance().addEvent("Dentist", noon + 15 * MINUTE, noon + HOUR, false);
        AppHost.run(100);
        // Requests sent to the head unit from here on are gathered in sentToHeadUnit, which the
        // later assertions read after each looper run.
        List<RPCRequest> sentToHeadUnit = SyncHeadUnit.record();
        // The user picks 15 minutes on the watch; then the car connects and reports its status.
        SharedPreferencesManager.getInstance().setEventReminderTime(EventReminderTimeOption.REMINDER_15);
        sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE,
                DataHost.device("SYNC", BluetoothClass.Device.Major.AUDIO_VIDEO)));
        // Connecting over Bluetooth alone sends no Alert; the head unit must first report its
        // status.
        assertNull(SyncHeadUnit.last(sentToHeadUnit, Alert.class));
        SyncHeadUnit.showsApp(HMILevel.HMI_BACKGROUND, true);
        // The event starts at 12:15, exactly the chosen 15 minutes after the noon clock, so the
        // Alert says it starts at 12:15.
        AppHost.run(3500);

        Alert reminder = SyncHeadUnit.last(sentToHeadUnit, Alert.class);
        assertEquals("Starts at 12:15", reminder.getAlertText1());
        assertEquals("Dentist", reminder.getAlertText2());
        assertEquals("Reminder 15 min before", reminder.getAlertText3());
    }

    @Test
    public void eventAddedByAnotherAppIsRemindedThroughTheCalendarChangeBroadcast() {
        // Written straight into the provider, not through CalendarEventManager, so only the
        // provider-change broadcast can make the app notice it.
        DataHost.insertEvent("Call the garage", noon + 15 * MINUTE, noon + HOUR, false);
        assertTrue(reminded.isEmpty());

        // The broadcast and the refresh it triggers run during this looper time.
        AppHost.run(100);

        assertEquals(Arrays.asList("Call the garage"), reminded);
    }

    @Test
    public void todayEventsDropEndedTomorrowsAllDayAndRepeatedTitles() {
        // With no events at all, getTodayEvents returns null, not an empty list.
        assertNull(CalendarEventManager.getInstance().getTodayEvents());
        // All-day events run from UTC midnight of their date to the next one.
        long today = noon + TimeZone.getDefault().getRawOffset() - 12 * HOUR;
        // Ended at 09:00 local, before now, so it is left out.
        DataHost.insertEvent("Breakfast", noon - 4 * HOUR, noon - 3 * HOUR, false);
        DataHost.insertEvent("Lunch", noon + 30 * MINUTE, noon + 90 * MINUTE, false);
        // Same title as Lunch but for case, so only the earlier Lunch is kept.
        DataHost.insertEvent("LUNCH", noon + 6 * HOUR, noon + 7 * HOUR, false);
        // Fair ended at today's UTC midnight and Trip runs two days from it; neither is in the
        // expected list.
        DataHost.insertEvent("Fair", today - 24 * HOUR, today, true);
        DataHost.insertEvent("Holiday", today, today + 24 * HOUR, true);
        DataHost.insertEvent("Trip", today, today + 48 * HOUR, true);
        // Runs from yesterday 09:00 to tomorrow 18:00 local, so it covers all of today and is
        // kept.
        DataHost.insertEvent("Conference", noon - 27 * HOUR, noon + 30 * HOUR, false);

        List<CalendarEventBO> events = CalendarEventManager.getInstance().getTodayEvents();

        // The expected order is the all-day Holiday, then Conference, which began yesterday, then
        // Lunch at 12:30.
        assertEquals(Arrays.asList("Holiday", "Conference", "Lunch"),
                events.stream().map(CalendarEventBO::getTitle).collect(Collectors.toList()));
        // Conference began before today, so its shown start is "00" rather than a time of day.
        assertEquals("00", events.get(1).getStartDateToDisplay());
        assertEquals("12:30", events.get(2).getStartDateToDisplay());
        // Equal events, titles alike but for case, hash alike.
        assertEquals(1, new HashSet<>(Arrays.asList(events.get(2), titled("LUNCH"))).size());
    }

    private static CalendarEventBO titled(String title) {
        CalendarEventBO event = new CalendarEventBO();
        event.setTitle(title);
        return event;
    }

    @Test
    public void onlyTimedEventsStartingExactlyTheChosenMinutesAheadAreReminded() {
        // Only Call is both timed and starting exactly 15 minutes ahead; Gym starts at 14 minutes
        // and Holiday is all-day.
        DataHost.insertEvent("Call", noon + 15 * MINUTE, noon + HOUR, false);
        DataHost.insertEvent("Gym", noon + 14 * MINUTE, noon + HOUR, false);
        DataHost.insertEvent("Holiday", noon + 15 * MINUTE, DateUtils.getEndOfDay(noon), true);
        AppHost.run(100);
        // Compared as a set, so the assertion holds even if Call is reminded more than once.
        assertEquals(Collections.singleton("Call"), new HashSet<>(reminded));

        reminded.clear();
        SharedPreferencesManager.getInstance().setEventReminderTime(EventReminderTimeOption.REMINDER_DISABLED);
        // CONTENT_URI has scheme content and the calendar authority, so this broadcast matches the
        // filter registered in setup; with reminders disabled it must remind nothing, though Call
        // still starts 15 minutes ahead.
        sendBroadcast(new Intent(Intent.ACTION_PROVIDER_CHANGED, CalendarContract.CONTENT_URI));
        assertTrue(reminded.isEmpty());
    }

    @Test
    public void withoutCalendarPermissionNothingIsReadOrWritten() {
        // Denied after setup, so the app started with permission but must now neither read nor
        // write.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        // The event does exist in the provider, so the null below comes from the missing
        // permission, not from an empty calendar.
        DataHost.insertEvent("Dentist", noon + HOUR, noon + 2 * HOUR, false);

        // addEvent returns -1 when it cannot write.
        assertEquals(-1, CalendarEventManager.getInstance().addEvent("Gym", noon + HOUR, noon + 2 * HOUR, false));
        assertNull(CalendarEventManager.getInstance().getTodayEvents());
    }

    private static void sendBroadcast(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Receivers run on the main looper, so the looper is run before the caller asserts
        // anything.
        AppHost.run(100);
    }
}
