/*
 * Handles bulk telemetry traffic from Sync for TelemetryController. Bulk GetVehicleDataResponse
 * replies and pushed OnVehicleData both go through updateSavedTelemetry, which saves the merged
 * telemetry and checks maintenance notifications; bulk replies also answer the callback stored
 * under their correlation ID. OnHMIStatus records the HMI level, subscribes to vehicle data when
 * no subscription is held, and asks for a full reading at NONE or BACKGROUND. A failed
 * subscription is forgotten so a later status retries it, and the start of driver distraction
 * launches the last-trip updater.
 */
package br.org.mivofen.app.gearsync.service.handler.impl;

import br.org.mivofen.app.gearsync.model.TelemetryBO;
import br.org.mivofen.app.gearsync.service.handler.OnSyncRPCMessageListener;
import br.org.mivofen.app.gearsync.util.LogUtils;

import com.smartdevicelink.proxy.RPCMessage;
import com.smartdevicelink.proxy.rpc.GetVehicleDataResponse;
import com.smartdevicelink.proxy.rpc.OnDriverDistraction;
import com.smartdevicelink.proxy.rpc.OnHMIStatus;
import com.smartdevicelink.proxy.rpc.OnVehicleData;
import com.smartdevicelink.proxy.rpc.SubscribeVehicleDataResponse;
import com.smartdevicelink.proxy.rpc.enums.DriverDistractionState;
import com.smartdevicelink.proxy.rpc.enums.HMILevel;
import com.smartdevicelink.proxy.rpc.enums.Result;

/**
 * <p>
 * Listener for retrieving results of bulk telemetry data requests.
 * </p>
 */
class TelemetryMessageListener implements OnSyncRPCMessageListener {

    final TelemetryController controller;

    TelemetryMessageListener(TelemetryController controller) {
        this.controller = controller;
    }

    private void processVehicleDataResponse(GetVehicleDataResponse getVehicleDataResponse) {
        TelemetryRPCMessageAdapter telemetryRPCMessageAdapter = new TelemetryRPCMessageAdapter(
                getVehicleDataResponse);
        // The saved telemetry is updated before the callback runs, so the callback receives the
        // merged result rather than the raw response.
        TelemetryBO telemetryBO = controller.updateSavedTelemetry(telemetryRPCMessageAdapter);
        // If a callback is stored for this ID, its entry is removed and the callback is called.
        // The detail report follows as a non-partial one.
        controller.notifyGetTelemetryResult(getVehicleDataResponse.getCorrelationID(),
                telemetryBO,
                getVehicleDataResponse.getResultCode().name());
        controller.notifyTelemetryResponseDetail(
                controller.getTelemetryResponseDetail(telemetryRPCMessageAdapter), false);
    }

    @Override
    public <T extends RPCMessage> void onRPCMessage(T rpcMessage) {
        if (rpcMessage instanceof GetVehicleDataResponse) {
            GetVehicleDataResponse getVehicleDataResponse = (GetVehicleDataResponse) rpcMessage;
            LogUtils.log("Response ID = " + getVehicleDataResponse.getCorrelationID());
            // A bulk getTelemetry reply is recognized by its ID being in mTelemetryCallbacks, even
            // when the stored callback is null. Replies to the individual chain carry other IDs
            // and are left to IndividualRequestResponseListener.
            if (controller.mTelemetryCallbacks
                    .indexOfKey(getVehicleDataResponse.getCorrelationID()) >= 0) {
                processVehicleDataResponse(getVehicleDataResponse);
            }
        } else if (rpcMessage instanceof OnVehicleData) {
            // Data pushed by the subscription has no waiting callback, so it only updates the
            // saved telemetry and publishes a report.
            OnVehicleData vehicleData = (OnVehicleData) rpcMessage;
            TelemetryRPCMessageAdapter telemetryRPCMessageAdapter = new TelemetryRPCMessageAdapter(
                    vehicleData);
            controller.updateSavedTelemetry(telemetryRPCMessageAdapter);
            controller.notifyTelemetryResponseDetail(
                    controller.getTelemetryResponseDetail(telemetryRPCMessageAdapter), false);
        } else if (rpcMessage instanceof OnHMIStatus) {
            synchronized (this) {
                controller.mHmiLevel = ((OnHMIStatus) rpcMessage).getHmiLevel();
            }
            // Subscribe to telemetry data if not subscribed yet
            if (controller.mSubscribedTelemetryListenerID == -1) {
                controller.subscribeTelemetryDataListener();
            }
            // At NONE or BACKGROUND a full bulk reading is requested, and its reply comes back
            // through the GetVehicleDataResponse branch above.
            if (controller.mHmiLevel == HMILevel.HMI_NONE ||
                    controller.mHmiLevel == HMILevel.HMI_BACKGROUND) {
                controller.getTelemetry(null);
            }
        } else if (rpcMessage instanceof SubscribeVehicleDataResponse) {
            SubscribeVehicleDataResponse subscribeVehicleDataResponse =
                    (SubscribeVehicleDataResponse) rpcMessage;
            if (subscribeVehicleDataResponse.getCorrelationID()
                    == controller.mSubscribedTelemetryListenerID) {
                LogUtils.log(
                        "Telemetry data listener subscription status: " + subscribeVehicleDataResponse
                                .getResultCode());
                // SUCCESS and WARNINGS both count as subscribed. Any other result resets the ID to
                // -1, so the next OnHMIStatus subscribes again.
                if (subscribeVehicleDataResponse.getResultCode() != Result.SUCCESS &&
                        subscribeVehicleDataResponse.getResultCode() != Result.WARNINGS) {
                    // Assume listener is not subscribed
                    controller.mSubscribedTelemetryListenerID = -1;
                }
            }
        } else if (rpcMessage instanceof OnDriverDistraction) {
            // Every time driver distraction starts, start the last trip updater task if not running
            OnDriverDistraction driverDistraction = (OnDriverDistraction) rpcMessage;
            // Only DD_ON starts the updater; other states leave it running, and it stops when the
            // Sync device disconnects.
            if (driverDistraction.getState() == DriverDistractionState.DD_ON) {
                controller.startLastTripTelemetryUpdaterTask();
            }
        }
    }
}
