/*
 * Turns system Bluetooth broadcasts into app callbacks. Adapter state changes fan out to a list of
 * OnBluetoothStateChangedListener objects. ACL connect and disconnect events are wrapped in a
 * BluetoothDeviceDO holding the name and major device class, then passed to a single
 * OnBluetoothDeviceConnectionListener. Both listener holders are static, so every receiver
 * instance shares them, and a registration made through one instance is seen by all. If no
 * connection listener has been set when an event arrives, that event is dropped.
 */
package br.org.mivofen.app.gearsync.manager.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.org.mivofen.app.gearsync.manager.bluetooth.dataobject.BluetoothDeviceDO;
import br.org.mivofen.app.gearsync.util.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class BluetoothBroadcastReceiver extends BroadcastReceiver {

    /**
     * The list is static and synchronized, so adds and removes from different threads do not
     * corrupt it; its order is the order in which listeners are notified.
     */
    private static final List<OnBluetoothStateChangedListener> mOnBluetoothStateChangedListeners = Collections.synchronizedList(new ArrayList<OnBluetoothStateChangedListener>());
    /**
     * Only one connection listener is kept; a new non-null one replaces the previous one.
     */
    private static OnBluetoothDeviceConnectionListener mOnBluetoothDeviceConnectionListener;

    public void addOnBluetoothStateChangedListener(final OnBluetoothStateChangedListener listener) {
        if (listener != null) {
            // Removing first keeps each listener in the list at most once and moves a re-added
            // listener to the end of the notification order.
            mOnBluetoothStateChangedListeners.remove(listener);
            mOnBluetoothStateChangedListeners.add(listener);

            LogUtils.log("Listener " + OnBluetoothStateChangedListener.class.getSimpleName() + " has been registered: " + listener.getClass());
        }
    }

    public void removeOnBluetoothStateChangedListener(final OnBluetoothStateChangedListener listener) {
        mOnBluetoothStateChangedListeners.remove(listener);
    }

    /**
     * Synchronized on the class, so concurrent setters do not interleave; a null argument leaves
     * the current listener in place rather than clearing it.
     */
    public synchronized static void setOnBluetoothDeviceConnectionListener(final OnBluetoothDeviceConnectionListener listener) {
        if (listener == null) {
            LogUtils.log("Method setOnBluetoothDeviceConnectionListener called with null argument. Ignored.");
        } else {
            mOnBluetoothDeviceConnectionListener = listener;

            LogUtils.log("Listener " + OnBluetoothDeviceConnectionListener.class.getSimpleName() + " has been set: " + listener.getClass());
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();

        LogUtils.log(action);

        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            // Integer.MIN_VALUE is the fallback when the extra is missing; it matches no case and
            // falls to the default branch, which only logs.
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);

            switch (state) {
                case BluetoothAdapter.STATE_TURNING_ON:
                    LogUtils.log("Turning Bluetooth on");

                    notifyBluetoothTurningOn();
                    break;
                case BluetoothAdapter.STATE_ON:
                    LogUtils.log("Bluetooth on");

                    notifyBluetoothOn();
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                    LogUtils.log("Turning Bluetooth off");

                    notifyBluetoothTurningOff();
                    break;
                case BluetoothAdapter.STATE_OFF:
                    LogUtils.log("Bluetooth off");

                    notifyBluetoothOff();
                    break;
                default:
                    LogUtils.log("Unknown state: " + state);
                    break;
            }
        } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
        } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            final BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            if (bluetoothDevice.getBondState() != BluetoothDevice.BOND_BONDED && bluetoothDevice.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.WEARABLE) {
            }
        } else {
            // Every other action is treated as a device event carrying EXTRA_DEVICE; only ACL
            // connected and ACL disconnected lead to a callback, and any other action is ignored
            // after the type lookup.
            final BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            final int type = getDeviceType(bluetoothDevice);

            if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {

                LogUtils.log("Device connected: " + bluetoothDevice.getName() + ", Type: " + type);

                // The event object is a fresh snapshot of the name and major class; the platform
                // BluetoothDevice itself is not passed on.
                notifyBluetoothDeviceConnected(new BluetoothDeviceDO(bluetoothDevice.getName(), type));
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {

                LogUtils.log("Device disconnected: " + bluetoothDevice.getName() + ", Type: " + type);

                notifyBluetoothDeviceDisconnected(new BluetoothDeviceDO(bluetoothDevice.getName(), type));
            }
        }
    }

    private int getDeviceType(final BluetoothDevice bluetoothDevice) {
        // Returns the major device class, for example BluetoothClass.Device.Major.WEARABLE, or -1
        // when the device reports no class, so a filter comparing against a major class never
        // matches an unclassified device.
        return bluetoothDevice.getBluetoothClass() != null ? bluetoothDevice.getBluetoothClass().getMajorDeviceClass() : -1;
    }

    /**
     * The four state notifiers share one pattern: each calls the matching method on every listener
     * in registration order, on the thread running onReceive.
     */
    private void notifyBluetoothTurningOn() {
        if (mOnBluetoothStateChangedListeners != null) {
            for (OnBluetoothStateChangedListener onBluetoothStateChangedListener : mOnBluetoothStateChangedListeners) {
                onBluetoothStateChangedListener.onBluetoothTurningOn();
            }
        }
    }

    private void notifyBluetoothOn() {
        if (mOnBluetoothStateChangedListeners != null) {
            for (OnBluetoothStateChangedListener onBluetoothStateChangedListener : mOnBluetoothStateChangedListeners) {
                onBluetoothStateChangedListener.onBluetoothOn();
            }
        }
    }

    private void notifyBluetoothTurningOff() {
        if (mOnBluetoothStateChangedListeners != null) {
            for (OnBluetoothStateChangedListener onBluetoothStateChangedListener : mOnBluetoothStateChangedListeners) {
                onBluetoothStateChangedListener.onBluetoothTurningOff();
            }
        }
    }

    private void notifyBluetoothOff() {
        if (mOnBluetoothStateChangedListeners != null) {
            for (OnBluetoothStateChangedListener onBluetoothStateChangedListener : mOnBluetoothStateChangedListeners) {
                onBluetoothStateChangedListener.onBluetoothOff();
            }
        }
    }

    private static void notifyBluetoothDeviceConnected(final BluetoothDeviceDO bluetoothDevice) {
        // With no connection listener set, connect and disconnect events are dropped without
        // logging.
        if (mOnBluetoothDeviceConnectionListener != null) {
            mOnBluetoothDeviceConnectionListener.onDeviceConnected(bluetoothDevice);
        }
    }

    private static void notifyBluetoothDeviceDisconnected(final BluetoothDeviceDO bluetoothDevice) {
        if (mOnBluetoothDeviceConnectionListener != null) {
            mOnBluetoothDeviceConnectionListener.onDeviceDisconnected(bluetoothDevice);
        }
    }
}
