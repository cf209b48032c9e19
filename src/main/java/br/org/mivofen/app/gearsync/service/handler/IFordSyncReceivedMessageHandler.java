package br.org.mivofen.app.gearsync.service.handler;

import br.org.mivofen.app.gearsync.model.GPSDataBO;
import br.org.mivofen.app.gearsync.service.system.GetGPSDataCallback;
import br.org.mivofen.app.gearsync.service.system.GetTelemetryCallback;
import br.org.mivofen.app.gearsync.service.system.OnLockScreenNotificationListener;
import br.org.mivofen.app.gearsync.service.system.OnTelemetryResponseDetailListener;

import com.smartdevicelink.proxy.interfaces.IProxyListenerALM;

/**
 * This listener will be notified any time a message is received from the Ford Sync Application
 */
public interface IFordSyncReceivedMessageHandler extends IProxyListenerALM {

    /**
     * Sets the listener notified when the connection to the sync application is established.
     */
    void setOnFordSyncConnectionListener(OnFordSyncConnectionListener listener);

    /**
     * Returns the next correlation ID to be used by the client.
     */
    int getNextCorrelationID();

    /**
     * Requests GPS data from the Ford SYNC application and returns it to the client.
     */
    void getGPSData(GetGPSDataCallback callback);

    /**
     * Requests telemetry data from the Ford SYNC application and returns current status to the
     * caller.
     */
    void getTelemetry(GetTelemetryCallback callback);

    /**
     * This requests only once the Ford SYNC application and returns current status to the caller.
     */
    void getTelemetryIndividual(GetTelemetryCallback callback);

    /**
     * This requests only once the Ford SYNC application and returns current status to the caller
     * as a DID request.
     */
    void getTelemetryIndividualDID(GetTelemetryCallback callback);

    /**
     *
     * @return last stored GPS data
     */
    GPSDataBO getLastSavedGPSData();

    /**
     * Use this method to check if there are any notification for the car.
     */
    void checkCarReviewNotifications();

    /**
     * Registers a listener that monitors for notifications sent from the Ford Sync app to the
     * lock screen
     * @param listener The listener to be added
     */
    void addOnLockScreenNotificationListener(OnLockScreenNotificationListener listener);

    void removeOnLockScreenNotificationListener(OnLockScreenNotificationListener listener);

    /**
     * Set the state of the given feature on SYNC
     */
    void setFeatureEnabledOnSYNC(int feature, boolean enabled);

    /**
     * Displays the sleep alert on sync screen
     */
    void showSleepAlert();

    /**
     * Adds a listener for the Telemetry Reponse Detail messages
     */
    void addOnTelemetryResponseDetailListener(OnTelemetryResponseDetailListener listener);

    /**
     * Adds a Listener for incoming DID RPC messages
     */
    void addOnDIDSyncRPCMessageListener(OnDIDSyncRPCMessageListener listener);

    /**
     * Removes a Listener for incoming DID RPC messages
     */
    void removeOnDIDSyncRPCMessageListener(OnDIDSyncRPCMessageListener listener);

    /**
     * Adds a Listener for all incoming SyncRPCMessages (for our app).
     */
    void addOnSyncRPCMessageListener(OnSyncRPCMessageListener listener);

    /**
     * Removes a Listener for all incoming SyncRPCMessages.
     */
    void removeOnSyncRPCMessageListener(OnSyncRPCMessageListener listener);
}
