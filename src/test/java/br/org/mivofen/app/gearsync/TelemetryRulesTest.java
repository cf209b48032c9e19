/*
 * Checks the rules behind the maintenance figures through TelemetryController and the handler
 * returned by SyncHeadUnit.app(). The handler is fed head-unit replies built by pairing
 * SyncHeadUnit.answer with the last recorded request of a type. The rules are: merging a
 * GetVehicleData reply into the saved TelemetryBO, review status bands for oil, distance and date,
 * the formatted watch summary, DID reads chosen by VIN, a single calendar event for the car
 * review, and maintenance alerts that fire once. carIsLinked gives every test a clean saved
 * TelemetryBO, cleared notified flags, a fresh request recording and a listener holding the latest
 * response detail. Static helpers build TelemetryBO instances and run calculateReviewData on them,
 * so band checks need no head unit.
 */
package br.org.mivofen.app.gearsync;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.database.Cursor;
import android.provider.CalendarContract;

import com.smartdevicelink.proxy.RPCRequest;
import com.smartdevicelink.proxy.rpc.Alert;
import com.smartdevicelink.proxy.rpc.AlertResponse;
import com.smartdevicelink.proxy.rpc.DIDResult;
import com.smartdevicelink.proxy.rpc.GetVehicleData;
import com.smartdevicelink.proxy.rpc.GetVehicleDataResponse;
import com.smartdevicelink.proxy.rpc.OnVehicleData;
import com.smartdevicelink.proxy.rpc.ReadDID;
import com.smartdevicelink.proxy.rpc.ReadDIDResponse;
import com.smartdevicelink.proxy.rpc.SingleTireStatus;
import com.smartdevicelink.proxy.rpc.TireStatus;
import com.smartdevicelink.proxy.rpc.enums.ComponentVolumeStatus;
import com.smartdevicelink.proxy.rpc.enums.HMILevel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import br.org.mivofen.app.gearsync.manager.preference.SharedPreferencesManager;
import br.org.mivofen.app.gearsync.model.GearTelemetrySummaryBO;
import br.org.mivofen.app.gearsync.model.TelemetryBO;
import br.org.mivofen.app.gearsync.service.handler.IFordSyncReceivedMessageHandler;
import br.org.mivofen.app.gearsync.service.handler.impl.TelemetryController;
import br.org.mivofen.app.gearsync.service.system.Watch;
import br.org.mivofen.app.gearsync.util.DateUtils;

import static br.org.mivofen.app.gearsync.SyncHeadUnit.answer;
import static br.org.mivofen.app.gearsync.SyncHeadUnit.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules job 12's maintenance figures rest on: merging car data, review status bands, the
 * watch summary, DID reads per vehicle, the car-review calendar event, once-only alerts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.PhoneBitmaps.class)
public class TelemetryRulesTest {

    /**
     * The app-side handler that the tests call directly, as if the head unit had replied.
     */
    private IFordSyncReceivedMessageHandler headUnit;
    /**
     * Requests the app sent to the head unit. Tests take the last one of a type to answer it, and
     * clear the list to scope that lookup to a single step.
     */
    private List<RPCRequest> sentToHeadUnit;
    /**
     * Detail text from the most recent telemetry response, written by the listener registered in
     * carIsLinked. The DID test searches it for per-figure results.
     */
    private String lastDetail;

    @Before
    public void carIsLinked() {
        AppHost.phone();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // One simulated second lets the app start after the phone, permissions and Bluetooth are
        // in place. Only then are the preferences below reset.
        AppHost.run(1000);
        SharedPreferencesManager preferences = SharedPreferencesManager.getInstance();
        preferences.setFeatureEnabled(3, false, "ANDROID");
        preferences.saveTelemetry(new TelemetryBO());
        // The notified flags for types 1 to 3 are cleared on both the SYNC and the watch side, so
        // a flag left set by an earlier test cannot silence maintenanceAlertFiresOncePerTarget.
        for (int type = 1; type <= 3; type++) {
            preferences.setCarMaintenanceNotifiedOnSync(type, false);
            preferences.setCarMaintenanceNotifiedOnGear(type, false);
        }
        headUnit = SyncHeadUnit.app();
        sentToHeadUnit = SyncHeadUnit.record();
        headUnit.addOnTelemetryResponseDetailListener((detail, partial) -> lastDetail = detail);
        // Showing the app in HMI_BACKGROUND makes it send the first-status GetVehicleData that the
        // merge test answers.
        SyncHeadUnit.showsApp(HMILevel.HMI_BACKGROUND, true);
    }

    @Test
    public void carDataMergesIntoTheSavedTelemetryKeepingWhatTheCarDidNotSend() {
        TelemetryBO saved = new TelemetryBO();
        saved.getGeneralData().setOdometer(5000);
        saved.getGeneralData().getFuel().setLevel(70);
        saved.getGeneralData().getFuel().setState("NORMAL");
        SharedPreferencesManager.getInstance().saveTelemetry(saved);

        // The car answers its first-status request with a negative fuel level, no odometer and
        // one tire's pressure only.
        GetVehicleDataResponse response = answer(new GetVehicleDataResponse(), last(sentToHeadUnit, GetVehicleData.class));
        response.setFuelLevel(-1.0);
        SingleTireStatus low = new SingleTireStatus();
        low.setStatus(ComponentVolumeStatus.LOW);
        TireStatus tires = new TireStatus();
        tires.setLeftFront(low);
        response.setTirePressure(tires);
        headUnit.onGetVehicleDataResponse(response);

        TelemetryBO merged = SharedPreferencesManager.getInstance().retrieveTelemetry();
        assertEquals(5000, merged.getGeneralData().getOdometer());
        assertEquals(70, merged.getGeneralData().getFuel().getLevel());
        assertEquals("NORMAL", merged.getGeneralData().getFuel().getState());
        assertEquals("LOW", merged.getTiresPressure().getLeftFront());
        assertEquals("NOT_SUPPORTED", merged.getTiresPressure().getRightRear());
    }

    @Test
    public void reviewStatusBandsAndFuelStates() {
        assertEquals("STATUS_LOW", oilStatus(9500));     // 500 / 10,000 km = 0.05, the low bound itself
        assertEquals("STATUS_MEDIUM", oilStatus(9400));  // 0.06
        assertEquals("STATUS_HIGH", oilStatus(5000));    // 0.5 is no longer medium
        TelemetryBO unset = new TelemetryBO();
        // With no oil-change target set, the status stays empty even at odometer 9990, only 10 km
        // short of where the target would be.
        TelemetryController.calculateReviewData(unset, 9990);
        assertEquals("", unset.getReview().getOilChangeStatus());

        // 400 km left: 0.08 of a 6-month period's 5,000 km, 0.04 of a 12-month period's 10,000.
        assertEquals("STATUS_MEDIUM", carReview(6, 15000, 14600, "").getCarReviewStatus());
        assertEquals("STATUS_LOW", carReview(12, 15000, 14600, "").getCarReviewStatus());
        // By date the low band reaches 0.1: 15 days of 180.
        assertEquals("STATUS_LOW", carReview(6, 0, 14600, inDays(15)).getCarReviewStatus());
        // 100 days of 180 is about 0.56, well above the low band.
        assertEquals("STATUS_HIGH", carReview(6, 0, 14600, inDays(100)).getCarReviewStatus());
        // With both, the worse one wins, with its own progress.
        TelemetryBO.Review distanceWorse = carReview(12, 15000, 14900, inDays(300));
        // The distance has 100 km left of a 10,000 km period, 0.01, which is worse than a date 300
        // days away. The overall status and progress therefore come from distance.
        assertEquals("STATUS_LOW", distanceWorse.getCarReviewStatus());
        assertEquals(0.01f, distanceWorse.getCarReviewProgress(), 0.0001f);
        // The distance has 10,000 km left of a 5,000 km period, a ratio of 2, which is HIGH. The
        // date is 15 days of 180, about 0.083, which is LOW, so the date decides and progress is
        // below 0.1.
        TelemetryBO.Review dateWorse = carReview(6, 15000, 5000, inDays(15));
        assertEquals("STATUS_HIGH", dateWorse.getCarReviewDistanceStatus());
        assertEquals("STATUS_LOW", dateWorse.getCarReviewStatus());
        assertTrue(dateWorse.getCarReviewProgress() < 0.1f);

        // Only these three points of the fuel scale are pinned: 0.1 is ALERT, 0.25 is LOW and 0.5
        // is NORMAL.
        assertEquals("ALERT", TelemetryController.getStateForFuelProgress(0.1f));
        assertEquals("LOW", TelemetryController.getStateForFuelProgress(0.25f));
        assertEquals("NORMAL", TelemetryController.getStateForFuelProgress(0.5f));
    }

    @Test
    public void watchSummaryOmitsUnsetFiguresAndFormatsTheOthers() {
        // Figures left at their defaults become empty strings, not "0".
        GearTelemetrySummaryBO unset = TelemetryController.summarizeTelemetryForGear(new TelemetryBO());
        assertEquals("", unset.getLastTrip().getDistance());
        assertEquals("", unset.getReview().getNextOilChangeDistance());

        TelemetryBO telemetry = new TelemetryBO();
        telemetry.getGeneralData().setOdometer(12345);
        telemetry.getLastTrip().setStartDate(System.currentTimeMillis());
        telemetry.getLastTrip().setDistance(12);
        telemetry.getLastTrip().setDuration(TimeUnit.MINUTES.toMillis(20) + 59000);
        telemetry.getLastTrip().setAverageFuelConsumption(6.54f);
        telemetry.getReview().setNextOilChangeDistance(10000);
        telemetry.getReview().setNextCarReviewDate("31/12/2027");
        // Traced formatting: 12345 becomes "12,345" with grouping. A duration of 20 min 59 s
        // becomes "20", so minutes are truncated, not rounded. 6.54 becomes "6.5" with one
        // decimal. dd/MM/yyyy text becomes day, abbreviated month and year.
        GearTelemetrySummaryBO summary = TelemetryController.summarizeTelemetryForGear(telemetry);
        assertEquals("12,345", summary.getGeneralData().getOdometer());
        assertEquals("12", summary.getLastTrip().getDistance());
        assertEquals("20", summary.getLastTrip().getDuration());
        assertEquals("6.5", summary.getLastTrip().getAverageFuelConsumption());
        assertEquals("10,000", summary.getReview().getNextOilChangeDistance());
        assertEquals("31 Dec 2027", summary.getReview().getNextCarReviewDate());
    }

    @Test
    public void individualRequestsAskTheCarForOneFigureAfterAnother() {
        headUnit.getTelemetryIndividual(null);
        // Answering the first single-figure request, even with an empty reply, must make the app
        // send the next one, which asks for the odometer.
        headUnit.onGetVehicleDataResponse(answer(new GetVehicleDataResponse(), last(sentToHeadUnit, GetVehicleData.class)));

        assertTrue(last(sentToHeadUnit, GetVehicleData.class).getOdometer());
    }

    @Test
    public void didFuelLevelFollowsEachVehiclesCalculation() {
        // Ka: one hex byte scaled to percent; no tire pressure on this vehicle.
        assertEquals("WARNINGS", readVehicleByDid("H", "3E8", "80"));
        assertTrue(lastDetail, lastDetail.contains("Odometer = 100 (SUCCESS)"));
        assertTrue(lastDetail, lastDetail.contains("Fuel level = 50.19607843137255 (SUCCESS)"));
        assertTrue(lastDetail, lastDetail.contains("Tires pressure = null (Not supported)"));
        // Focus: decimal text; its tire pressure is read too.
        assertEquals("SUCCESS", readVehicleByDid("Z", "3E8", "42.5", "00"));
        assertTrue(lastDetail, lastDetail.contains("Fuel level = 42.5 (SUCCESS)"));
        assertEquals(Integer.valueOf(7 * 256 + 38), last(sentToHeadUnit, ReadDID.class).getEcuName());
        // Eco: no calculation, so no fuel level.
        assertEquals("WARNINGS", readVehicleByDid("B", "3E8", "80"));
        assertTrue(lastDetail, lastDetail.contains("Fuel level = null (SUCCESS)"));
        // A vehicle not in the table is not read at all.
        assertEquals("WARNINGS", readVehicleByDid("Q"));
        assertTrue(lastDetail, lastDetail.contains("Odometer = null (Unknown vehicle (Q))"));
        assertNull(last(sentToHeadUnit, ReadDID.class));
    }

    @Test
    public void carReviewEventIsAddedOnceThenMovedToTheNewDate() {
        TelemetryBO telemetry = new TelemetryBO();
        telemetry.getReview().setNextCarReviewDate(inDays(60));
        // The second call, with a date 30 days later, must move the existing event instead of
        // adding one. Only one titled event remains, starting at the beginning of the later day.
        TelemetryController.scheduleOrUpdateCarReviewEventInCalendar(telemetry);
        telemetry.getReview().setNextCarReviewDate(inDays(90));
        TelemetryController.scheduleOrUpdateCarReviewEventInCalendar(telemetry);

        try (Cursor events = RuntimeEnvironment.getApplication().getContentResolver().query(
                CalendarContract.Events.CONTENT_URI, new String[]{CalendarContract.Events.DTSTART},
                CalendarContract.Events.TITLE + " = ?", new String[]{"[GearSync] Car service"}, null)) {
            assertEquals(1, events.getCount());
            events.moveToFirst();
            assertEquals(DateUtils.getBeginOfDay(DateUtils.parseDateToLong(inDays(90))), events.getLong(0));
        }
    }

    @Test
    public void maintenanceAlertFiresOncePerTarget() {
        TelemetryBO saved = new TelemetryBO();
        saved.getReview().setNextOilChangeDistance(10000);
        SharedPreferencesManager.getInstance().saveTelemetry(saved);

        // With the oil target at 10000, odometer 9990 leaves 10 km. An Alert reaches the head unit
        // within 3500 ms, past the 3000 ms queue delay.
        carSends(9990);
        AppHost.run(3500);
        Alert first = last(sentToHeadUnit, Alert.class);
        headUnit.onAlertResponse(answer(new AlertResponse(), first));
        // The recording is cleared after answering, so any Alert found later must come from the
        // 9995 reading.
        sentToHeadUnit.clear();
        carSends(9995);
        AppHost.run(3500);

        // The second reading must send no new Alert, and the watch screen must show the oil-change
        // entry exactly once: first and last index are equal.
        assertNull(last(sentToHeadUnit, Alert.class));
        String screen = Watch.screenText();
        assertTrue(screen, screen.contains("Oil change ("));
        assertEquals(screen.indexOf("Oil change ("), screen.lastIndexOf("Oil change ("));
    }

    private void carSends(int odometer) {
        // An OnVehicleData notification carrying only the odometer, delivered as if the car had
        // pushed it.
        OnVehicleData data = new OnVehicleData();
        data.setOdometer(odometer);
        headUnit.onOnVehicleData(data);
    }

    /** The simulator panel's DID read: the VIN by GetVehicleData, then one ReadDID per figure. */
    private String readVehicleByDid(String vin, String... didData) {
        // A one-element array lets the callback lambda store the result code, because a local
        // variable captured by a lambda must stay effectively final.
        final String[] result = new String[1];
        // Clearing first means every last(...) lookup below, and a null ReadDID for an unknown
        // VIN, concerns this read only.
        sentToHeadUnit.clear();
        headUnit.getTelemetryIndividualDID((telemetry, code) -> result[0] = code);
        GetVehicleDataResponse vinResponse = answer(new GetVehicleDataResponse(), last(sentToHeadUnit, GetVehicleData.class));
        vinResponse.setVin(vin);
        headUnit.onGetVehicleDataResponse(vinResponse);
        // Each string answers the ReadDID sent most recently, and that answer prompts the next
        // request. The strings must therefore follow the app's own request order; extra strings
        // would answer a request twice.
        for (String data : didData) {
            ReadDIDResponse response = answer(new ReadDIDResponse(), last(sentToHeadUnit, ReadDID.class));
            DIDResult didResult = new DIDResult();
            didResult.setData(data);
            response.setDidResult(Collections.singletonList(didResult));
            headUnit.onReadDIDResponse(response);
        }
        // 100 simulated ms let the callback deliver its result code before it is returned.
        AppHost.run(100);
        return result[0];
    }

    /**
     * Fixes the oil target at 10000 so the band depends only on (10000 − odometer) / 10000; for
     * example, 9500 gives 0.05.
     */
    private static String oilStatus(int odometer) {
        TelemetryBO telemetry = new TelemetryBO();
        telemetry.getReview().setNextOilChangeDistance(10000);
        TelemetryController.calculateReviewData(telemetry, odometer);
        return telemetry.getReview().getOilChangeStatus();
    }

    /**
     * The period is in months. An empty nextDate leaves the review judged by distance alone, and
     * nextDistance 0 leaves it judged by date alone, as the band tests use them.
     */
    private static TelemetryBO.Review carReview(int period, int nextDistance, int odometer, String nextDate) {
        TelemetryBO telemetry = new TelemetryBO();
        telemetry.getReview().setCarReviewPeriod(period);
        telemetry.getReview().setNextCarReviewDistance(nextDistance);
        telemetry.getReview().setNextCarReviewDate(nextDate);
        TelemetryController.calculateReviewData(telemetry, odometer);
        return telemetry.getReview();
    }

    /**
     * Returns a dd/MM/yyyy date relative to the current time. Day counts such as "15 of 180"
     * therefore hold on whatever day the tests run.
     */
    private static String inDays(int days) {
        return new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
                .format(new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(days)));
    }
}
