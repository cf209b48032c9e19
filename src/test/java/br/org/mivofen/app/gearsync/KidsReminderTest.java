/*
 * Tests the kids reminder through a simulated head unit under Robolectric: connecting, opening the
 * app, pressing alert buttons and sending Bluetooth ACL broadcasts, then checking
 * SharedPreferencesManager, the count of received alerts and the watch screen. Each test starts
 * from connectWithoutSchedule. The stored chosen option is 0 before any answer, 1 after NO and 2
 * after YES. DISABLE turns feature 5 off. The number of Alerts in car.received shows whether the
 * question was asked again.
 */
package br.org.mivofen.app.gearsync;

import android.bluetooth.BluetoothDevice;

import com.smartdevicelink.proxy.rpc.Alert;
import com.smartdevicelink.proxy.rpc.enums.HMILevel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;

import br.org.mivofen.app.gearsync.manager.preference.SharedPreferencesManager;
import br.org.mivofen.app.gearsync.service.system.Watch;

import static br.org.mivofen.app.gearsync.SyncHeadUnit.buttonIds;
import static br.org.mivofen.app.gearsync.SyncHeadUnit.buttonTexts;
import static br.org.mivofen.app.gearsync.SyncHeadUnit.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job 14 and issue 9 (c): the kids reminder (feature 5), asked on the head unit when the app
 * first opens, and sent to the watch when the car's Bluetooth disconnects.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.PhoneBitmaps.class)
public class KidsReminderTest {

    /**
     * The app reads this same singleton, so answers given on the head unit show up here and
     * settings written here reach the app.
     */
    private final SharedPreferencesManager prefs = SharedPreferencesManager.getInstance();

    /**
     * Feature 3 is turned off right after connecting, and every alert count below is taken with it
     * off.
     */
    private SyncHeadUnit connectWithoutSchedule() {
        SyncHeadUnit car = SyncHeadUnit.connect();
        prefs.setFeatureEnabled(3, false, "ANDROID");
        return car;
    }

    @Test
    public void firstFullStatusAsksAboutKidsAndYesIsStored() {
        SyncHeadUnit car = connectWithoutSchedule();
        // Zero means no answer is stored yet, and the first full HMI status asks the question in
        // that state.
        assertEquals(0, prefs.getKidsReminderChosenOption());

        car.openApp();
        AppHost.run(3000);

        Alert prompt = car.last(Alert.class);
        assertEquals(string(R.string.sync_notification_kids_reminder_main_text), prompt.getAlertText1());
        // Buttons are compared in order, so id 1000 is DISABLE, 1001 is NO and 1002 is YES.
        assertEquals(Arrays.asList(1000, 1001, 1002), buttonIds(prompt.getSoftButtons()));
        assertEquals(Arrays.asList("DISABLE", "NO", "YES"), buttonTexts(prompt.getSoftButtons()));
        // The press is recorded before the alert is answered, so the answer carries button 1002
        // (YES). That stores option 2 and leaves feature 5 on.
        car.press(1002);
        car.answer(prompt);
        assertEquals(2, prefs.getKidsReminderChosenOption());
        assertTrue(prefs.isFeatureEnabled(5));
    }

    @Test
    public void noHoldsForTheDriveAndDisableTurnsTheReminderOff() {
        SyncHeadUnit car = connectWithoutSchedule();
        car.openApp();
        AppHost.run(3000);
        car.press(1001);
        car.answer(car.last(Alert.class));
        assertEquals(1, prefs.getKidsReminderChosenOption());

        // Dropping to HMI_NONE and back to HMI_FULL on the same connection is not a new drive, so
        // after a 10000 run the count is still the one prompt.
        car.hmi(HMILevel.HMI_NONE, false);
        car.hmi(HMILevel.HMI_FULL, false);
        AppHost.run(10000);
        assertEquals("not asked again in this drive", 1, car.received(Alert.class).size());

        // An ACL disconnect followed by a connect starts a new drive, so opening the app asks
        // again and the count reaches 2.
        car.bluetooth(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        car.bluetooth(BluetoothDevice.ACTION_ACL_CONNECTED);
        car.openApp();
        AppHost.run(3000);
        assertEquals("asked again on the next drive", 2, car.received(Alert.class).size());
        car.press(1000);
        car.answer(car.last(Alert.class));
        assertFalse(prefs.isFeatureEnabled(5));

        // With feature 5 off after DISABLE (1000), a new drive and a 10000 run add no prompt, and
        // the count stays at 2.
        car.bluetooth(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        car.bluetooth(BluetoothDevice.ACTION_ACL_CONNECTED);
        car.openApp();
        AppHost.run(10000);
        assertEquals("not asked while off", 2, car.received(Alert.class).size());
    }

    @Test
    public void carDisconnectRemindsTheWatchWhileTheReminderIsOn() {
        SyncHeadUnit car = connectWithoutSchedule();
        car.openApp();
        // Clears Robolectric's captured log before the disconnects whose effect on the watch is
        // checked.
        ShadowLog.clear();

        // A disconnect from a device given another name must leave the watch screen empty; only
        // the device that car.bluetooth uses by default counts as the car.
        car.bluetooth(BluetoothDevice.ACTION_ACL_DISCONNECTED, "JBL Flip");
        assertTrue("only the car's SYNC counts", Watch.screen().isEmpty());
        car.bluetooth(BluetoothDevice.ACTION_ACL_DISCONNECTED);

        // Two lines are expected: the title first, then one line holding both the subtitle and the
        // body.
        List<String> watch = Watch.screen();
        assertEquals(2, watch.size());
        assertTrue(watch.get(0), watch.get(0).contains(string(R.string.rich_notification_kids_reminder_title)));
        assertTrue(watch.get(1), watch.get(1).contains(string(R.string.rich_notification_kids_reminder_subtitle)));
        assertTrue(watch.get(1), watch.get(1).contains(string(R.string.sync_notification_kids_reminder_body)));

        car.bluetooth(BluetoothDevice.ACTION_ACL_CONNECTED);
        // Feature 5 is switched off straight in preferences after reconnecting, so the next
        // disconnect must put nothing on the watch.
        prefs.setFeatureEnabled(5, false, "ANDROID");
        ShadowLog.clear();
        car.bluetooth(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        assertTrue(Watch.screen().isEmpty());
    }

}
