/*
 * Completes each step of the one-field-at-a-time telemetry chain started by
 * TelemetryController.getTelemetryIndividual. Every GetVehicleDataResponse is compared with the
 * correlation IDs the controller stored for its VIN, odometer, fuel level, fuel state,
 * consumption, speed and tire pressure requests. On a match, the field value and the result code
 * name go into the controller's fields and that step's callback runs; the callback publishes a
 * partial report and sends the next request. Responses that match none of these IDs, such as
 * replies to bulk telemetry requests, are ignored here.
 */
package br.org.mivofen.app.gearsync.service.handler.impl;

import br.org.mivofen.app.gearsync.service.handler.OnSyncRPCMessageListener;

import com.smartdevicelink.proxy.RPCMessage;
import com.smartdevicelink.proxy.rpc.GetVehicleDataResponse;

/**
 * <p>
 * Listener for retrieving results of individual telemetry data requests.
 * </p>
 */
class IndividualRequestResponseListener implements OnSyncRPCMessageListener {

    final TelemetryController controller;

    IndividualRequestResponseListener(TelemetryController controller) {
        this.controller = controller;
    }

    @Override
    public <T extends RPCMessage> void onRPCMessage(T rpcMessage) {
        // Every RPC message reaches this listener, because it is registered on the same message
        // handler as TelemetryMessageListener; only vehicle data responses are examined.
        if (rpcMessage instanceof GetVehicleDataResponse) {
            GetVehicleDataResponse getVehicleDataResponse = (GetVehicleDataResponse) rpcMessage;
            // At most one branch matches a response, because each request takes its own ID from
            // getNextCorrelationID. The response code is stored before the callback runs, because
            // the callback's report shows a field's value only once that field's code is non-null.
            if (getVehicleDataResponse.getCorrelationID() == controller.vinRequestID) {
                controller.vin = getVehicleDataResponse.getVin();
                controller.vinResponseCode = getVehicleDataResponse.getResultCode().name();
                // The callback gets no telemetry object, and the chain callbacks read the
                // controller fields instead.
                controller.vinCallback
                        .onResult(null, getVehicleDataResponse.getResultCode().name());
            } else if (getVehicleDataResponse.getCorrelationID() == controller.fuelLevelRequestID) {
                controller.fuelLevel = getVehicleDataResponse.getFuelLevel();
                controller.fuelLevelResponseCode = getVehicleDataResponse.getResultCode().name();
                controller.fuelLevelCallback
                        .onResult(null, getVehicleDataResponse.getResultCode().name());
            } else if (getVehicleDataResponse.getCorrelationID() == controller.fuelStateRequestID) {
                controller.fuelState =
                        getVehicleDataResponse.getFuelLevelState();
                controller.fuelStateResponseCode = getVehicleDataResponse.getResultCode().name();
                controller.fuelStateCallback
                        .onResult(null, getVehicleDataResponse.getResultCode().name());
            } else if (getVehicleDataResponse.getCorrelationID() == controller.consumptionRequestID) {
                controller.consumption =
                        getVehicleDataResponse.getInstantFuelConsumption();
                controller.consumptionResponseCode =
                        getVehicleDataResponse.getResultCode().name();
                controller.consumptionCallback
                        .onResult(null, getVehicleDataResponse.getResultCode().name());
            } else if (getVehicleDataResponse.getCorrelationID()
                    == controller.tiresPressureRequestID) {
                // The whole TireStatus is kept, and the report later prints each of its four tires
                // separately.
                controller.tiresPressure =
                        getVehicleDataResponse.getTirePressure();
                controller.tiresPressureResponseCode =
                        getVehicleDataResponse.getResultCode().name();
                controller.tiresPressureCallback
                        .onResult(null, getVehicleDataResponse.getResultCode().name());
            } else if (getVehicleDataResponse.getCorrelationID() == controller.odometerRequestID) {
                controller.odometer = getVehicleDataResponse.getOdometer();
                controller.odometerResponseCode = getVehicleDataResponse.getResultCode().name();
                controller.odometerCallback
                        .onResult(null, getVehicleDataResponse.getResultCode().name());
            } else if (getVehicleDataResponse.getCorrelationID() == controller.speedRequestID) {
                controller.speed = getVehicleDataResponse.getSpeed();
                controller.speedResponseCode = getVehicleDataResponse.getResultCode().name();
                controller.speedCallback
                        .onResult(null, getVehicleDataResponse.getResultCode().name());
            }
        }
    }
}
