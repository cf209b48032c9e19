/*
 * Simulates the car for the tests in this package. bluetooth builds a Bluetooth device named SYNC
 * with the audio-video major class and broadcasts an ACL connect or disconnect for it. reportsGps
 * raises driver distraction at the head unit, checks that the app then asked exactly once for GPS,
 * and answers that request with the given coordinates. Every action ends with Watch.idle, so the
 * work the app queued has run before the caller asserts.
 */
package br.org.mivofen.app.gearsync.service.system;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.smartdevicelink.proxy.RPCRequest;
import com.smartdevicelink.proxy.rpc.GPSData;
import com.smartdevicelink.proxy.rpc.GetVehicleData;
import com.smartdevicelink.proxy.rpc.GetVehicleDataResponse;
import com.smartdevicelink.proxy.rpc.OnDriverDistraction;
import com.smartdevicelink.proxy.rpc.enums.DriverDistractionState;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;
import java.util.stream.Collectors;

import br.org.mivofen.app.gearsync.SyncHeadUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Plays the car: its SYNC Bluetooth link and the head unit's answers. */
final class Car {

    private Car() {
    }

    /** The phone's Bluetooth link to the SYNC head unit goes up or down. */
    private static void bluetooth(String action) {
        // BLUETOOTH_CONNECT is granted before the device is touched, because reading a device's
        // name needs it on newer platform levels.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice sync = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(sync).setName("SYNC");
        // BluetoothClass has no public constructor, so it is built by reflection from the major
        // class value.
        shadowOf(sync).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ClassParameter.from(int.class, BluetoothClass.Device.Major.AUDIO_VIDEO)));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, sync));
        Watch.idle();
    }

    static void disconnects() {
        bluetooth(BluetoothDevice.ACTION_ACL_DISCONNECTED);
    }

    static void connects() {
        bluetooth(BluetoothDevice.ACTION_ACL_CONNECTED);
    }

    /** The head unit reports driver distraction; the app asks for GPS, which the car answers. */
    static void reportsGps(double latitude, double longitude) {
        List<RPCRequest> sent = SyncHeadUnit.record();
        OnDriverDistraction distraction = new OnDriverDistraction();
        distraction.setState(DriverDistractionState.DD_ON);
        SyncHeadUnit.app().onOnDriverDistraction(distraction);
        // Only GetVehicleData requests that ask for GPS count, and exactly one must have been sent
        // since recording began.
        List<GetVehicleData> requests = SyncHeadUnit.ofType(sent, GetVehicleData.class).stream()
                .filter(request -> Boolean.TRUE.equals(request.getGps())).collect(Collectors.toList());
        assertEquals("the app asks the car for its GPS", 1, requests.size());

        GPSData gps = new GPSData();
        gps.setLatitudeDegrees(latitude);
        gps.setLongitudeDegrees(longitude);
        // The response is tied to that request through SyncHeadUnit.answer before the GPS data is
        // set and delivered to the app.
        GetVehicleDataResponse response = SyncHeadUnit.answer(new GetVehicleDataResponse(), requests.get(0));
        response.setGps(gps);
        SyncHeadUnit.app().onGetVehicleDataResponse(response);
        Watch.idle();
    }
}
