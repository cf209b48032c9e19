package br.org.mivofen.app.gearsync;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.smartdevicelink.proxy.RPCRequest;
import com.smartdevicelink.proxy.rpc.ScrollableMessage;
import com.smartdevicelink.proxy.rpc.enums.HMILevel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.List;
import java.util.Locale;

import br.org.mivofen.app.gearsync.manager.calendar.CalendarEventManager;
import br.org.mivofen.app.gearsync.manager.location.WeatherManager;
import br.org.mivofen.app.gearsync.model.CalendarEventBO;
import standin.weather.WeatherServer;

import static br.org.mivofen.app.gearsync.DataHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 13 / issue 5: the weather for the phone's place, in the phone's language, is the first
 * entry of the schedule; a language change fetches it again in the new language, whatever digits
 * the phone writes and the service sends. One test: the
 * location client lives in the app's singletons, which the methods of a class share.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "pt-rBR")
public class WeatherTest {

    private final Locale phoneLocale = Locale.getDefault();

    @Before
    public void phoneWithLocationAndWeatherService() {
        WeatherServer.start();
        AppHost.phone();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR);
        // Location on, by GPS and network: the high-accuracy mode the app asks for.
        ShadowLocationManager location = shadowOf(phoneLocation());
        location.setLocationEnabled(true);
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        AppHost.run(1000);
    }

    @After
    public void stopWeatherService() {
        WeatherServer.stop();
        Locale.setDefault(phoneLocale);
    }

    @Test
    public void weatherForThePhonesPlaceLeadsTheScheduleAndFollowsTheLanguage() throws Exception {
        CalendarEventManager.getInstance().addAllDayEvent("Dentist", System.currentTimeMillis());
        // The car connects: the app asks Play services for the phone's place, then the weather.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, DataHost.device("SYNC", BluetoothClass.Device.Major.AUDIO_VIDEO)));
        AppHost.run(100);
        CalendarEventBO weather = weatherInLisbon();

        assertEquals("Aguaceiros", weather.getTitle());
        assertEquals("18°C", weather.getStartDateToDisplay());

        List<RPCRequest> sentToHeadUnit = SyncHeadUnit.record();
        SyncHeadUnit.showsApp(HMILevel.HMI_FULL, true);
        AppHost.run(3500);

        String[] entries = SyncHeadUnit.last(sentToHeadUnit, ScrollableMessage.class).getScrollableMessageBody().split("\n\n");
        assertEquals("18°C Aguaceiros", entries[1]);
        assertEquals("Dentist", entries[2]);

        // French has no text of its own at the service: English text, still in Celsius.
        RuntimeEnvironment.setQualifiers("fr-rFR");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        AppHost.run(100);
        weather = weatherInLisbon();

        assertEquals("Showers", weather.getTitle());
        assertEquals("18°C", weather.getStartDateToDisplay());

        // An Arabic phone, whose digits are not Latin ones, in Madrid, where the service gives a
        // temperature with a decimal part: English text, in Celsius.
        Locale.setDefault(new Locale("ar"));
        RuntimeEnvironment.setQualifiers("ar");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        AppHost.run(100);
        weather = weatherAt(40.42, -3.70);

        assertEquals("Mostly cloudy", weather.getTitle());
        assertEquals("15°C", weather.getStartDateToDisplay());
    }

    private static LocationManager phoneLocation() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    private static CalendarEventBO weatherInLisbon() throws InterruptedException {
        return weatherAt(38.72, -9.14);
    }

    /** The phone finds itself there; the weather then comes from the service on its own thread. */
    private static CalendarEventBO weatherAt(double latitude, double longitude) throws InterruptedException {
        CalendarEventBO before = WeatherManager.getInstance().getCurrentWeather();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(phoneLocation()).simulateLocation(location);
        waitFor(() -> WeatherManager.getInstance().getCurrentWeather() != before);
        return WeatherManager.getInstance().getCurrentWeather();
    }
}
