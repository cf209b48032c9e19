/*
 * Contract for the SDL side of the app. It exposes the SdlProxyALM and its reset, a connection
 * check, and callback-based telemetry and GPS requests with a cached GPS value. It also offers
 * listener registration for telemetry details and lock-screen events, and commands aimed at SYNC.
 */
package br.org.mivofen.app.gearsync.service.system;

import br.org.mivofen.app.gearsync.model.GPSDataBO;

import com.smartdevicelink.proxy.SdlProxyALM;

public interface IFordSyncService {
    SdlProxyALM getSyncProxy();

    void resetSyncProxy();

    boolean isSyncConnected();

    void addOnTelemetryResponseDetailListener(OnTelemetryResponseDetailListener listener);

    void getTelemetry(GetTelemetryCallback callback);

    void getTelemetryIndividual(GetTelemetryCallback callback);

    void addOnLockScreenNotificationListener(OnLockScreenNotificationListener listener);

    void removeOnLockScreenNotificationListener(OnLockScreenNotificationListener listener);

    GPSDataBO getLastSavedGPSData();

    void getGPSData(GetGPSDataCallback callback);


    void showSleepAlertOnSYNC();

    void checkCarReviewNotifications();

    void setFeatureEnabledOnSYNC(int feature, boolean enabled);

    int getNextCorrelationID();
    void getTelemetryIndividualDID(GetTelemetryCallback callback);
}
