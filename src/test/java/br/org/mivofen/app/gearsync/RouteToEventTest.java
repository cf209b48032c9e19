/*
 * Checks that an event reminder on the head unit gets a Route soft button only when the app is in
 * HMI_FULL and the event has a place, and that pressing it sends a SendLocation with the event's
 * coordinates. Events are inserted into the Robolectric calendar provider, found among today's
 * events by title and queued as the calendar's reminder task does. Coordinates stored in
 * micro-degrees are sent as they are. An address without coordinates goes through the shadowed
 * Geocoder, and an event with no place gets no route at all.
 */
package br.org.mivofen.app.gearsync;

import android.content.ContentValues;
import android.location.Address;
import android.location.Geocoder;
import android.provider.CalendarContract.Events;

import com.smartdevicelink.proxy.rpc.Alert;
import com.smartdevicelink.proxy.rpc.SendLocation;
import com.smartdevicelink.proxy.rpc.enums.HMILevel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import br.org.mivofen.app.gearsync.manager.calendar.CalendarEventManager;
import br.org.mivofen.app.gearsync.manager.notification.sync.SyncNotificationManager;
import br.org.mivofen.app.gearsync.manager.preference.SharedPreferencesManager;
import br.org.mivofen.app.gearsync.model.CalendarEventBO;

import static br.org.mivofen.app.gearsync.SyncHeadUnit.buttonIds;
import static br.org.mivofen.app.gearsync.SyncHeadUnit.buttonTexts;
import static br.org.mivofen.app.gearsync.SyncHeadUnit.string;
import static org.junit.Assert.assertEquals;

/**
 * Job 16: an event reminder on the head unit offers a route to the event's place, and the Route
 * button sends the place to the car's navigation (SendLocation). The reminded events are read
 * from the calendar provider and handed to the queue as the calendar's reminder task does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RouteToEventTest.PhoneGeocoder.class)
public class RouteToEventTest {

    /**
     * Starts a new drive through SyncHeadUnit.connect() and moves the app from HMI_NONE to the
     * given level, both as first run, as openApp() does for HMI_FULL.
     */
    private SyncHeadUnit drive(HMILevel level) {
        SyncHeadUnit car = SyncHeadUnit.connect();
        // connect() switches features 3 and 5 on, so they are turned off again here before the app
        // is shown.
        SharedPreferencesManager.getInstance().setFeatureEnabled(3, false, "ANDROID");
        SharedPreferencesManager.getInstance().setFeatureEnabled(5, false, "ANDROID");
        car.hmi(HMILevel.HMI_NONE, true);
        car.hmi(level, true);
        return car;
    }

    @Test
    public void routeButtonSendsTheEventsCoordinatesInFullOnly() {
        // In HMI_BACKGROUND the reminder offers only button 1300, the OK button; answering it
        // closes the alert so the next reminder can be shown.
        SyncHeadUnit car = drive(HMILevel.HMI_BACKGROUND);
        // Stored in micro-degrees: -23561414 becomes -23.561414 degrees, the latitude the
        // SendLocation below must carry.
        long start = addEvent("Board meeting", "Av. Paulista, 1578", -23561414L, -46655881L);

        remind("Board meeting");
        Alert background = car.last(Alert.class);
        assertEquals(Arrays.asList(1300), buttonIds(background.getSoftButtons()));
        car.answer(background);

        // The same event, reminded again once the app is in HMI_FULL, now gets both buttons.
        car.hmi(HMILevel.HMI_FULL, true);
        remind("Board meeting");
        Alert reminder = car.last(Alert.class);
        // The first line is the start time as hours and minutes in the default locale; start is
        // five minutes before now.
        assertEquals(String.format(Locale.getDefault(), "Starts at %1$tH:%1$tM", start), reminder.getAlertText1());
        assertEquals("Board meeting", reminder.getAlertText2());
        assertEquals("Reminder 30 min before", reminder.getAlertText3());
        assertEquals(Arrays.asList(1300, 1301), buttonIds(reminder.getSoftButtons()));
        assertEquals(Arrays.asList(string(R.string.sync_schedule_remind_event_ok),
                string(R.string.sync_schedule_remind_event_route)), buttonTexts(reminder.getSoftButtons()));

        // 1301 is the second button, whose text is sync_schedule_remind_event_route.
        car.press(1301);
        SendLocation place = car.last(SendLocation.class);
        assertEquals("Av. Paulista, 1578", place.getLocationName());
        assertEquals(-23.561414, place.getLatitudeDegrees(), 1e-9);
        assertEquals(-46.655881, place.getLongitudeDegrees(), 1e-9);
    }

    @Test
    public void addressWithoutCoordinatesIsGeocodedAndNoPlaceMeansNoRoute() {
        SyncHeadUnit car = drive(HMILevel.HMI_FULL);
        // A street address with no stored coordinates, one that PhoneGeocoder knows; the next
        // event has no place at all.
        addEvent("Client visit", "Rua Augusta, 100", null, null);
        addEvent("Call home", null, null, null);

        // With no place there is only the OK button; pressing it and then answering the alert
        // clears the screen for the next reminder.
        remind("Call home");
        assertEquals(Arrays.asList(1300), buttonIds(car.last(Alert.class).getSoftButtons()));
        car.press(1300);
        car.answer(car.last(Alert.class));

        remind("Client visit");
        car.press(1301);
        SendLocation place = car.last(SendLocation.class);
        assertEquals("Rua Augusta, 100", place.getLocationName());
        // These degrees come from PhoneGeocoder, not from the event row.
        assertEquals(-23.5539, place.getLatitudeDegrees(), 1e-9);
        assertEquals(-46.6573, place.getLongitudeDegrees(), 1e-9);
        // Only the Route press sent a location; the reminder without a place sent none.
        assertEquals(1, car.received(SendLocation.class).size());
    }

    /** An event in the phone's calendar, going on now; coordinates in micro-degrees. Returns its start. */
    private static long addEvent(String title, String place, Long latitude, Long longitude) {
        // The event runs from five minutes ago to an hour from now, so it is going on when
        // remind() looks it up.
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put(Events.CALENDAR_ID, 1);
        values.put(Events.TITLE, title);
        values.put(Events.DTSTART, now - 300000L);
        values.put(Events.DTEND, now + 3600000L);
        values.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        values.put(Events.EVENT_LOCATION, place);
        // Plain column names for the coordinates; a null leaves the event without them, so its
        // place has to be geocoded.
        values.put("latitude", latitude);
        values.put("longitude", longitude);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Events.CONTENT_URI, values);
        // The same value written to DTSTART, so the caller can format the expected start time.
        return now - 300000L;
    }

    /** The calendar reminds the event: it is queued for the head unit, which shows it 3 s later. */
    private static void remind(String title) {
        // Every one of today's events with this title is queued on its own, as a one-element list;
        // a title that matches nothing queues nothing.
        for (CalendarEventBO event : CalendarEventManager.getInstance().getTodayEvents()) {
            if (event.getTitle().equals(title)) {
                SyncNotificationManager.getInstance().enqueueEventRemindNotifications(Collections.singletonList(event));
            }
        }
        // Advances the app's time by 3 s so the queued reminder reaches the head unit.
        AppHost.run(3000);
    }

    /** The phone's geocoding service, which knows one street address. */
    @Implements(Geocoder.class)
    public static class PhoneGeocoder {
        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            // Only this exact name resolves; any other name, and so any other event place, gets an
            // empty list.
            if (!"Rua Augusta, 100".equals(name)) {
                return Collections.emptyList();
            }
            // Fixed degrees, which the second test expects in the SendLocation.
            Address address = new Address(Locale.getDefault());
            address.setLatitude(-23.5539);
            address.setLongitude(-46.6573);
            return Collections.singletonList(address);
        }
    }
}
