package br.org.mivofen.app.gearsync.manager.bluetooth;

/**
 * No-op adapter, so subclasses override only the callbacks they need.
 */
public class BaseOnBluetoothStateChangedListener implements OnBluetoothStateChangedListener {
    @Override
    public void onBluetoothTurningOn() {
    }

    @Override
    public void onBluetoothOn() {
    }

    @Override
    public void onBluetoothTurningOff() {
    }

    @Override
    public void onBluetoothOff() {
    }
}
