/*
 * Two ready-made device predicates keyed on the major device class carried in BluetoothDeviceDO.
 */
package br.org.mivofen.app.gearsync.manager.bluetooth;

import android.bluetooth.BluetoothClass;

import br.org.mivofen.app.gearsync.manager.bluetooth.dataobject.BluetoothDeviceDO;

public final class DefaultFilters {
    public static final IBluetoothDeviceFilter syncDeviceFilter = new IBluetoothDeviceFilter() {
        @Override
        public boolean doFilter(final BluetoothDeviceDO bluetoothDevice) {
            // Matches only an AUDIO_VIDEO device named sync, ignoring case and surrounding spaces:
            // " SYNC " passes and "Sync 3" fails. The name must be non-null.
            return bluetoothDevice.getType() == BluetoothClass.Device.Major.AUDIO_VIDEO &&
                    "sync".equalsIgnoreCase(bluetoothDevice.getName().trim());
        }
    };
    public static final IBluetoothDeviceFilter gearDeviceFilter = new IBluetoothDeviceFilter() {
        @Override
        public boolean doFilter(final BluetoothDeviceDO bluetoothDevice) {
            return bluetoothDevice.getType() == BluetoothClass.Device.Major.WEARABLE;
        }
    };

    private DefaultFilters() {
    }
}
