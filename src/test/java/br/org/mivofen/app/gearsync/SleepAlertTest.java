/*
 * Checks the sleep alert, feature 2, on a head unit played by SyncHeadUnit. After each interval of
 * driving an Alert is queued, and it reaches the head unit QUEUE_DELAY later. The interval can be
 * changed by a watch message fed straight to the gear message handler or by soft buttons on the
 * head unit, and each change restarts the count. The alert's own buttons keep it running or turn
 * it off, and a disconnect of the car's Bluetooth also turns it off.
 */
package br.org.mivofen.app.gearsync;

import android.bluetooth.BluetoothDevice;

import com.google.gson.Gson;
import com.smartdevicelink.proxy.rpc.Alert;
import com.smartdevicelink.proxy.rpc.Show;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import br.org.mivofen.app.gearsync.manager.preference.SharedPreferencesManager;
import br.org.mivofen.app.gearsync.service.handler.impl.MessageHandlerFactory;
import br.org.mivofen.app.gearsync.service.protocol.Message;

import static br.org.mivofen.app.gearsync.SyncHeadUnit.buttonIds;
import static br.org.mivofen.app.gearsync.SyncHeadUnit.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job 10: the sleep alert (feature 2) on the head unit every N minutes while driving, N chosen on
 * the watch or in the car.
 */
@RunWith(RobolectricTestRunner.class)
public class SleepAlertTest {

    private static final long MINUTE = 60000L;
    /** A sleep alert reaches the head unit 3 s after the timer fires (the queue's delay). */
    private static final long QUEUE_DELAY = 3000L;

    /**
     * The app's singleton, shared by every test; connect() in drive puts the stored settings back
     * to their defaults.
     */
    private final SharedPreferencesManager prefs = SharedPreferencesManager.getInstance();

    /**
     * The interval and feature 2 are stored before the app is opened, so the first alert is
     * counted from here.
     */
    private SyncHeadUnit drive(int minutes) {
        SyncHeadUnit car = SyncHeadUnit.connect();
        prefs.setFeatureEnabled(3, false, "ANDROID");
        prefs.setFeatureEnabled(5, false, "ANDROID");
        prefs.setSleepAlertInterval(minutes);
        prefs.setFeatureEnabled(2, true, "ANDROID");
        car.openApp();
        return car;
    }

    @Test
    public void sleepAlertComesEveryIntervalWhileDriving() {
        SyncHeadUnit car = drive(3);

        // With 3 minutes, the alert lands at 180000 + 3000 = 183000 ms: at 182999 there is none,
        // and one ms later there is one.
        AppHost.run(3 * MINUTE + QUEUE_DELAY - 1);
        assertTrue(car.received(Alert.class).isEmpty());
        AppHost.run(1);
        Alert alert = car.last(Alert.class);
        assertEquals("3 minutes", alert.getAlertText1());
        assertEquals(string(R.string.sync_sleep_message), alert.getAlertText2());
        // 1400 turns the alert off and 1401 keeps it running, as the third test shows.
        assertEquals(Arrays.asList(1400, 1401), buttonIds(alert.getSoftButtons()));
        assertTrue(alert.getPlayTone());
        assertTrue(alert.getTtsChunks().get(0).getText().startsWith(string(R.string.sync_sleep_message_tts)));

        // Answering frees the head unit; three more minutes bring the second alert.
        car.answer(alert);
        AppHost.run(3 * MINUTE);
        assertEquals(2, car.received(Alert.class).size());
    }

    @Test
    public void intervalChosenOnTheWatchOrInTheCarRestartsTheTimer() {
        SyncHeadUnit car = drive(1);
        // Halfway through the 1-minute interval, before the first alert is due.
        AppHost.run(30000);

        watch("{\"context\":3,\"action\":11,\"data\":5}");
        assertEquals(5, prefs.getSleepAlertInterval());
        // No alert comes in the 5 min + 3 s - 1 ms after the change, although the old interval
        // would have fired about 33 s after it.
        AppHost.run(5 * MINUTE + QUEUE_DELAY - 1);
        assertTrue(car.received(Alert.class).isEmpty());
        AppHost.run(1);
        assertEquals("5 minutes", car.last(Alert.class).getAlertText1());
        car.answer(car.last(Alert.class));

        // 102 opens the interval screen, where the fifth button, index 4, is highlighted for 5
        // minutes.
        car.press(102);
        assertTrue("5 min highlighted", car.last(Show.class).getSoftButtons().get(4).getIsHighlighted());
        // 61 picks 1 minute: it is stored, and its button is highlighted at index 2 while the
        // 5-minute button no longer is.
        car.press(61);
        assertEquals(1, prefs.getSleepAlertInterval());
        Show sleep = car.last(Show.class);
        assertEquals(Arrays.asList(106, 105, 61, 62, 63, 64), buttonIds(sleep));
        assertTrue(sleep.getSoftButtons().get(2).getIsHighlighted());
        assertFalse(sleep.getSoftButtons().get(4).getIsHighlighted());
        // With 1 minute, an alert comes within one minute plus the queue delay after the choice.
        AppHost.run(MINUTE + QUEUE_DELAY);
        assertEquals("1 minute", car.last(Alert.class).getAlertText1());
    }

    @Test
    public void disableOnTheAlertStopsItAndResetsTheInterval() {
        SyncHeadUnit car = drive(3);
        AppHost.run(3 * MINUTE + QUEUE_DELAY);
        // 1401 keeps the alert running, so the next one comes after another 3 minutes.
        car.press(1401);
        car.answer(car.last(Alert.class));
        assertTrue("next keeps the alert on", prefs.isFeatureEnabled(2));
        AppHost.run(3 * MINUTE);
        assertEquals(2, car.received(Alert.class).size());

        // 1400 turns feature 2 off and sets the interval back to 1 minute; ten minutes then bring
        // no further alert.
        car.press(1400);
        car.answer(car.last(Alert.class));
        assertFalse(prefs.isFeatureEnabled(2));
        assertEquals(1, prefs.getSleepAlertInterval());
        AppHost.run(10 * MINUTE);
        assertEquals(2, car.received(Alert.class).size());
    }

    @Test
    public void carDisconnectEndsTheSleepAlert() {
        SyncHeadUnit car = drive(1);
        // The car disconnects before the first 1-minute alert is due.
        AppHost.run(30000);

        car.bluetooth(BluetoothDevice.ACTION_ACL_DISCONNECTED);

        assertFalse(prefs.isFeatureEnabled(2));
        AppHost.run(10 * MINUTE);
        assertTrue(car.received(Alert.class).isEmpty());
    }

    /** The watch sends a message, as the provider service's socket hands it on. */
    private static void watch(String json) {
        // Gson parses the JSON into a Message, which goes straight to the gear handler as the
        // watch's socket would hand it on; the main looper is then drained.
        MessageHandlerFactory.getInstance().getGearMessageHandler()
                .onMessageReceived(new Gson().fromJson(json, Message.class));
        SyncHeadUnit.idle();
    }
}
