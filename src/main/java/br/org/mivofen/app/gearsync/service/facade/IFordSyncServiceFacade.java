package br.org.mivofen.app.gearsync.service.facade;

import br.org.mivofen.app.gearsync.model.GPSDataBO;
import br.org.mivofen.app.gearsync.service.system.GetGPSDataCallback;
import br.org.mivofen.app.gearsync.service.system.GetTelemetryCallback;
import br.org.mivofen.app.gearsync.service.system.OnLockScreenNotificationListener;
import br.org.mivofen.app.gearsync.service.system.OnTelemetryResponseDetailListener;

/**
 * Facade for Ford Sync services.
 *
 */
public interface IFordSyncServiceFacade {

    /**
     * Issues a retrieve current GPS position request to the Sync module. If the request fails,
     * will return the latest position retrieved from Sync.
     *
     * @param callback the object implementing the request callbacks
     */
    public void getGPSData(GetGPSDataCallback callback);

    /**
     * Gets the {@link GPSDataBO} object containing the current or last saved GPS position from Sync.
     */
    public GPSDataBO getLastSavedGPSData();

    /**
     * Issues a retrieve telemetry request to the Sync module. If the request fails, will return
     * the latest telemetry data retrieved from Sync.
     *
     * @param callback the object implementing the request callbacks
     */
    public void getTelemetry(GetTelemetryCallback callback);

    /**
     * Issues a retrieve telemetry individual request to the Sync module. If the request fails, will return
     * the latest telemetry data retrieved from Sync.
     *
     * @param callback the object implementing the request callbacks
     */
    public void getTelemetryIndividual(GetTelemetryCallback callback);

    /**
     * Issues a retrieve telemetry individual by DID request to the Sync module. If the request fails, will return
     * the latest telemetry data retrieved from Sync.
     *
     * @param callback the object implementing the request callbacks
     */
    public void getTelemetryIndividualDID(GetTelemetryCallback callback);
    /**
     * Enables or disables a feature. Features a user might turn on or off in the application.
     */
    public void setFeatureEnabled(int feature, boolean enabled);

    /**
     * Adds a trigger listener for telemetry response detail retrieval. Triggered whenever the
     * request telemetry API is successful.
     */
    public void addOnTelemetryResponseDetailListener(OnTelemetryResponseDetailListener
                                                             listener);

    /**
     * Adds a trigger listener for lock screen notifications like severe check or control,
     * route messages ({@code NOTIFICATION_CONTROL} messages from Sync).
     *
     * @param listener the callback object
     */
    public void addOnLockScreenNotificationListener(OnLockScreenNotificationListener listener);

    public void removeOnLockScreenNotificationListener(OnLockScreenNotificationListener listener);

    /**
     * Checks for car review notifications. Includes alignment, oil change, car review maintenance
     * component review and car review time period notifications.
     */
    public void checkCarReviewNotifications();

    /**
     * Shows a sleep alert notification in the lock screen. This message is sent by Sync, not by the
     * application itself, so receiving it is a little bit like receiving a NOTIFICATION_CONTROL
     * message.
     */
    public void showSleepAlert();

    /**
     * Checks if Sync device is currently connected.
     *
     * @return "true" if the device is connected or "false" otherwise.
     */
    public boolean isSyncConnected();

    /**
     * Returns the next correlation ID as an int. This interface promises nothing about uniqueness,
     * starting value, order or behaviour after Integer.MAX_VALUE, so callers that pair requests
     * with responses should take a new value for each request and assume no range.
     */
    public int getNextCorrelationID();
}
