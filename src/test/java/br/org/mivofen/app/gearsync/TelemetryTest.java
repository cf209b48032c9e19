package br.org.mivofen.app.gearsync;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.samsung.android.sdk.accessory.SASocket;
import com.smartdevicelink.proxy.RPCRequest;
import com.smartdevicelink.proxy.rpc.Alert;
import com.smartdevicelink.proxy.rpc.GetVehicleData;
import com.smartdevicelink.proxy.rpc.GetVehicleDataResponse;
import com.smartdevicelink.proxy.rpc.enums.HMILevel;
import com.smartdevicelink.proxy.rpc.enums.Result;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.List;

import br.org.mivofen.app.gearsync.manager.preference.SharedPreferencesManager;
import br.org.mivofen.app.gearsync.model.TelemetryBO;
import br.org.mivofen.app.gearsync.service.system.Watch;

import static br.org.mivofen.app.gearsync.DataHost.waitFor;
import static br.org.mivofen.app.gearsync.SyncHeadUnit.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 12 / issue 9: the watch asks for telemetry (context 6, action 17) and gets the summary, from
 * the car while the head unit is linked and from the saved data once it is not; a low oil-change
 * margin alerts the head unit and, silently, the watch. One test: the watch link lives in the
 * app's singletons, which the methods of a class share.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Watch.Socket.class, AppHost.PhoneBitmaps.class}, instrumentedPackages = Watch.SDK)
public class TelemetryTest {

    /** The watch asks for telemetry: context 6, action 17. The app handles it on a thread of its own. */
    private static final byte[] ASK_TELEMETRY = "{\"context\":6,\"action\":17}".getBytes(StandardCharsets.UTF_8);

    private List<RPCRequest> sentToHeadUnit;
    private SASocket watch;

    @Before
    public void carAndWatchAreLinked() {
        AppHost.phone();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Schedule feature off: its first-status alert would otherwise hold the head unit's queue.
        SharedPreferencesManager.getInstance().setFeatureEnabled(3, false, "ANDROID");
        AppHost.run(1000);
        sentToHeadUnit = SyncHeadUnit.record();
        SyncHeadUnit.showsApp(HMILevel.HMI_BACKGROUND, true);
        watch = Watch.connect();
    }

    @Test
    public void watchGetsTheCarsTelemetryOrTheSavedOneWithoutTheCar() throws Exception {
        TelemetryBO saved = new TelemetryBO();
        saved.getReview().setNextOilChangeDistance(10000);
        SharedPreferencesManager.getInstance().saveTelemetry(saved);

        sentToHeadUnit.clear();
        watch.onReceive(104, ASK_TELEMETRY);
        waitFor(() -> last(sentToHeadUnit, GetVehicleData.class) != null);
        GetVehicleDataResponse response =
                SyncHeadUnit.answer(new GetVehicleDataResponse(), last(sentToHeadUnit, GetVehicleData.class));
        response.setOdometer(9990);
        response.setFuelLevel(0.456);
        SyncHeadUnit.app().onGetVehicleDataResponse(response);
        AppHost.run(3500);

        assertEquals("success", Watch.message(6, 17).get("status").getAsString());
        JsonObject summary = Watch.reply(6, 17);
        assertEquals("9,990", summary.getAsJsonObject("generalData").get("odometer").getAsString());
        assertEquals(45, summary.getAsJsonObject("generalData").getAsJsonObject("fuel").get("level").getAsInt());
        assertEquals("LOW", summary.getAsJsonObject("generalData").getAsJsonObject("fuel").get("state").getAsString());
        assertEquals("STATUS_LOW", summary.getAsJsonObject("review").get("oilChangeStatus").getAsString());
        Alert carService = last(sentToHeadUnit, Alert.class);
        assertEquals("10,000 km", carService.getAlertText1());
        assertEquals("Oil change due", carService.getAlertText2());
        assertTrue(Watch.screenText(), Watch.screenText().contains("Oil change (SILENCE)"));

        // The car refuses the next request: the watch gets the saved figures, and why.
        Watch.received();
        sentToHeadUnit.clear();
        watch.onReceive(104, ASK_TELEMETRY);
        waitFor(() -> last(sentToHeadUnit, GetVehicleData.class) != null);
        SyncHeadUnit.app().onGetVehicleDataResponse(SyncHeadUnit.answer(new GetVehicleDataResponse(),
                last(sentToHeadUnit, GetVehicleData.class), Result.DISALLOWED));
        waitFor(() -> !Watch.messages().isEmpty());
        assertEquals("error", Watch.message(6, 17).get("status").getAsString());
        assertEquals("DISALLOWED", Watch.message(6, 17).get("errorMessage").getAsString());
        assertEquals("9,990", Watch.reply(6, 17).getAsJsonObject("generalData").get("odometer").getAsString());

        // Bluetooth off disposes the SYNC proxy: the saved telemetry answers at once.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        AppHost.run(100);
        Watch.received(); // the watch takes what it got so far
        watch.onReceive(104, ASK_TELEMETRY);
        waitFor(() -> !Watch.messages().isEmpty());

        assertEquals("9,990", Watch.reply(6, 17).getAsJsonObject("generalData").get("odometer").getAsString());
        assertEquals("success", Watch.message(6, 17).get("status").getAsString());
    }
}
