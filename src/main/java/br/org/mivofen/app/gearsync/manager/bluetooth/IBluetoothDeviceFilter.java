/*
 * Predicate over a BluetoothDeviceDO; returning true means the device is accepted.
 */
package br.org.mivofen.app.gearsync.manager.bluetooth;

import br.org.mivofen.app.gearsync.manager.bluetooth.dataobject.BluetoothDeviceDO;

public interface IBluetoothDeviceFilter {
    boolean doFilter(final BluetoothDeviceDO bluetoothDevice);
}
