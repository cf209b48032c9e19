/*
 * Reacts to the Sync head unit's Bluetooth link, matched through DefaultFilters.syncDeviceFilter.
 * Connecting cancels any pending delayed Gear check and clears its stored flag. Disconnecting
 * clears the HMI level and stops the last-trip updater. If the stored flag is still set, it also
 * schedules the delayed check with TelemetryController.GEAR_NOTIFICATION_DELAY.
 */
package br.org.mivofen.app.gearsync.service.handler.impl;

import br.org.mivofen.app.gearsync.manager.bluetooth.BaseOnBluetoothDeviceConnectionListener;
import br.org.mivofen.app.gearsync.manager.bluetooth.DefaultFilters;
import br.org.mivofen.app.gearsync.manager.bluetooth.dataobject.BluetoothDeviceDO;
import br.org.mivofen.app.gearsync.manager.preference.SharedPreferencesManager;

/**
 * <p>
 * A Bluetooth device connection listener for telemetry events.
 * </p>
 */
class SyncDeviceConnectionListener extends BaseOnBluetoothDeviceConnectionListener {

    final TelemetryController controller;

    SyncDeviceConnectionListener(TelemetryController controller) {
        super();
        this.controller = controller;
    }

    @Override
    public boolean onFilter(BluetoothDeviceDO bluetoothDeviceDO) {
        return DefaultFilters.syncDeviceFilter.doFilter(bluetoothDeviceDO);
    }

    @Override
    public void onDeviceConnected(BluetoothDeviceDO bluetoothDeviceDO) {
        // Stopping a pending check also sends a telemetry request, so the last-trip data picks up
        // current values once the car is back.
        controller.stopDelayedGearNotificationsHandler();
        SharedPreferencesManager.getInstance().setHasDelayedGearNotifications(false);
    }

    @Override
    public void onDeviceDisconnected(BluetoothDeviceDO bluetoothDeviceDO) {
        // Cleared so the text reports do not show the level from the session that just ended.
        controller.mHmiLevel = null;
        // Sync device has been disconnected
        controller.stopLastTripTelemetryUpdaterTask();
        // Send pending gear notifications after 10 minutes
        if (SharedPreferencesManager.getInstance().hasDelayedGearNotifications()) {
            controller.startDelayedGearNotificationsHandler(TelemetryController.GEAR_NOTIFICATION_DELAY);
        }
    }
}
