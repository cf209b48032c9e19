package br.org.mivofen.app.gearsync.manager.bluetooth.dataobject;

/**
 * Name and major device class of a Bluetooth device, as taken from a connection broadcast. The
 * type is -1 when the device reports no class.
 */
public class BluetoothDeviceDO {

    private final String name;
    private final int type;

    public BluetoothDeviceDO(String name, int type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }
}
