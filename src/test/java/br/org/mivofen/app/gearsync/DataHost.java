package br.org.mivofen.app.gearsync;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.os.Looper;
import android.provider.CalendarContract;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's parts for the data-job tests; the head unit is SyncHeadUnit's, the watch
 * service.system.Watch's.
 */
final class DataHost {

    private DataHost() {
    }

    /** A paired device as the phone's Bluetooth reports it: a name and a major device class. */
    static BluetoothDevice device(String name, int majorClass) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:" + (10 + majorClass % 90));
        shadowOf(device).setName(name);
        shadowOf(device).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ReflectionHelpers.ClassParameter.from(int.class, majorClass)));
        return device;
    }

    /** Another calendar app writes straight to the provider. */
    static void insertEvent(String title, long start, long end, boolean allDay) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, 1);
        values.put(CalendarContract.Events.TITLE, title);
        values.put(CalendarContract.Events.DTSTART, start);
        values.put(CalendarContract.Events.DTEND, end);
        values.put(CalendarContract.Events.ALL_DAY, allDay ? 1 : 0);
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        RuntimeEnvironment.getApplication().getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
    }

    /** Runs the main looper until done (bounded), while the app's own threads work. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
