package br.org.mivofen.app.gearsync.service.facade;

import br.org.mivofen.app.gearsync.service.exception.ServiceUnavailableException;
import br.org.mivofen.app.gearsync.service.system.CheckGearStatusCallback;
import br.org.mivofen.app.gearsync.service.system.OnGearAppUninstalledListener;

/**
 * Facade for companion wearable device services.
 *
 */
public interface IGearServiceFacade {

    /**
     * Notifies Gear companion wearable device that the parking location has been reset.
     *
     */
    public void notifyParkingLocationReset();

    /**
     * Issues a check connectivity status request to the Gear device. Must be always sent before
     * any request to Gear application.
     *
     * @param callback the object implementing the request callbacks
     * @throws ServiceUnavailableException if Gear device is not supported in this Android device
     */
    public void checkGearStatus(CheckGearStatusCallback callback)
            throws ServiceUnavailableException;

    /**
     * Checks if the Gear application is currently connected.
     *
     * @return "true" if the application is connected or "false" otherwise.
     */
    public boolean isGearApplicationConnected();

    /**
     * Opens the Gear application in the device screen.
     *
     * @throws ServiceUnavailableException if Gear device is not supported in this Android device
     */
    public void openGearApplication() throws ServiceUnavailableException;

    /**
     * Issues a sleep alert notification request to Gear application. May be triggered when sleep
     * alert is manually requested by the user (whether its enabled on in the settings or not) or
     * when it's automatically triggered.
     */
    public void showSleepAlert();

    /**
     * Notifies Gear companion wearable device that the sleep interval has changed.
     */
    public void notifySleepIntervalChanged();

    /**
     * Notifies Gear companion wearable device that the sync app is opening.
     */
    public void notifySyncAppOpen();

    /**
     * Enables or disables a feature. Features a user might turn on or off in the application.
     */
    public void setFeatureEnabled(int feature, boolean enabled);

    /**
     * Gets the last checked Gear status.
     *
     * @return the last checked Gear status
     */
    CheckGearStatusCallback.Status getLastCheckedGearStatus()
            throws ServiceUnavailableException;

    /**
     * Adds a trigger for application uninstall notifications on Gear device. Triggered whenever app
     * is uninstalled.
     */
    public void addOnGearAppUninstalledListener(OnGearAppUninstalledListener listener)
            throws ServiceUnavailableException;

}
