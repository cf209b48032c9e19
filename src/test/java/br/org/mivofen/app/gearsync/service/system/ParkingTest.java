/*
 * Runs the whole parking flow with the phone's location in one test. The app starts with location
 * and Bluetooth on and the watch reports the Gear app. The car disconnects, and a simulated phone
 * fix is saved as the parking location. After 5 s of queued time the app looks the watch up again
 * and connects to the found peer. On the watch's request it then sends the saved position with
 * source ANDROID_REQUESTED. The two static helpers are also used by the car-GPS parking test in
 * this package.
 */
package br.org.mivofen.app.gearsync.service.system;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.gson.JsonObject;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.SASocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;

import br.org.mivofen.app.gearsync.AppHost;
import br.org.mivofen.app.gearsync.activity.TutorialActivity;
import br.org.mivofen.app.gearsync.model.ParkingLocationBO;
import br.org.mivofen.app.gearsync.service.facade.impl.ServiceFacadeFactory;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Parking (job 5) with the phone's location: the car disconnects, the phone's position is saved,
 * and once the watch says the Gear app is installed, the app is opened on the parking screen 5 s
 * later. One method: the app keeps the first activity and location client for the whole JVM.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Watch.Socket.class, Watch.Agent.class, AppHost.PhoneBitmaps.class}, instrumentedPackages = Watch.SDK)
public class ParkingTest {

    @Test
    public void carDisconnectSavesThePhoneLocationAndOpensTheGearAppOnTheParkingScreen() {
        AppHost.phone();
        LocationManager phone = phoneLocationOn();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Robolectric.buildActivity(TutorialActivity.class).setup();
        AppHost.run(3000);
        SAPeerAgent gearApp = new SAPeerAgent();
        // Answers the lookup left pending by startup, so the app knows the Gear app is installed.
        Watch.answerLookups(gearApp, 0);

        Car.disconnects();
        // The fix is simulated after the disconnect, so it is the position that gets saved.
        shadowOf(phone).simulateLocation(location(-23.5614, -46.6559));
        Watch.idle();

        ParkingLocationBO saved = ServiceFacadeFactory.getInstance().getAndroidServiceFacade().retrieveParkingLocation();
        assertEquals(-23.5614, saved.getGpsData().getLatitude(), 1e-9);
        assertEquals(-46.6559, saved.getGpsData().getLongitude(), 1e-9);
        Watch.answerLookups(gearApp, 0);
        // At 4.9 s no lookup is pending yet. The extra 100 ms reaches the 5 s mark, whose lookup
        // is answered, and the peer must get exactly one connection request.
        AppHost.run(4900);
        assertEquals("not opened before 5 s", 0, Watch.pendingLookups());
        AppHost.run(100);
        Watch.answerLookups(gearApp, 0);
        assertEquals(Collections.singletonList(gearApp), Watch.connectionRequests());

        SASocket watch = Watch.connect();
        // Once connected, the watch's message with context 0 and action 7 must get exactly one
        // reply, with context 2 and action 6, carrying the saved coordinates.
        Watch.send(watch, "{\"context\":0,\"action\":7}");
        List<JsonObject> replies = Watch.received();
        assertEquals(1, replies.size());
        JsonObject screen = replies.get(0);
        assertEquals(2, screen.get("context").getAsInt());
        assertEquals(6, screen.get("action").getAsInt());
        JsonObject shown = screen.getAsJsonObject("data").getAsJsonObject("gpsData");
        assertEquals(-23.5614, shown.get("latitude").getAsDouble(), 1e-9);
        assertEquals("ANDROID_REQUESTED", shown.get("source").getAsString());
    }

    /** The phone's location is on in high accuracy mode, and the user allowed the app to use it. */
    static LocationManager phoneLocationOn() {
        Application app = RuntimeEnvironment.getApplication();
        // Grants both location permissions and turns on location and the network provider. It then
        // checks that the secure setting reads high accuracy; the getInt default of 0 fails that
        // check if the mode was never set.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager phone = app.getSystemService(LocationManager.class);
        shadowOf(phone).setLocationEnabled(true);
        shadowOf(phone).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        assertEquals(Settings.Secure.LOCATION_MODE_HIGH_ACCURACY,
                Settings.Secure.getInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, 0));
        return phone;
    }

    static Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Each fix carries a 5 m accuracy and the current time as its timestamp.
        location.setAccuracy(5f);
        location.setTime(System.currentTimeMillis());
        return location;
    }
}
