/*
 * Drives the simulator panel of the tutorial screen and checks three things for each button: what
 * it stores in SharedPreferencesManager, the strings the test watch records in Watch.messages(),
 * and the requests the head unit played by SyncHeadUnit records. Every test starts the screen as a
 * later use, then resets and reconnects the watch. The first test opens the panel by taps, and the
 * others open it directly through openPanel(). AppHost.run advances the app's time so that queued
 * notifications, hiding of the panel and timed watch screens happen before the checks.
 */
package br.org.mivofen.app.gearsync;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.smartdevicelink.proxy.RPCRequest;
import com.smartdevicelink.proxy.rpc.Alert;
import com.smartdevicelink.proxy.rpc.AlertResponse;
import com.smartdevicelink.proxy.rpc.OnCommand;
import com.smartdevicelink.proxy.rpc.Show;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import br.org.mivofen.app.gearsync.activity.TutorialActivity;
import br.org.mivofen.app.gearsync.constants.AndroidConstants;
import br.org.mivofen.app.gearsync.manager.notification.sync.SyncNotification;
import br.org.mivofen.app.gearsync.manager.preference.SharedPreferencesManager;
import br.org.mivofen.app.gearsync.model.GPSDataBO;
import br.org.mivofen.app.gearsync.model.ParkingLocationBO;
import br.org.mivofen.app.gearsync.service.helper.ServiceHelper;
import br.org.mivofen.app.gearsync.service.system.Watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 4: the simulator panel's buttons that act on the watch and the head unit. Later start
 * (setup page), a watch connected, the head unit link up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Watch.Socket.class, instrumentedPackages = Watch.SDK)
public class SimulatorPanelTest {

    private TutorialActivity activity;
    /**
     * The panel's root view; its visibility tells whether the panel is open.
     */
    private View panel;

    @Before
    public void setUp() {
        AppHost.phone();
        ScreenRig.bluetoothOn();
        activity = ScreenRig.start(false).get();
        // Reset before connecting, so tests that compare the whole Watch.messages() list count
        // only what follows the connection.
        Watch.reset();
        Watch.connect();
        panel = activity.findViewById(R.id.emulator_screen);
    }

    @Test
    public void tapsOnTheSetupPictureOpenThePanelAndCloseOrBackHideIt() {
        View setupPage = activity.findViewById(R.id.viewpager);
        // With a tap count of N, N - 1 taps leave the panel hidden and the Nth opens it; for N =
        // 5, the first four taps change nothing visible.
        for (int i = 1; i < AndroidConstants.TOUCH_COUNT_TO_ENABLE_SIMULATED_TELEMETRY; i++) {
            ScreenRig.click(setupPage, R.id.setup_picture);
        }
        assertEquals(View.GONE, panel.getVisibility());
        ScreenRig.click(setupPage, R.id.setup_picture);
        assertEquals(View.VISIBLE, panel.getVisibility());

        ScreenRig.click(panel, R.id.emulator_close);
        // Lets 500 ms of app time pass before checking that the panel is hidden.
        AppHost.run(500);
        assertEquals(View.GONE, panel.getVisibility());

        openPanel();
        // Back with the panel open only hides the panel; the activity keeps running.
        activity.onBackPressed();
        AppHost.run(500);
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void featureTogglesStoreTheFeatureAndTellTheWatchAndTheHeadUnit() {
        // Recording starts before the voice command, so every Show the head unit gets during this
        // test is captured.
        List<RPCRequest> headUnit = SyncHeadUnit.record();
        OnCommand parkingCommand = new OnCommand();
        // Voice command 1 brings up the head unit screen whose later Show this test counts.
        parkingCommand.setCmdID(1);
        SyncHeadUnit.app().onOnCommand(parkingCommand);
        // Parallel arrays: the feature ids and the value stored for each before the dialog opens;
        // each toggle must show its stored value, and a click must flip it.
        int[] features = {1, 2, 3, 5};
        boolean[] stored = {true, false, true, true};
        for (int i = 0; i < features.length; i++) {
            SharedPreferencesManager.getInstance().setFeatureEnabled(features[i], stored[i], "ANDROID");
        }
        openPanel();
        // Shows sent before the toggles, so only the Shows caused by the toggles are counted
        // below.
        int showsBefore = SyncHeadUnit.ofType(headUnit, Show.class).size();

        ScreenRig.click(panel, R.id.emulator_feature_toggle);
        List<ToggleButton> toggles = new ArrayList<>();
        // The dialog's ToggleButtons in layout order, which must match the order of the features
        // array.
        collectToggles(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView(), toggles);
        assertEquals(features.length, toggles.size());
        for (int i = 0; i < features.length; i++) {
            assertEquals("shows feature " + features[i], stored[i], toggles.get(i).isChecked());
            // A click stores the flipped value at once, e.g. feature 2 goes from false to true.
            toggles.get(i).performClick();
            assertEquals("stores feature " + features[i], !stored[i],
                    SharedPreferencesManager.getInstance().isFeatureEnabled(features[i]));
        }
        // Lets the watch and head unit messages caused by the toggles go out.
        AppHost.run(100);

        // One watch message per toggled feature; only their presence is checked, not their order.
        assertTrue(Watch.messages().containsAll(Arrays.asList("2/10", "3/9", "4/10", "7/10")));
        assertTrue("parking off also resets parking on the watch", Watch.messages().contains("2/13"));
        List<Show> shows = SyncHeadUnit.ofType(headUnit, Show.class);
        // Of the four toggles, exactly one produces a Show, and its first soft button carries the
        // disabled status text.
        assertEquals("parking screen updated on the head unit", showsBefore + 1, shows.size());
        assertEquals(activity.getString(R.string.sync_feature_status_disable),
                shows.get(shows.size() - 1).getSoftButtons().get(0).getText());
    }

    @Test
    public void sleepAlertGoesToHeadUnitAndWatchWhenEnabledAndTheQueueMonitorFollowsTheQueue() {
        List<RPCRequest> headUnit = SyncHeadUnit.record();
        // With feature 2 off, the sleep alert button must reach neither the head unit nor the
        // watch.
        SharedPreferencesManager.getInstance().setFeatureEnabled(2, false, "ANDROID");
        openPanel();
        ScreenRig.click(panel, R.id.emulator_sleep_alert);
        // DEFAULT_DELAY is the queue's wait before sending; 500 ms more gives it room to arrive.
        AppHost.run(SyncNotification.DEFAULT_DELAY + 500);
        assertTrue(SyncHeadUnit.ofType(headUnit, Alert.class).isEmpty());
        assertFalse(Watch.messages().contains("3/14"));

        SharedPreferencesManager.getInstance().setFeatureEnabled(2, true, "ANDROID");
        ScreenRig.click(panel, R.id.emulator_sleep_alert);
        AppHost.run(SyncNotification.DEFAULT_DELAY + 500);
        List<Alert> alerts = SyncHeadUnit.ofType(headUnit, Alert.class);
        assertEquals(1, alerts.size());
        assertEquals(activity.getString(R.string.sync_sleep_message), alerts.get(0).getAlertText2());
        assertTrue(Watch.messages().contains("3/14"));

        ScreenRig.click(panel, R.id.emulator_notification_queue_monitor);
        View monitor = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        LinearLayout queue = (LinearLayout) monitor.findViewById(R.id.notification_queue_monitor_content);
        // The first alert has already left the queue for the head unit and has no answer yet, so
        // the queue holds nothing.
        assertEquals("Empty queue", rowText(queue, 0));
        // A second sleep alert can't be shown while the first is unanswered, so it waits and
        // appears as the first row.
        ScreenRig.click(panel, R.id.emulator_sleep_alert);
        assertTrue("waits behind the alert on screen", rowText(queue, 0).endsWith(" - TYPE_SLEEP_ALERT"));

        // Answering the first alert frees the head unit; the waiting alert goes out after the
        // queue's delay.
        SyncHeadUnit.app().onAlertResponse(SyncHeadUnit.answer(new AlertResponse(), alerts.get(0)));
        AppHost.run(SyncNotification.DEFAULT_DELAY + 500);

        // The monitor dialog stays open, and its rows and status line follow the queue as it
        // changes.
        assertEquals("Empty queue", rowText(queue, 0));
        assertTrue(((TextView) monitor.findViewById(R.id.notification_queue_monitor_status)).getText()
                .toString().startsWith("Last response: SUCCESS at "));
        assertEquals("next alert sent", 2, SyncHeadUnit.ofType(headUnit, Alert.class).size());
    }

    @Test
    public void parkingAndSyncAppButtonsActOnTheWatch() {
        // A saved outdoor parking location for the reset button to clear.
        ParkingLocationBO parked = new ParkingLocationBO(new GPSDataBO(-23.5, -46.6, "x", "SYNC"), "Rua A", "x");
        parked.setState(ParkingLocationBO.TYPE_STATE_SAVED_OUTDOOR);
        SharedPreferencesManager.getInstance().setSavedParkingLocation(parked);
        openPanel();

        ScreenRig.click(panel, R.id.emulator_reset_parking);
        assertNull(SharedPreferencesManager.getInstance().getSavedParkingLocation());
        assertEquals(Arrays.asList("2/13"), Watch.messages());

        Button openSyncApp = (Button) panel.findViewById(R.id.emulator_open_sync_app);
        ScreenRig.click(panel, R.id.emulator_open_sync_app);
        assertTrue(ServiceHelper.isSyncAppOpen());
        // The button names the state it will switch to; each press flips
        // ServiceHelper.isSyncAppOpen() and sends the watch one "1/16".
        assertEquals("Simulate\nSYNC app closed", openSyncApp.getText().toString());
        ScreenRig.click(panel, R.id.emulator_open_sync_app);
        assertFalse(ServiceHelper.isSyncAppOpen());
        assertEquals("Simulate\nSYNC app open", openSyncApp.getText().toString());
        assertEquals(Arrays.asList("2/13", "1/16", "1/16"), Watch.messages());

        ScreenRig.click(panel, R.id.emulator_launch_gear_app);
        // After 4 s the watch still holds three messages; "2/6" arrives between 4 s and 5.5 s
        // after the press.
        AppHost.run(4000);
        assertEquals(3, Watch.messages().size());
        AppHost.run(1500);
        assertEquals("parking choice screen on the watch after 5 s",
                Arrays.asList("2/13", "1/16", "1/16", "2/6"), Watch.messages());
        assertNotNull("phone location kept as the parking location",
                SharedPreferencesManager.getInstance().getSavedParkingLocation());
    }

    /**
     * Shows the panel through the activity, without taps, and gives it 500 ms to appear.
     */
    private void openPanel() {
        activity.showSimulatorScreen();
        AppHost.run(500);
        assertEquals(View.VISIBLE, panel.getVisibility());
    }

    /**
     * Depth-first walk that collects ToggleButtons in child order and skips all other leaf views.
     */
    private static void collectToggles(View view, List<ToggleButton> toggles) {
        if (view instanceof ToggleButton) {
            toggles.add((ToggleButton) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectToggles(((ViewGroup) view).getChildAt(i), toggles);
            }
        }
    }

    /**
     * Text of one row in the queue monitor; the child at that index must exist and be a TextView.
     */
    private static String rowText(LinearLayout rows, int index) {
        return ((TextView) rows.getChildAt(index)).getText().toString();
    }
}
