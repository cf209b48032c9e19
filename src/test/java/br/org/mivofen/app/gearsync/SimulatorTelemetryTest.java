/*
 * Exercises the simulator panel's telemetry and calendar buttons against a head unit played by
 * SyncHeadUnit. Each vehicle data request the app sends is captured in headUnit and answered
 * through answerVehicleData, and headUnitReportsFuel sends unsolicited OnVehicleData
 * notifications. Stored telemetry is read back through SharedPreferencesManager, and the calendar
 * through the Robolectric content resolver. The simulate button and the response monitor's request
 * buttons stay disabled until the head unit's answer arrives.
 */
package br.org.mivofen.app.gearsync;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.smartdevicelink.proxy.RPCRequest;
import com.smartdevicelink.proxy.rpc.GetVehicleData;
import com.smartdevicelink.proxy.rpc.GetVehicleDataResponse;
import com.smartdevicelink.proxy.rpc.OnVehicleData;
import com.smartdevicelink.proxy.rpc.enums.HMILevel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import br.org.mivofen.app.gearsync.activity.TutorialActivity;
import br.org.mivofen.app.gearsync.manager.preference.SharedPreferencesManager;
import br.org.mivofen.app.gearsync.service.helper.ServiceHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 4: the simulator panel's telemetry and calendar buttons. Later start, the head unit link up
 * with the app registered (HMI none), the head unit answering the app's vehicle data requests.
 */
@RunWith(RobolectricTestRunner.class)
public class SimulatorTelemetryTest {

    private TutorialActivity activity;
    private View panel;
    /**
     * Every request the app sends the head unit from setUp on; answerVehicleData answers the
     * latest GetVehicleData in this list.
     */
    private List<RPCRequest> headUnit;

    @Before
    public void setUp() {
        AppHost.phone();
        ScreenRig.bluetoothOn();
        activity = ScreenRig.start(false).get();
        // Recording starts before the HMI status, so requests the app sends in reaction to it are
        // captured.
        headUnit = SyncHeadUnit.record();
        SyncHeadUnit.showsApp(HMILevel.HMI_NONE, false);
        // Opened directly, without the tap sequence that SimulatorPanelTest covers.
        activity.showSimulatorScreen();
        panel = activity.findViewById(R.id.emulator_screen);
    }

    @Test
    public void telemetrySummaryShowsWhatTheHeadUnitReports() {
        ScreenRig.click(panel, R.id.emulator_telemetry_summary);
        // The head unit reports fuel as 0.45, and the summary shows it as level 45.
        answerVehicleData(0.45);

        View summary = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        String text = ((TextView) summary.findViewById(R.id.crash_log_text)).getText().toString();
        assertTrue(text, text.contains("\"level\": 45"));
        assertEquals(View.GONE, summary.findViewById(R.id.close_button).getVisibility());
    }

    @Test
    public void simulationDialogSavesEditsAndHoldsOffHeadUnitDataUntilClosed() {
        View button = panel.findViewById(R.id.emulator_simulate_telemetry);
        ScreenRig.click(panel, R.id.emulator_simulate_telemetry);
        // The button stays disabled from the click until the vehicle data answer, so a second
        // dialog can't be opened.
        assertFalse("no second dialog while waiting", button.isEnabled());
        answerVehicleData(0.45);
        assertTrue(button.isEnabled());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View input = shadowOf(dialog).getView();
        // The dialog is filled from the answer: fuel 0.45 reads as 45%.
        assertEquals("Fuel 45%", ((TextView) input.findViewById(R.id.fuelText)).getText().toString());

        String before = SharedPreferencesManager.getInstance().retrieveTelemetry().getTiresPressure().getLeftFront();
        // Clicking the tire changes its pressure; the new value is saved at once and shown in the
        // label beside it.
        ScreenRig.click(input, R.id.tireLeftFront);
        String saved = SharedPreferencesManager.getInstance().retrieveTelemetry().getTiresPressure().getLeftFront();
        assertNotEquals(before, saved);
        assertEquals(((TextView) input.findViewById(R.id.tireLeftFrontText)).getText().toString(), saved);

        // While the dialog is open, head unit data is ignored: 0.9 must not replace the 45 saved
        // from the answer.
        headUnitReportsFuel(0.9);
        assertEquals("held off while editing", 45, savedFuelLevel());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs only the tasks due now, so the dialog's closing takes effect.
        AppHost.run(0);
        assertFalse(ServiceHelper.isTelemetryDataFromSyncIgnored());
        headUnitReportsFuel(0.9);
        // With the dialog closed, the same 0.9 is saved as level 90.
        assertEquals(90, savedFuelLevel());
    }

    @Test
    public void responseMonitorAsksTheHeadUnitAndShowsItsAnswer() {
        ScreenRig.click(panel, R.id.emulator_telemetry_response_monitor);
        View monitor = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        View requestFull = monitor.findViewById(R.id.request_full);
        // Disabled until the head unit answers the request the monitor sent when it opened.
        assertFalse(requestFull.isEnabled());

        answerVehicleData(0.45);

        String text = ((TextView) monitor.findViewById(R.id.telemetry_response_monitor_text)).getText().toString();
        // The monitor shows the raw answer: the result code and the fuel as sent, 0.45.
        assertTrue(text, text.contains("Response code = SUCCESS") && text.contains("Fuel level = 0.45"));
        assertTrue(requestFull.isEnabled());
        assertTrue(monitor.findViewById(R.id.request_individual).isEnabled());
        assertTrue(monitor.findViewById(R.id.request_individual_did).isEnabled());
    }

    @Test
    public void reminderTimeIsChosenInADialogAndAddEventPutsAnEventThatFarAheadInTheCalendar() {
        // Adding an event writes to the calendar provider, which needs both permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        SharedPreferencesManager.getInstance().setEventReminderTime(30);
        ScreenRig.click(panel, R.id.emulator_event_reminder_time);
        RadioGroup times = (RadioGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // Radio button ids equal the minutes, so a stored 30 checks the button with id 30.
        assertEquals(30, times.getCheckedRadioButtonId());
        // Checking a button stores its minutes at once.
        times.check(15);
        assertEquals(15, SharedPreferencesManager.getInstance().getEventReminderTime());

        // Taken before the click: the start is expected 15 * 60000 = 900000 ms later, within 5 s.
        long clickTime = System.currentTimeMillis();
        ScreenRig.click(panel, R.id.emulator_add_remind_event);
        // 0 minutes turns the reminder off, so the next click adds no event.
        times.check(0);
        ScreenRig.click(panel, R.id.emulator_add_remind_event);

        try (Cursor events = RuntimeEnvironment.getApplication().getContentResolver().query(
                CalendarContract.Events.CONTENT_URI,
                new String[] {CalendarContract.Events.TITLE, CalendarContract.Events.DTSTART, CalendarContract.Events.DTEND},
                null, null, null)) {
            assertEquals("none added with the reminder disabled", 1, events.getCount());
            events.moveToFirst();
            assertTrue(events.getString(0).startsWith("Remind event "));
            long start = events.getLong(1);
            assertTrue(Math.abs(start - (clickTime + 15 * 60000L)) < 5000);
            // Each added event lasts one hour, 3600000 ms from its start.
            assertEquals(60 * 60000L, events.getLong(2) - start);
        }
    }

    /** The head unit answers the app's latest vehicle data request. */
    private void answerVehicleData(double fuelLevel) {
        // Correlated with the latest recorded GetVehicleData; if the app sent none, last returns
        // null and this call throws.
        GetVehicleDataResponse response =
                SyncHeadUnit.answer(new GetVehicleDataResponse(), SyncHeadUnit.last(headUnit, GetVehicleData.class));
        response.setFuelLevel(fuelLevel);
        // A fixed odometer value so the response is complete; only the fuel is checked.
        response.setOdometer(12345);
        SyncHeadUnit.app().onGetVehicleDataResponse(response);
        // Lets the app handle the response before the caller checks the screen.
        AppHost.run(100);
    }

    private static void headUnitReportsFuel(double fuelLevel) {
        // A notification, not an answer, so it carries no correlation id.
        OnVehicleData data = new OnVehicleData();
        data.setFuelLevel(fuelLevel);
        SyncHeadUnit.app().onOnVehicleData(data);
        AppHost.run(100);
    }

    private static int savedFuelLevel() {
        // Stored as an integer percentage, e.g. 0.9 from the head unit reads back as 90.
        return SharedPreferencesManager.getInstance().retrieveTelemetry().getGeneralData().getFuel().getLevel();
    }
}
