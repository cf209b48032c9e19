/*
 * Callbacks for ACL connect and disconnect; the manager calls an event method only after onFilter
 * has returned true for that device.
 */
package br.org.mivofen.app.gearsync.manager.bluetooth;

import br.org.mivofen.app.gearsync.manager.bluetooth.dataobject.BluetoothDeviceDO;

public interface OnBluetoothDeviceConnectionListener {
    boolean onFilter(final BluetoothDeviceDO bluetoothDevice);

    void onDeviceConnected(final BluetoothDeviceDO bluetoothDevice);

    void onDeviceDisconnected(final BluetoothDeviceDO bluetoothDevice);
}
