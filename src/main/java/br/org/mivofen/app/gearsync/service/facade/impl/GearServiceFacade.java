/*
 * Controls the Gear watch app through two services. GearLaunchService, fetched on each call,
 * launches the app, checks its status and tracks uninstall listeners. The IGearProviderService
 * captured in the constructor handles an open connection, feature flags, parking resets, sleep
 * alerts and app notifications. The four methods that use GearLaunchService turn any
 * NullPointerException raised inside them into ServiceUnavailableException, with the original as
 * cause. The remaining methods delegate without wrapping, so their failures pass through
 * unchanged.
 */
package br.org.mivofen.app.gearsync.service.facade.impl;

import br.org.mivofen.app.gearsync.service.exception.ServiceUnavailableException;
import br.org.mivofen.app.gearsync.service.facade.IGearServiceFacade;
import br.org.mivofen.app.gearsync.service.system.ApplicationService;
import br.org.mivofen.app.gearsync.service.system.CheckGearStatusCallback;
import br.org.mivofen.app.gearsync.service.system.GearLaunchService;
import br.org.mivofen.app.gearsync.service.system.IGearProviderService;
import br.org.mivofen.app.gearsync.service.system.OnGearAppUninstalledListener;

/**
 * Provides access to the services that allow interaction with the Gear
 * Smart Watch.
 */
final class GearServiceFacade implements IGearServiceFacade {

    /**
     * The GearProviderService implementation to access Gear applications.
     */
    private final IGearProviderService mApplicationService;

    GearServiceFacade() {
        mApplicationService = ApplicationService.getInstance().asGearProviderService();
    }

    @Override
    public synchronized void openGearApplication() throws ServiceUnavailableException {
        try {
            // If the watch app is not connected it is launched; once it is connected, the same
            // request instead shows the parking choice screen on the watch.
            if (!isGearApplicationConnected()) {
                GearLaunchService.getInstance().openGearApplication();
            } else {
                mApplicationService.showParkingChooseScreen();
            }
        } catch (NullPointerException e) {
            throw new ServiceUnavailableException(
                "The required service to open gear app was not initialized.", e);
        }
    }

    @Override
    public void checkGearStatus(final CheckGearStatusCallback callback)
        throws ServiceUnavailableException {
        try {
            GearLaunchService.getInstance().checkGearStatus(callback);
        } catch (NullPointerException e) {
            throw new ServiceUnavailableException(
                "The required service to check gear status was not initialized.", e);
        }
    }

    @Override
    public CheckGearStatusCallback.Status getLastCheckedGearStatus() throws ServiceUnavailableException {
        try {
            return GearLaunchService.getInstance().getLastCheckedGearStatus();
        } catch (NullPointerException e) {
            throw new ServiceUnavailableException(
                "The required service to get gear status was not initialized.", e);
        }
    }

    @Override
    public synchronized void addOnGearAppUninstalledListener(
        final OnGearAppUninstalledListener listener)
        throws ServiceUnavailableException {
        try {
            GearLaunchService.getInstance().addOnGearAppUninstalledListener(listener);
        } catch (NullPointerException e) {
            throw new ServiceUnavailableException(
                "The required service was not initialized.", e);
        }
    }

    @Override
    public boolean isGearApplicationConnected() {
        return mApplicationService.isConnected();
    }

    @Override
    public void setFeatureEnabled(final int feature, final boolean enabled) {
        mApplicationService.setFeatureEnabled(feature, enabled);
    }

    @Override
    public void notifyParkingLocationReset() {
        mApplicationService.notifyParkingLocationReset();
    }

    @Override
    public void showSleepAlert() {
        mApplicationService.showSleepAlertOnGear();
    }

    @Override
    public void notifySyncAppOpen() {
        mApplicationService.notifySyncAppOpen();
    }

    @Override
    public void notifySleepIntervalChanged() {
        mApplicationService.notifySleepIntervalChanged();
    }
}
