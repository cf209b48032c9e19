/*
 * Drives a simulated head unit and a controllable clock through SyncNotificationManager, then
 * checks which Alert, ScrollableMessage and GetVehicleData traffic reaches the car. Each test
 * connects a fresh SyncHeadUnit and sets feature flags through SharedPreferencesManager. It then
 * opens the app or moves the HMI level, advances time in milliseconds with AppHost.run, and
 * inspects car.received and car.last. The checks cover a fixed 3000 ms display delay, one
 * outstanding alert until car.answer, priority order, suppression of a repeated alert, and alerts
 * gated by HMI level or shown once per drive.
 */
package br.org.mivofen.app.gearsync;

import com.smartdevicelink.proxy.rpc.Alert;
import com.smartdevicelink.proxy.rpc.GetVehicleData;
import com.smartdevicelink.proxy.rpc.GetVehicleDataResponse;
import com.smartdevicelink.proxy.rpc.ScrollableMessage;
import com.smartdevicelink.proxy.rpc.SpeakResponse;
import com.smartdevicelink.proxy.rpc.enums.HMILevel;
import com.smartdevicelink.proxy.rpc.enums.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import br.org.mivofen.app.gearsync.manager.calendar.CalendarEventManager;
import br.org.mivofen.app.gearsync.manager.notification.sync.SyncNotificationManager;
import br.org.mivofen.app.gearsync.manager.preference.SharedPreferencesManager;

import static br.org.mivofen.app.gearsync.SyncHeadUnit.buttonIds;
import static br.org.mivofen.app.gearsync.SyncHeadUnit.buttonTexts;
import static br.org.mivofen.app.gearsync.SyncHeadUnit.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 9: the head unit's notification queue. One alert at a time, 3 s after it is taken from the
 * queue; the next one, by priority, only after the head unit answers the current one.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncNotificationQueueTest {

    @Test
    public void alertsWaitForTheHeadUnitsAnswerAndFollowInPriorityOrder() {
        SyncHeadUnit car = SyncHeadUnit.connect();
        // The feature flags are set before openApp, so they are already in place when the app
        // starts; the count assertions below depend on only the enqueued alerts reaching the car.
        SharedPreferencesManager.getInstance().setFeatureEnabled(3, false, "ANDROID");
        SharedPreferencesManager.getInstance().setFeatureEnabled(5, false, "ANDROID");
        car.openApp();
        SyncNotificationManager queue = SyncNotificationManager.getInstance();

        // The alerts are enqueued as car review, kids, sleep, sleep, but the expected display
        // order is car review, sleep, kids. The second sleep alert must not add a fourth Alert,
        // which is checked at the end.
        queue.enqueueCarReviewNotification("Service at 30000 km");
        queue.enqueueKidsReminderNotification();
        queue.enqueueSleepAlertNotification();
        queue.enqueueSleepAlertNotification();
        // Running 2999 ms and then 1 ms pins the delay at exactly 3000 ms: nothing has arrived at
        // 2999, and the alert has arrived at 3000.
        AppHost.run(2999);
        assertTrue("shown 3 s after it leaves the queue", car.received(Alert.class).isEmpty());
        AppHost.run(1);

        Alert carService = car.last(Alert.class);
        assertEquals("Service at 30000 km", carService.getAlertText1());
        assertEquals(string(R.string.sync_notification_maintenance_review_subtext1), carService.getAlertText2());
        assertEquals(Arrays.asList(1100), buttonIds(carService.getSoftButtons()));
        // A full minute with no answer still leaves one Alert, so the next alert waits for the
        // head unit's answer rather than for a timeout of up to 60 s.
        AppHost.run(60000);
        assertEquals("one alert at a time", 1, car.received(Alert.class).size());

        // Each car.answer releases the next alert by priority, and that alert appears after
        // another 3000 ms.
        car.answer(carService);
        AppHost.run(3000);
        Alert sleep = car.last(Alert.class);
        assertEquals(Arrays.asList(1400, 1401), buttonIds(sleep.getSoftButtons()));

        car.answer(sleep);
        AppHost.run(3000);
        Alert kids = car.last(Alert.class);
        assertEquals(Arrays.asList(1000, 1001, 1002), buttonIds(kids.getSoftButtons()));

        car.answer(kids);
        // Total of 3 = car review + sleep + kids. A fourth Alert would mean the duplicate sleep
        // alert was queued twice.
        AppHost.run(10000);
        assertEquals("the repeated sleep alert was queued once", 3, car.received(Alert.class).size());
    }

    @Test
    public void scheduleAlertInTheBackgroundStandsForTheScheduleOfTheDrive() {
        SyncHeadUnit car = SyncHeadUnit.connect();
        SharedPreferencesManager.getInstance().setFeatureEnabled(5, false, "ANDROID");
        long now = System.currentTimeMillis();
        // The event started 10 minutes ago (600000 ms) and ends in 30 minutes (1800000 ms), so it
        // is in progress during the drive.
        CalendarEventManager.getInstance().addEvent("Dentist", now - 600000L, now + 1800000L, false);

        car.hmi(HMILevel.HMI_BACKGROUND, true);
        // In HMI_BACKGROUND the schedule is sent as an Alert instead of a ScrollableMessage. Its
        // spoken chunk must name the event, and its single button 1200 must carry the close label.
        AppHost.run(7000);
        Alert schedule = car.last(Alert.class);
        assertEquals(string(R.string.sync_notification_alert_schedule_main_text), schedule.getAlertText1());
        assertTrue(schedule.getTtsChunks().get(0).getText().contains("Dentist"));
        assertEquals(Arrays.asList(1200), buttonIds(schedule.getSoftButtons()));
        assertEquals(Arrays.asList(string(R.string.activity_close_button)), buttonTexts(schedule.getSoftButtons()));

        // After the alert is answered, reaching HMI_FULL must not show the schedule again: no
        // ScrollableMessage arrives and the Alert count stays at 1.
        car.hmi(HMILevel.HMI_FULL, true);
        car.answer(schedule);
        AppHost.run(10000);
        assertTrue(car.received(ScrollableMessage.class).isEmpty());
        assertEquals(1, car.received(Alert.class).size());
    }

    @Test
    public void abortedScheduleIsAnnouncedUnlessItsSpeechPlayed() {
        SyncHeadUnit car = SyncHeadUnit.connect();
        SharedPreferencesManager.getInstance().setFeatureEnabled(5, false, "ANDROID");
        car.openApp();
        // 3000 ms after openApp the schedule is on screen as a ScrollableMessage, which car.last
        // fetches below.
        AppHost.run(3000);

        // A successful SpeakResponse with correlation id 0 marks the schedule's speech as played.
        // An ABORTED answer after that must produce no Alert.
        SpeakResponse spoken = new SpeakResponse();
        spoken.setCorrelationID(0);
        spoken.setSuccess(true);
        spoken.setResultCode(Result.SUCCESS);
        car.app.onSpeakResponse(spoken);
        car.answer(car.last(ScrollableMessage.class), Result.ABORTED);
        AppHost.run(5000);
        assertTrue(car.received(Alert.class).isEmpty());

        // Soft buttons 103 and then 110 lead to a new ScrollableMessage. It is aborted with no
        // SpeakResponse in between, so the cancel-agenda Alert with button 1500 must follow after
        // 3000 ms.
        car.press(103);
        car.press(110);
        car.answer(car.last(ScrollableMessage.class), Result.ABORTED);
        AppHost.run(3000);
        Alert aborted = car.last(Alert.class);
        assertEquals(string(R.string.sync_schedule_cancel_agenda_text), aborted.getAlertText1());
        assertEquals(Arrays.asList(1500), buttonIds(aborted.getSoftButtons()));
    }

    @Test
    public void permissionAlertOncePerDriveWhenSyncDisallowsVehicleDataInFull() {
        SyncHeadUnit car = SyncHeadUnit.connect();
        // With graphics reported as unsupported, the permission alert below is expected to carry
        // the Gen2 sub text.
        car.setGraphicSupported(false);
        SharedPreferencesManager.getInstance().setFeatureEnabled(3, false, "ANDROID");
        SharedPreferencesManager.getInstance().setFeatureEnabled(5, false, "ANDROID");

        car.hmi(HMILevel.HMI_BACKGROUND, true);
        // A DISALLOWED vehicle-data answer while in HMI_BACKGROUND must not raise the permission
        // alert, even after 7000 ms.
        car.app.onGetVehicleDataResponse(disallowed(car.last(GetVehicleData.class)));
        AppHost.run(7000);
        assertTrue("not while in the background", car.received(Alert.class).isEmpty());

        car.hmi(HMILevel.HMI_FULL, true);
        car.app.onGetVehicleDataResponse(disallowed(car.last(GetVehicleData.class)));
        AppHost.run(3000);
        Alert permission = car.last(Alert.class);
        assertEquals(string(R.string.sync_notification_permission_main_text), permission.getAlertText1());
        assertEquals("a Gen2 unit's settings", string(R.string.sync_notification_permission_sub_text_gen2), permission.getAlertText2());
        assertEquals(Arrays.asList(1600), buttonIds(permission.getSoftButtons()));

        // After the first permission alert is answered, another DISALLOWED answer in HMI_FULL must
        // not raise a second one, so the count stays at 1.
        car.answer(permission);
        car.app.onGetVehicleDataResponse(disallowed(car.last(GetVehicleData.class)));
        AppHost.run(3000);
        assertEquals(1, car.received(Alert.class).size());
    }

    /**
     * Builds a GetVehicleDataResponse paired with the given request and coded DISALLOWED, which is
     * the refusal each permission check feeds back to the app.
     */
    private static GetVehicleDataResponse disallowed(GetVehicleData request) {
        return SyncHeadUnit.answer(new GetVehicleDataResponse(), request, Result.DISALLOWED);
    }
}
