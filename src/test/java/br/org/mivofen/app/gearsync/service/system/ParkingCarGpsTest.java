package br.org.mivofen.app.gearsync.service.system;

import android.bluetooth.BluetoothAdapter;
import android.location.LocationManager;

import com.google.gson.JsonObject;
import com.samsung.android.sdk.accessory.SAPeerAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import br.org.mivofen.app.gearsync.AppHost;
import br.org.mivofen.app.gearsync.activity.TutorialActivity;
import br.org.mivofen.app.gearsync.service.facade.IAndroidServiceFacade;
import br.org.mivofen.app.gearsync.service.facade.impl.ServiceFacadeFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Parking (job 5) with the car's GPS: the last position the head unit reported is saved when the
 * car disconnects, rather than the phone's; the linked watch app is shown the parking screen 5 s
 * later, and the car connecting again resets it on both sides. One method: the app keeps the
 * first activity for the whole JVM.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Watch.Socket.class, Watch.Agent.class, AppHost.PhoneBitmaps.class}, instrumentedPackages = Watch.SDK)
public class ParkingCarGpsTest {

    @Test
    public void carGpsIsSavedAndShownToTheLinkedWatchThenResetWhenTheCarReturns() {
        AppHost.phone();
        LocationManager phone = ParkingTest.phoneLocationOn();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Robolectric.buildActivity(TutorialActivity.class).setup();
        AppHost.run(3000);
        Watch.answerLookups(new SAPeerAgent(), 0);
        Watch.connect();
        Car.reportsGps(-22.9068, -43.1729);

        Car.disconnects();
        shadowOf(phone).simulateLocation(ParkingTest.location(-23.5614, -46.6559));
        Watch.idle();

        assertEquals(-22.9068, android().retrieveParkingLocation().getGpsData().getLatitude(), 1e-9);
        AppHost.run(4900);
        assertTrue(screens(6).isEmpty());
        AppHost.run(100);
        List<JsonObject> shown = screens(6);
        assertEquals(1, shown.size());
        JsonObject gps = shown.get(0).getAsJsonObject("data").getAsJsonObject("gpsData");
        assertEquals(-43.1729, gps.get("longitude").getAsDouble(), 1e-9);
        assertEquals("SYNC", gps.get("source").getAsString());

        Car.connects();

        assertNull(android().retrieveParkingLocation());
        assertEquals(1, screens(13).size());
    }

    /** The parking-context messages the watch received with this action. */
    private static List<JsonObject> screens(int action) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject message : Watch.received()) {
            if (message.get("context").getAsInt() == 2 && message.get("action").getAsInt() == action) {
                found.add(message);
            }
        }
        return found;
    }

    private static IAndroidServiceFacade android() {
        return ServiceFacadeFactory.getInstance().getAndroidServiceFacade();
    }
}
