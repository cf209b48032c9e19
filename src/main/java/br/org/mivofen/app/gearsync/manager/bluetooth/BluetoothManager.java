/*
 * Static facade over one shared BluetoothBroadcastReceiver. State listeners are stored inside the
 * receiver, while connection listeners are kept here. The static initializer installs a relay as
 * the receiver's single connection listener. The relay forwards each event to every registered
 * listener whose onFilter accepts the device. Events only flow after registerBluetoothReceiver has
 * registered the receiver with the application context.
 */
package br.org.mivofen.app.gearsync.manager.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.IntentFilter;

import br.org.mivofen.app.gearsync.FordApplication;
import br.org.mivofen.app.gearsync.manager.bluetooth.dataobject.BluetoothDeviceDO;
import br.org.mivofen.app.gearsync.util.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BluetoothManager {
    private static final BluetoothBroadcastReceiver mBluetoothBroadcastReceiver = new BluetoothBroadcastReceiver();
    private static final List<OnBluetoothDeviceConnectionListener> mOnBluetoothDeviceConnectionListeners = Collections.synchronizedList(new ArrayList<OnBluetoothDeviceConnectionListener>());

    private BluetoothManager() {
    }

    static {
        // Runs on first use of the class, so the relay is in place before any listener is added
        // here; it replaces any connection listener set directly on the receiver.
        BluetoothBroadcastReceiver.setOnBluetoothDeviceConnectionListener(new BaseOnBluetoothDeviceConnectionListener() {
            // Both relay methods synchronize on the relay object, so connect and disconnect
            // dispatches never overlap.
            @Override
            public synchronized void onDeviceConnected(final BluetoothDeviceDO bluetoothDevice) {
                BluetoothManager.notifyBluetoothDeviceConnected(bluetoothDevice);
            }

            @Override
            public synchronized void onDeviceDisconnected(final BluetoothDeviceDO bluetoothDevice) {
                BluetoothManager.notifyBluetoothDeviceDisconnected(bluetoothDevice);
            }
        });
    }

    public static synchronized void addOnBluetoothStateChangedListener(final OnBluetoothStateChangedListener listener) {
        mBluetoothBroadcastReceiver.addOnBluetoothStateChangedListener(listener);
    }

    public static synchronized void addOnBluetoothDeviceConnectionListener(final OnBluetoothDeviceConnectionListener listener) {
        if (listener != null) {
            // Remove-then-add keeps one entry per listener and moves a re-registered listener to
            // the end of the dispatch order.
            mOnBluetoothDeviceConnectionListeners.remove(listener);
            mOnBluetoothDeviceConnectionListeners.add(listener);

            LogUtils.log("Listener " + OnBluetoothDeviceConnectionListener.class.getSimpleName() + " has been registered: " + listener.getClass());
        }
    }

    public static synchronized void removeOnBluetoothDeviceConnectionListener(final OnBluetoothDeviceConnectionListener listener) {
        mOnBluetoothDeviceConnectionListeners.remove(listener);
    }

    public static synchronized void removeOnBluetoothStateChangedListener(final OnBluetoothStateChangedListener listener) {
        mBluetoothBroadcastReceiver.removeOnBluetoothStateChangedListener(listener);
    }

    public static void registerBluetoothReceiver() {
        final IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);

        // The receiver is registered on the application context, so it is not tied to any single
        // activity; the three actions match the branches of onReceive that raise callbacks.
        FordApplication.getInstance().getApplicationContext().registerReceiver(mBluetoothBroadcastReceiver, intentFilter);
    }

    public static boolean isBluetoothEnabled() {
        // getDefaultAdapter returns null on a device without Bluetooth, so this method and
        // toggleBluetooth assume Bluetooth hardware is present.
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        return bluetoothAdapter.isEnabled();
    }

    public static boolean toggleBluetooth() {
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        final boolean isEnabled = bluetoothAdapter.isEnabled();

        // Returns whether the enable or disable request was accepted, not the new state. Once the
        // receiver is registered, the change is reported later through the state listeners as a
        // turning callback followed by on or off.
        return isEnabled ? bluetoothAdapter.disable() : bluetoothAdapter.enable();
    }

    /**
     * Each dispatch runs over a copy of the list, so a listener may add or remove listeners, or
     * another thread may, while it runs.
     */
    private static void notifyBluetoothDeviceConnected(final BluetoothDeviceDO bluetoothDevice) {
        if (mOnBluetoothDeviceConnectionListeners != null) {
            for (OnBluetoothDeviceConnectionListener onBluetoothDeviceConnectionListener : new ArrayList<>(mOnBluetoothDeviceConnectionListeners)) {
                // A listener sees an event only if its own onFilter returns true;
                // BaseOnBluetoothDeviceConnectionListener returns true for every device.
                if (onBluetoothDeviceConnectionListener.onFilter(bluetoothDevice)) {
                    onBluetoothDeviceConnectionListener.onDeviceConnected(bluetoothDevice);
                }
            }
        }
    }

    private static void notifyBluetoothDeviceDisconnected(final BluetoothDeviceDO bluetoothDevice) {
        if (mOnBluetoothDeviceConnectionListeners != null) {
            for (OnBluetoothDeviceConnectionListener onBluetoothDeviceConnectionListener : new ArrayList<>(mOnBluetoothDeviceConnectionListeners)) {
                if (onBluetoothDeviceConnectionListener.onFilter(bluetoothDevice)) {
                    onBluetoothDeviceConnectionListener.onDeviceDisconnected(bluetoothDevice);
                }
            }
        }
    }
}
