/*
 * No-op adapter for OnBluetoothDeviceConnectionListener: it accepts every device in onFilter and
 * ignores both events, so subclasses override only the callbacks they need.
 */
package br.org.mivofen.app.gearsync.manager.bluetooth;

import br.org.mivofen.app.gearsync.manager.bluetooth.dataobject.BluetoothDeviceDO;

public class BaseOnBluetoothDeviceConnectionListener implements OnBluetoothDeviceConnectionListener {
    @Override
    public boolean onFilter(BluetoothDeviceDO bluetoothDevice) {
        return true;
    }

    @Override
    public void onDeviceConnected(BluetoothDeviceDO bluetoothDevice) {
    }

    @Override
    public void onDeviceDisconnected(BluetoothDeviceDO bluetoothDevice) {
    }
}
