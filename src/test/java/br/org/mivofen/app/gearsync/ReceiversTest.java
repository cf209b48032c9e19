/*
 * Sends system broadcasts through the application Context and checks what the app's receivers do.
 * A locale change rewrites a calendar event, the Bluetooth adapter state drops and restarts the
 * car proxy, boot starts services, and the car's ACL connection is tracked. Before each test,
 * appIsRunning sets up the phone, grants calendar permissions, enables the adapter and runs 1000.
 * send runs AppHost 100 after every broadcast, before the asserts. StartedServices extends
 * AppHost.ServiceHost for ContextImpl and records each service start that names a component, in
 * call order.
 */
package br.org.mivofen.app.gearsync;

import android.Manifest;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CalendarContract;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import br.org.mivofen.app.gearsync.manager.preference.SharedPreferencesManager;
import br.org.mivofen.app.gearsync.service.system.ApplicationService;
import br.org.mivofen.app.gearsync.service.system.GearLaunchService;
import br.org.mivofen.app.gearsync.service.system.IFordSyncService;
import br.org.mivofen.app.gearsync.service.system.Watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 15: the app's receivers, reached by broadcasts sent through the Context as the system sends
 * them. The language-change test runs first (name order): the app registers its locale listeners
 * on the application it starts with, once per process.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@Config(shadows = {ReceiversTest.StartedServices.class, AppHost.PhoneBitmaps.class})
public class ReceiversTest {

    @Before
    public void appIsRunning() {
        AppHost.phone();
        // Both calendar permissions are granted because the locale test reads and rewrites an
        // event in the calendar provider.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        AppHost.run(1000);
    }

    @Test
    @Config(qualifiers = "pt-rBR")
    public void aLanguageChangeRewritesTheCarReviewEventInTheNewLanguage() {
        long inAMonth = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(30);
        // One all-day-length event is placed 30 days ahead with the Portuguese title. After
        // switching to en-rUS, the count of 1 shows the event was rewritten in place, not
        // duplicated.
        DataHost.insertEvent("[GearSync] Revisão do carro", inAMonth, inAMonth + TimeUnit.DAYS.toMillis(1), false);

        RuntimeEnvironment.setQualifiers("en-rUS");
        send(new Intent(Intent.ACTION_LOCALE_CHANGED));

        try (Cursor events = RuntimeEnvironment.getApplication().getContentResolver().query(
                CalendarContract.Events.CONTENT_URI,
                new String[]{CalendarContract.Events.TITLE, CalendarContract.Events.DESCRIPTION}, null, null, null)) {
            assertEquals(1, events.getCount());
            events.moveToFirst();
            assertEquals("[GearSync] Car service", events.getString(0));
            assertEquals("Car service reminder created by GearSync", events.getString(1));
        }
    }

    @Test
    public void bluetoothOffDisposesTheSyncProxyAndBluetoothOnStartsItAgain() {
        IFordSyncService sync = ApplicationService.getInstance().asFordSyncService();
        assertNotNull(sync.getSyncProxy());

        // STATE_OFF leaves the proxy null, and STATE_ON brings back one that reports connected.
        send(bluetooth(BluetoothAdapter.STATE_OFF));
        assertNull(sync.getSyncProxy());

        send(bluetooth(BluetoothAdapter.STATE_ON));
        assertTrue(sync.getSyncProxy().getIsConnected());

        // The system destroys the service, then creates it again, as it does a sticky service.
        Service service = (Service) ApplicationService.getInstance();
        // onDestroy is called directly, as the system would call it. After that, an OFF/ON pair
        // starts no proxy, and only after onCreate does ON give a connected proxy again.
        service.onDestroy();
        send(bluetooth(BluetoothAdapter.STATE_OFF));
        send(bluetooth(BluetoothAdapter.STATE_ON));
        assertNull("a destroyed service starts no proxy", sync.getSyncProxy());
        service.onCreate();
        send(bluetooth(BluetoothAdapter.STATE_ON));
        assertTrue(sync.getSyncProxy().getIsConnected());
    }

    @Test
    public void bootCompletedStartsTheProviderThenTheLauncherService() {
        // started is static and kept across tests, so it is emptied before the boot broadcast.
        StartedServices.started.clear();

        send(new Intent(Intent.ACTION_BOOT_COMPLETED));

        // The order is checked, not only membership: ApplicationService must be started before
        // GearLaunchService.
        assertEquals(Arrays.asList(ApplicationService.class.getName(), GearLaunchService.class.getName()),
                StartedServices.started);
        assertTrue(ApplicationService.getInstance().isStarted());
        assertTrue(GearLaunchService.getInstance().isStarted());
    }

    @Test
    public void syncDeviceConnectionIsTrackedAndItsDisconnectRemindsTheKidsOnTheWatch() {
        IFordSyncService sync = ApplicationService.getInstance().asFordSyncService();
        SharedPreferencesManager.getInstance().setFeatureEnabled(5, true, "ANDROID");
        // Setting -1 first means the later > 0 check can only pass if the disconnect stored a new
        // time.
        SharedPreferencesManager.getInstance().setLastCarOffDate(-1);

        // A watch, and a phone that calls itself SYNC, are not the car.
        send(acl(BluetoothDevice.ACTION_ACL_CONNECTED, "Gear S3", BluetoothClass.Device.Major.WEARABLE));
        // A PHONE-class device with the name in upper case is rejected, so the device class
        // matters, not only the name.
        send(acl(BluetoothDevice.ACTION_ACL_CONNECTED, "SYNC", BluetoothClass.Device.Major.PHONE));
        assertFalse(sync.isSyncConnected());
        // Surrounding spaces and lower case are accepted on an AUDIO_VIDEO device, so the name
        // match trims and ignores case.
        send(acl(BluetoothDevice.ACTION_ACL_CONNECTED, " sync ", BluetoothClass.Device.Major.AUDIO_VIDEO));
        assertTrue(sync.isSyncConnected());

        send(acl(BluetoothDevice.ACTION_ACL_DISCONNECTED, " sync ", BluetoothClass.Device.Major.AUDIO_VIDEO));

        assertFalse(sync.isSyncConnected());
        assertTrue(SharedPreferencesManager.getInstance().getLastCarOffDate() > 0);
        // The screen text is also the failure message, so a miss shows what the watch displayed.
        assertTrue(Watch.screenText(), Watch.screenText().contains("Kids reminder (VIBRATION)"));
    }

    private static Intent bluetooth(int state) {
        return new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state);
    }

    private static Intent acl(String action, String name, int majorClass) {
        // The device extra carries only a name and a major class, the two things these tests vary.
        return new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, DataHost.device(name, majorClass));
    }

    private static void send(Intent broadcast) {
        RuntimeEnvironment.getApplication().sendBroadcast(broadcast);
        AppHost.run(100);
    }

    /** The system's part as in AppHost, also noting which services are started, in order. */
    @Implements(className = "android.app.ContextImpl")
    public static class StartedServices extends AppHost.ServiceHost {
        /**
         * A CopyOnWriteArrayList, so adds made on other threads while a test reads the list do not
         * throw.
         */
        static final List<String> started = new CopyOnWriteArrayList<>();

        @Implementation
        @Override
        protected ComponentName startService(Intent intent) {
            // Intents without a component are not recorded but are still passed on to super.
            if (intent.getComponent() != null) {
                started.add(intent.getComponent().getClassName());
            }
            return super.startService(intent);
        }
    }
}
