/*
 * Four callbacks, one for each adapter power state the receiver recognises.
 */
package br.org.mivofen.app.gearsync.manager.bluetooth;

public interface OnBluetoothStateChangedListener {
    void onBluetoothTurningOn();
    void onBluetoothOn();

    void onBluetoothTurningOff();
    void onBluetoothOff();
}
