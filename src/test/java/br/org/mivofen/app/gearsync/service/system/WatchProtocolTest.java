/*
 * Drives the app's watch protocol end to end under Robolectric. Each test starts the app, connects
 * a watch socket through Watch, and sends JSON messages as the watch would. It then checks the
 * replies Watch recorded, along with what the app stored in preferences or through the Android
 * facade. ask expects exactly one reply and tell expects none, and both drain Watch's record, so
 * each exchange is checked on its own. Services and singletons outlive a single method, so each
 * test sets the preferences and parking state it later asserts.
 */
package br.org.mivofen.app.gearsync.service.system;

import android.Manifest;
import android.content.ContentValues;
import android.provider.CalendarContract.Events;

import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.sdk.accessory.SASocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import br.org.mivofen.app.gearsync.AppHost;
import br.org.mivofen.app.gearsync.manager.location.WeatherManager;
import br.org.mivofen.app.gearsync.manager.preference.SharedPreferencesManager;
import br.org.mivofen.app.gearsync.model.CalendarEventBO;
import br.org.mivofen.app.gearsync.model.GPSDataBO;
import br.org.mivofen.app.gearsync.model.ParkingLocationBO;
import br.org.mivofen.app.gearsync.model.TelemetryBO;
import br.org.mivofen.app.gearsync.service.facade.IAndroidServiceFacade;
import br.org.mivofen.app.gearsync.service.facade.impl.ServiceFacadeFactory;
import br.org.mivofen.app.gearsync.service.helper.ServiceHelper;
import br.org.mivofen.app.gearsync.util.DateUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The watch protocol (job 6): the watch app connects to the running ApplicationService and talks
 * to it through its socket; each context's requests, replies and stored effects. The methods share
 * the app's services and singletons (and so its stored preferences) within this JVM, so each one
 * sets the state it asserts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Watch.Socket.class, Watch.Agent.class}, instrumentedPackages = Watch.SDK)
public class WatchProtocolTest {

    // The socket the watch side holds; startAppAndConnectWatch replaces it before every test.
    private SASocket mWatch;

    @Before
    public void startAppAndConnectWatch() {
        AppHost.phone();
        AppHost.run(1000);
        // Resetting after the app has started drops anything the app sent during startup and
        // closes a link an earlier method left open. The connect below then starts a fresh link,
        // and the first reply a test reads is its own.
        Watch.reset();
        mWatch = Watch.connect();
    }

    @Test
    public void watchConnectsAndGetsItsInitialScreen() {
        // Both feature flags and the reminder time are set here rather than assumed, since
        // preferences persist from other methods; the reply must echo true, false and 15.
        prefs().setFeatureEnabled(2, true, "ANDROID");
        prefs().setFeatureEnabled(5, false, "ANDROID");
        prefs().setEventReminderTime(15);

        JsonObject reply = ask(msg(0, 7));

        assertReply(5, 0, reply);
        // channels() lists sends since reset() in setup, so this proves the single initial-screen
        // reply went out on channel 104 and that nothing else was sent.
        assertEquals(Collections.singletonList(104), Watch.channels());
        JsonObject data = reply.getAsJsonObject("data");
        assertTrue(data.get("sleepAlertFeatureEnabled").getAsBoolean());
        assertFalse(data.get("kidsReminderFeatureEnabled").getAsBoolean());
        assertEquals(15, data.get("eventReminderTime").getAsInt());
    }

    @Test
    public void initialScreenIsParkingOnceWhenThePhoneOpenedTheWatchApp() {
        android().persistParkingLocation(parking("Av. Paulista, 1000"));
        // With the app marked as not opened by the user and a parking location stored, the first
        // 0/7 is answered with 2/6 and the parking data. The second 0/7 at the end shows this
        // happens once, after which the answer falls back to 5/0.
        ServiceHelper.setGearAppOpenByUser(false);

        JsonObject reply = ask(msg(0, 7));

        assertReply(2, 6, reply);
        assertEquals("Av. Paulista, 1000", reply.getAsJsonObject("data").get("address").getAsString());
        // The latitude comes from parking() as -23.56 and is compared within 1e-9, since it
        // travels as a JSON double.
        assertEquals(-23.56, reply.getAsJsonObject("data").getAsJsonObject("gpsData").get("latitude").getAsDouble(), 1e-9);
        assertReply(5, 0, ask(msg(0, 7)));
    }

    @Test
    public void parkingSavesReadsAndResetsTheLocation() {
        // This part starts with no stored location. The 2/5 reply carries no data field, and 2/3
        // with a text stores nothing because there is no location to attach it to.
        android().clearParkingLocation();
        assertFalse(ask(msg(2, 5)).has("data"));
        tell(msg(2, 3, "\"Level 2, spot 15\""));
        assertNull("nothing to save without a location", android().retrieveParkingLocation());

        android().persistParkingLocation(parking("Av. Paulista, 1000"));
        JsonObject reply = ask(msg(2, 5));
        assertReply(2, 5, reply);
        assertEquals("Av. Paulista, 1000", reply.getAsJsonObject("data").get("address").getAsString());

        tell(msg(2, 3, "\"Level 2, spot 15\""));
        ParkingLocationBO indoor = android().retrieveParkingLocation();
        // After 2/3 the stored state is 1, and the sent text replaces the address and is also kept
        // as the last indoor address. 2/4 then moves the state to 2 and keeps that address, and
        // 2/13 removes the location.
        assertEquals(1, indoor.getState());
        assertEquals("Level 2, spot 15", indoor.getAddress());
        assertEquals("Level 2, spot 15", indoor.getLastIndoorAddress());

        tell(msg(2, 4));
        assertEquals(2, android().retrieveParkingLocation().getState());
        assertEquals("Level 2, spot 15", android().retrieveParkingLocation().getAddress());

        tell(msg(2, 13));
        assertNull(android().retrieveParkingLocation());
    }

    @Test
    public void eachFeatureContextSwitchesItsOwnFeature() {
        // Each pair is a context and the feature number that its actions 10 and 9 switch. 10 is
        // sent before 9, so every feature ends enabled. That is why 7/26 first reads true and
        // reads false only after the 7/10 that follows.
        int[][] contextToFeature = {{2, 1}, {3, 2}, {4, 3}, {7, 5}};
        for (int[] pair : contextToFeature) {
            tell(msg(pair[0], 10));
            assertFalse("context " + pair[0], prefs().isFeatureEnabled(pair[1]));
            tell(msg(pair[0], 9));
            assertTrue("context " + pair[0], prefs().isFeatureEnabled(pair[1]));
        }

        JsonObject reply = ask(msg(7, 26));
        assertReply(7, 26, reply);
        assertTrue(reply.get("data").getAsBoolean());
        tell(msg(7, 10));
        assertFalse(ask(msg(7, 26)).get("data").getAsBoolean());
    }

    @Test
    public void sleepAlertIntervalIsStoredTruncatedAndReadBack() {
        // 2.9 is stored as 2, so the value is cut toward zero rather than rounded to 3; 3/12 then
        // reads back that stored 2.
        tell(msg(3, 11, "2.9"));
        assertEquals(2, prefs().getSleepAlertInterval());

        JsonObject reply = ask(msg(3, 12));

        assertReply(3, 12, reply);
        assertEquals(2, reply.get("data").getAsInt());
    }

    @Test
    public void twoSettingsSentBackToBackAreBothStored() throws InterruptedException {
        prefs().setSleepAlertInterval(1);
        prefs().setEventReminderTime(5);

        // Both messages go straight to onReceive with no looper run between them, so both are
        // pending at once. The loop then runs the main looper every millisecond until both values
        // appear or 2000 ms pass, and the asserts below name whichever value was lost.
        mWatch.onReceive(0, msg(3, 11, "7").getBytes(StandardCharsets.UTF_8));
        mWatch.onReceive(0, msg(4, 21, "20").getBytes(StandardCharsets.UTF_8));
        long deadline = System.currentTimeMillis() + 2000;
        while ((prefs().getSleepAlertInterval() != 7 || prefs().getEventReminderTime() != 20)
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(1);
            Watch.idle();
        }

        assertEquals(7, prefs().getSleepAlertInterval());
        assertEquals(20, prefs().getEventReminderTime());
    }

    @Test
    public void scheduleSendsTodaysEventsAfterTheWeatherAndKeepsTheReminderTime() {
        // Calendar read and write permissions are granted before addTodayEvent writes to the
        // calendar provider and the schedule is requested.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        addTodayEvent("Dentist");
        CalendarEventBO weather = new CalendarEventBO();
        weather.setTitle("Sunny");
        WeatherManager.getInstance().setCurrentWeather(weather);

        JsonObject reply = ask(msg(4, 15));

        assertReply(4, 15, reply);
        JsonObject data = reply.getAsJsonObject("data");
        assertFalse(data.get("isSyncAppOpen").getAsBoolean());
        // The day is compared as text, for example the 17th of a month as "17". The weather set
        // above comes first in events, with the calendar event second.
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)), data.get("day").getAsString());
        assertEquals("Sunny", data.getAsJsonArray("events").get(0).getAsJsonObject().get("title").getAsString());
        assertEquals("Dentist", data.getAsJsonArray("events").get(1).getAsJsonObject().get("title").getAsString());

        tell(msg(4, 21, "10"));
        assertEquals(10, prefs().getEventReminderTime());
        JsonObject time = ask(msg(4, 22));
        assertReply(4, 22, time);
        assertEquals(10, time.get("data").getAsInt());
    }

    @Test
    public void telemetryInputsAreStoredAndAnsweredWithTheSummary() {
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        prefs().setCarMaintenanceNotifiedOnGear(2, true);

        // 6/18 with a value is answered with the whole 6/17 summary rather than an echo. The reply
        // formats 15000 as "15,000", the stored review keeps the plain number, and the maintenance
        // flag set for 2 above is cleared.
        JsonObject reply = ask(msg(6, 18, "15000"));

        assertReply(6, 17, reply);
        assertEquals("15,000", reply.getAsJsonObject("data").getAsJsonObject("review").get("nextOilChangeDistance").getAsString());
        assertEquals(15000, prefs().retrieveTelemetry().getReview().getNextOilChangeDistance());
        assertFalse(prefs().wasCarMaintenanceNotifiedOnGear(2));

        ask(msg(6, 19, "40000"));
        // The 6/20 data is one string holding a distance and a date, which are stored separately
        // as 60000 and "17/12/2030".
        ask(msg(6, 20, "\"60000 17/12/2030\""));
        TelemetryBO stored = prefs().retrieveTelemetry();
        assertEquals(40000, stored.getReview().getNextAlignmentDistance());
        assertEquals(60000, stored.getReview().getNextCarReviewDistance());
        assertEquals("17/12/2030", stored.getReview().getNextCarReviewDate());

        // After 6/23, 6/24 and 6/25 the summary shows empty text for the cleared fields, while the
        // stored review distance reads 0.
        ask(msg(6, 23));
        ask(msg(6, 24));
        JsonObject cleared = ask(msg(6, 25)).getAsJsonObject("data").getAsJsonObject("review");
        assertEquals("", cleared.get("nextOilChangeDistance").getAsString());
        assertEquals("", cleared.get("nextAlignmentDistance").getAsString());
        assertEquals("", cleared.get("nextCarReviewDate").getAsString());
        assertEquals(0, prefs().retrieveTelemetry().getReview().getNextCarReviewDistance());

        // 6/17 sent on its own is also answered with the summary.
        assertReply(6, 17, ask(msg(6, 17)));
    }

    @Test
    public void unknownMessagesAreDroppedUnreadableDataAnsweredAndMalformedJsonThrownBackToTheSdk() {
        android().persistParkingLocation(parking("Av. Paulista, 1000"));
        // Context/action pairs the app does not handle get no reply and leave the stored parking
        // address as it was.
        tell(msg(8, 5));
        tell(msg(2, 99));
        tell(msg(1, 13));
        tell(msg(5, 13));
        tell(msg(6, 99));
        tell(msg(2, 26));
        assertEquals("Av. Paulista, 1000", android().retrieveParkingLocation().getAddress());

        // A setting the app cannot read is answered with an error.
        prefs().setSleepAlertInterval(2);
        // A text where a number is expected is answered with an error reply of context 0, and the
        // interval of 2 set just before stays stored.
        JsonObject unreadable = ask(msg(3, 11, "\"soon\""));
        assertEquals(0, unreadable.get("context").getAsInt());
        assertEquals("error", unreadable.get("status").getAsString());
        assertEquals(2, prefs().getSleepAlertInterval());

        // A cut-off JSON message is not answered. The parse error comes out of onReceive to its
        // caller, and after the looper runs, nothing has been sent to the watch.
        assertThrows(JsonSyntaxException.class,
                () -> mWatch.onReceive(0, "{\"context\":2,".getBytes(StandardCharsets.UTF_8)));
        Watch.idle();
        assertTrue(Watch.received().isEmpty());

        // The link still answers normally after the malformed message.
        assertReply(2, 5, ask(msg(2, 5)));
    }

    // The message is built by joining strings, with no escaping.
    private static String msg(int context, int action) {
        return "{\"context\":" + context + ",\"action\":" + action + "}";
    }

    // data is inserted as raw JSON, so a text value must be passed with its own quotes, as in
    // "\"Level 2, spot 15\"".
    private static String msg(int context, int action, String data) {
        return "{\"context\":" + context + ",\"action\":" + action + ",\"data\":" + data + "}";
    }

    /** The watch sends a request and gets exactly one reply. */
    private JsonObject ask(String json) {
        // Watch.send waits until the message reaches the main looper and runs it. received() then
        // returns the replies and forgets them, so the next ask or tell starts from none.
        Watch.send(mWatch, json);
        List<JsonObject> replies = Watch.received();
        assertEquals("replies to " + json, 1, replies.size());
        return replies.get(0);
    }

    /** The watch sends a message that gets no reply. */
    private void tell(String json) {
        Watch.send(mWatch, json);
        assertEquals("replies to " + json, 0, Watch.received().size());
    }

    // Error replies fail here as well, since status must be "success" along with the expected
    // context and action.
    private static void assertReply(int context, int action, JsonObject reply) {
        assertEquals(context, reply.get("context").getAsInt());
        assertEquals(action, reply.get("action").getAsInt());
        assertEquals("success", reply.get("status").getAsString());
    }

    private static ParkingLocationBO parking(String address) {
        // The fixed coordinates -23.56, -46.65 back the latitude checked in
        // initialScreenIsParkingOnceWhenThePhoneOpenedTheWatchApp.
        return new ParkingLocationBO(new GPSDataBO(-23.56, -46.65, "17/Dec • 10:00", "SYNC"), address, "17/Dec • 10:00");
    }

    private static void addTodayEvent(String title) {
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        // The event runs from the start to the end of today as given by DateUtils, in calendar 1
        // and the default time zone, so it falls inside today's schedule.
        values.put(Events.CALENDAR_ID, 1);
        values.put(Events.TITLE, title);
        values.put(Events.DTSTART, DateUtils.getBeginOfDay(now));
        values.put(Events.DTEND, DateUtils.getEndOfDay(now));
        values.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        RuntimeEnvironment.getApplication().getContentResolver().insert(Events.CONTENT_URI, values);
    }

    private static IAndroidServiceFacade android() {
        return ServiceFacadeFactory.getInstance().getAndroidServiceFacade();
    }

    private static SharedPreferencesManager prefs() {
        return SharedPreferencesManager.getInstance();
    }
}
