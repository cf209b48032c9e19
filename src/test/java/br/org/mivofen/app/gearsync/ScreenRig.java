package br.org.mivofen.app.gearsync;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import br.org.mivofen.app.gearsync.activity.TutorialActivity;
import br.org.mivofen.app.gearsync.manager.preference.SharedPreferencesManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared moves of the phone-screen tests: start the tutorial screen and tap on it; the watch is
 * service.system.Watch's, the head unit SyncHeadUnit's. The app's singletons outlive a test
 * method, so every start sets the stored flags it relies on.
 */
final class ScreenRig {

    private ScreenRig() {
    }

    /** Bluetooth on: the head unit link and the watch lookup need it. */
    static void bluetoothOn() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** Starts the tutorial screen as a first use or a later start and runs past the splash. */
    static ActivityController<TutorialActivity> start(boolean firstUse) {
        SharedPreferencesManager.getInstance().setFirstUse(firstUse);
        SharedPreferencesManager.getInstance().setWasS3DeviceRebootAlerted(false);
        ActivityController<TutorialActivity> controller =
                Robolectric.buildActivity(TutorialActivity.class).setup();
        AppHost.run(3000);
        return controller;
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
