/*
 * Exposes the SYNC-side operations by forwarding each call to one service object. These are GPS
 * and telemetry requests answered through callbacks, the last saved GPS fix, lock-screen and
 * telemetry-detail listeners, feature toggles, the sleep alert, correlation IDs, car review checks
 * and connection state. That object is obtained once in the constructor, from ApplicationService
 * viewed as an IFordSyncService. Every method then delegates to it without adding logic.
 */
package br.org.mivofen.app.gearsync.service.facade.impl;

import br.org.mivofen.app.gearsync.model.GPSDataBO;
import br.org.mivofen.app.gearsync.service.facade.IFordSyncServiceFacade;
import br.org.mivofen.app.gearsync.service.system.ApplicationService;
import br.org.mivofen.app.gearsync.service.system.GetGPSDataCallback;
import br.org.mivofen.app.gearsync.service.system.GetTelemetryCallback;
import br.org.mivofen.app.gearsync.service.system.IFordSyncService;
import br.org.mivofen.app.gearsync.service.system.OnLockScreenNotificationListener;
import br.org.mivofen.app.gearsync.service.system.OnTelemetryResponseDetailListener;

/**
 * Provides access to the services that allow interaction with the SYNC components
 */
final class FordSyncServiceFacade implements IFordSyncServiceFacade {

    /**
     * The FordSyncService implementation instance.
     */
    private final IFordSyncService mApplicationService;

    FordSyncServiceFacade() {
        // Captured once: the field is final, so every later call goes to the object returned here.
        // ServiceFacadeFactory creates this facade when the factory singleton is first built.
        mApplicationService = ApplicationService.getInstance().asFordSyncService();
    }

    @Override
    public void getGPSData(final GetGPSDataCallback callback) {
        mApplicationService.getGPSData(callback);
    }

    @Override
    public void getTelemetry(final GetTelemetryCallback callback) {
        mApplicationService.getTelemetry(callback);
    }

    @Override
    public void getTelemetryIndividual(final GetTelemetryCallback callback) {
        mApplicationService.getTelemetryIndividual(callback);
    }

    @Override
    public void getTelemetryIndividualDID(final GetTelemetryCallback callback) {
        mApplicationService.getTelemetryIndividualDID(callback);
    }

    @Override
    public GPSDataBO getLastSavedGPSData() {
        return mApplicationService.getLastSavedGPSData();
    }

    @Override
    public void addOnLockScreenNotificationListener(final
    OnLockScreenNotificationListener listener) {
        mApplicationService.addOnLockScreenNotificationListener(listener);
    }

    @Override
    public void removeOnLockScreenNotificationListener(final
    OnLockScreenNotificationListener listener) {
        mApplicationService.removeOnLockScreenNotificationListener(listener);
    }

    @Override
    public void setFeatureEnabled(final int feature, final boolean enabled) {
        // The facade's setFeatureEnabled maps onto the SYNC-specific setFeatureEnabledOnSYNC, and
        // showSleepAlert below maps onto showSleepAlertOnSYNC. The stored preference flag is
        // handled separately by the Android facade.
        mApplicationService.setFeatureEnabledOnSYNC(feature, enabled);
    }

    @Override
    public void showSleepAlert() {
        mApplicationService.showSleepAlertOnSYNC();
    }

    @Override
    public int getNextCorrelationID() {
        // Callers get correlation IDs from the service instead of numbering requests themselves.
        return mApplicationService.getNextCorrelationID();
    }

    @Override
    public void addOnTelemetryResponseDetailListener(final OnTelemetryResponseDetailListener
                                                         listener) {
        mApplicationService.addOnTelemetryResponseDetailListener(listener);
    }

    @Override
    public void checkCarReviewNotifications() {
        mApplicationService.checkCarReviewNotifications();
    }

    @Override
    public boolean isSyncConnected() {
        return mApplicationService.isSyncConnected();
    }
}
