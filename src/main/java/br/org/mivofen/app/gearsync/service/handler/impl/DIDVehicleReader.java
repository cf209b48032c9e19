/*
 * Reads the odometer, fuel level and tire pressure from the vehicle as a chain of ReadDID
 * requests, and merges the answers into one GetVehicleDataResponse. read resets the per-read state
 * and registers the inner listener with the message handler. Then getOdometer, getFuelLevel and
 * getTiresPressure run in that order. Each step either sends a request and waits for the listener
 * to see its correlation ID, or, when the VIN is null, the vehicle is unknown or the send fails,
 * records a response code and calls the next step directly. The tire step ends the chain by
 * sending a final telemetry report and handing the merged response to the callback. All per-read
 * state lives in instance fields, which each call to read overwrites.
 */
package br.org.mivofen.app.gearsync.service.handler.impl;

import br.org.mivofen.app.gearsync.service.handler.OnDIDSyncRPCMessageListener;
import br.org.mivofen.app.gearsync.util.DateUtils;
import br.org.mivofen.app.gearsync.util.LogUtils;

import com.smartdevicelink.proxy.RPCMessage;
import com.smartdevicelink.proxy.rpc.DIDResult;
import com.smartdevicelink.proxy.rpc.GetVehicleDataResponse;
import com.smartdevicelink.proxy.rpc.ReadDID;
import com.smartdevicelink.proxy.rpc.ReadDIDResponse;
import com.smartdevicelink.proxy.rpc.TireStatus;
import com.smartdevicelink.proxy.rpc.enums.HMILevel;
import com.smartdevicelink.proxy.rpc.enums.Result;

import java.util.Calendar;
import java.util.Vector;

import org.json.JSONException;

/**
 * Reads information from the vehicle.
 */
class DIDVehicleReader {

    /** Controller. */
    private TelemetryController mTelemetryController;

    /** Handler. */
    private BaseFordSyncReceivedMessageHandler mBaseFordSyncReceivedMessageHandler;

    /** Listen for DID responses. */
    private LocalOnDIDSyncRPCMessageListener mRpcMessageListener;

    /**
     * Receives the merged response once the tire step finishes, whether by answer or by a skip.
     */
    private DIDReadVehicleCallback mCallback;

    /**
     * Fixed for the reader's lifetime; it is the key into DIDVehicleHelper.sVehicles, and null
     * makes every step skip its request.
     */
    private String mVin;
    /**
     * Copied into a step's response code when the VIN is null, and printed next to the VIN in each
     * telemetry report.
     */
    private String mVinResponseCode;

    /**
     * Correlation IDs of the requests last sent; the listener compares each incoming
     * ReadDIDResponse against them to route it to the right step.
     */
    private int mOdometerRequestID;
    private int mFuelLevelRequestID;
    private int mTiresPressureRequestID;

    /** Control an entire read vehicle operation. */
    private boolean mIsAllResponseSuccess;

    /**
     * Values from the current read; null until the matching response is parsed, and left null when
     * a step is skipped.
     */
    private Integer mOdometer;
    private Double mFuelLevel;
    private TireStatus mTiresPressure;

    /**
     * Used only in the telemetry report text.
     */
    private HMILevel mHmiLevel;

    /**
     * A null code means the step is still pending and prints as "wait..."; otherwise it holds the
     * response's result name or a local reason such as "Proxy is closed".
     */
    private String mOdometerResponseCode;
    private String mFuelLevelResponseCode;
    private String mTiresPressureResponseCode;


    /**
     * The listener is created once here and reused by every later read.
     */
    DIDVehicleReader(TelemetryController telemetryController, BaseFordSyncReceivedMessageHandler handler, String vin, String vinResponseCode) {
        mVin = vin;
        mVinResponseCode = vinResponseCode;

        mTelemetryController = telemetryController;
        mBaseFordSyncReceivedMessageHandler = handler;
        mRpcMessageListener = new LocalOnDIDSyncRPCMessageListener();
    }

    /**
     * The listener is registered before any request goes out, so the odometer answer cannot arrive
     * unseen. The fields are cleared before the first telemetry report, so that report shows every
     * step as "wait...".
     */
    void read(DIDReadVehicleCallback callback, HMILevel hmiLevel) {
        mCallback = callback;
        mHmiLevel = hmiLevel;

        // Cleared here because the terminal branches of getTiresPressure set it to true.
        mRpcMessageListener.expired = false;
        mBaseFordSyncReceivedMessageHandler.addOnDIDSyncRPCMessageListener(mRpcMessageListener);

        // Starts true and is only ever lowered, by a skipped step or by a response whose result is
        // not SUCCESS.
        mIsAllResponseSuccess = true;
        mOdometer = null;
        mFuelLevel = null;
        mTiresPressure = null;

        mOdometerResponseCode = null;
        mFuelLevelResponseCode = null;
        mTiresPressureResponseCode = null;

        // Intermediate reports pass true; only the end of the chain passes false.
        mTelemetryController.notifyTelemetryResponseDetail(getTelemetryResponseDetailForIndividualRequest(), true);

        getOdometer(); // Next: fuel level
    }

    /**
     * On any skip this calls getFuelLevel at once, so with a null VIN the whole chain, callback
     * included, runs synchronously inside read.
     */
    private void getOdometer() {
        if (mVin == null) {
            LogUtils.log("Unable to request odometer. VIN is null.");

            mOdometerResponseCode = mVinResponseCode;

            mIsAllResponseSuccess = false;

            getFuelLevel();
        } else {
            DIDVehicle currentVehicle = getCurrentVehicle();

            // Logged only in this first step; later steps repeat the lookup without logging it.
            LogUtils.log("Current vehicle info: " + (currentVehicle != null ? currentVehicle.toString() : "Unknown vehicle (" + mVin + ")"));

            if (currentVehicle == null) {
                LogUtils.log("Unable to request odometer. Unknown vehicle (" + mVin + ")");

                mOdometerResponseCode = "Unknown vehicle (" + mVin + ")";

                mIsAllResponseSuccess = false;

                getFuelLevel();
            } else {
                final DIDVehicleParameter odometer = currentVehicle.getParameter(DIDVehicleType.ODOMETER);
                ReadDID odometerRequest = new ReadDID();

                // Stored before sending so the listener can match the response even if it arrives
                // quickly.
                mOdometerRequestID = mBaseFordSyncReceivedMessageHandler.getNextCorrelationID();

                odometerRequest.setCorrelationID(mOdometerRequestID);
                odometerRequest.setEcuName(odometer.getEcuName());
                // An anonymous Vector subclass whose instance initializer adds the single DID
                // location to read.
                odometerRequest.setDidLocation(new Vector<Integer>() {
                    {
                        add(odometer.getLocation());
                    }
                });

                // A false return means no response will come, so the chain moves on at once
                // instead of waiting.
                if (mBaseFordSyncReceivedMessageHandler.sendRequest(odometerRequest)) {
                    LogUtils.log("Requesting odometer (ID = " + odometerRequest.getCorrelationID() + ")...");
                } else {
                    LogUtils.log("Failure to request odometer. Proxy is closed.");

                    mOdometerResponseCode = "Proxy is closed";

                    mIsAllResponseSuccess = false;

                    getFuelLevel();
                }
            }
        }
    }

    /**
     * Mirrors getOdometer. It is reached either from the listener after the odometer answer or
     * directly after an odometer skip.
     */
    private void getFuelLevel() {
        if (mVin == null) {
            LogUtils.log("Unable to request fuel level. VIN is null.");

            mFuelLevelResponseCode = mVinResponseCode;

            mIsAllResponseSuccess = false;

            getTiresPressure();
        } else {
            DIDVehicle currentVehicle = getCurrentVehicle();

            if (currentVehicle == null) {
                LogUtils.log("Unable to request fuel level. Unknown vehicle (" + mVin + ")");

                mFuelLevelResponseCode = "Unknown vehicle (" + mVin + ")";

                mIsAllResponseSuccess = false;

                getTiresPressure();
            } else {
                final DIDVehicleParameter fuelLevel = currentVehicle.getParameter(DIDVehicleType.FUEL_LEVEL);
                ReadDID fuelLevelRequest = new ReadDID();

                mFuelLevelRequestID = mBaseFordSyncReceivedMessageHandler.getNextCorrelationID();

                fuelLevelRequest.setCorrelationID(mFuelLevelRequestID);
                fuelLevelRequest.setEcuName(fuelLevel.getEcuName());
                fuelLevelRequest.setDidLocation(new Vector<Integer>() {
                    {
                        add(fuelLevel.getLocation());
                    }
                });

                if (mBaseFordSyncReceivedMessageHandler.sendRequest(fuelLevelRequest)) {
                    LogUtils.log("Requesting fuel level (ID = " + fuelLevelRequest.getCorrelationID() + ")...");
                } else {
                    LogUtils.log("Failure to request fuel level. Proxy is closed.");

                    mFuelLevelResponseCode = "Proxy is closed";

                    mIsAllResponseSuccess = false;

                    getTiresPressure();
                }
            }
        }
    }

    /**
     * Every branch here either sends the last request or ends the chain. It marks the listener
     * expired, sends the final telemetry report and invokes the callback.
     */
    private void getTiresPressure() {
        if (mVin == null) {
            LogUtils.log("Unable to request tires pressure. VIN is null.");

            mTiresPressureResponseCode = mVinResponseCode;

            mIsAllResponseSuccess = false;

            mRpcMessageListener.expired = true;

            mTelemetryController.notifyTelemetryResponseDetail(getTelemetryResponseDetailForIndividualRequest(), false);

            mCallback.onReadResponse(createGetVehicleDataResponse());
        } else {
            DIDVehicle currentVehicle = getCurrentVehicle();

            if (currentVehicle == null) {
                LogUtils.log("Unable to request tires pressure. Unknown vehicle (" + mVin + ")");

                mTiresPressureResponseCode = "Unknown vehicle (" + mVin + ")";

                mIsAllResponseSuccess = false;

                mRpcMessageListener.expired = true;

                mTelemetryController.notifyTelemetryResponseDetail(getTelemetryResponseDetailForIndividualRequest(), false);

                mCallback.onReadResponse(createGetVehicleDataResponse());
            } else {
                final DIDVehicleParameter tiresPressure = currentVehicle.getParameter(DIDVehicleType.TIRES_PRESSURE);

                // Unlike the other two parameters, tire pressure may be absent from the vehicle's
                // definition, and that case is reported as "Not supported".
                if (tiresPressure == null) { // Note: The value for this field is not supported by this vehicle

                    LogUtils.log("Tires pressure is not supported for this vehicle: " + DIDVehicleHelper.sVehicles.get(mVin));

                    mTiresPressureResponseCode = "Not supported";

                    mIsAllResponseSuccess = false;

                    mRpcMessageListener.expired = true;

                    mTelemetryController.notifyTelemetryResponseDetail(getTelemetryResponseDetailForIndividualRequest(), false);

                    mCallback.onReadResponse(createGetVehicleDataResponse());
                } else {
                    ReadDID tiresPressureRequest = new ReadDID();

                    mTiresPressureRequestID = mBaseFordSyncReceivedMessageHandler.getNextCorrelationID();

                    tiresPressureRequest.setCorrelationID(mTiresPressureRequestID);
                    tiresPressureRequest.setEcuName(tiresPressure.getEcuName());
                    tiresPressureRequest.setDidLocation(new Vector<Integer>() {
                        {
                            add(tiresPressure.getLocation());
                        }
                    });

                    if (mBaseFordSyncReceivedMessageHandler.sendRequest(tiresPressureRequest)) {
                        LogUtils.log("Requesting tires pressure (ID = " + tiresPressureRequest.getCorrelationID() + ")...");
                    } else {
                        LogUtils.log("Error requesting tires pressure. Proxy is closed.");

                        mTiresPressureResponseCode = "Proxy is closed";

                        mIsAllResponseSuccess = false;

                        mRpcMessageListener.expired = true;

                        mTelemetryController.notifyTelemetryResponseDetail(getTelemetryResponseDetailForIndividualRequest(), false);

                        mCallback.onReadResponse(createGetVehicleDataResponse());
                    }
                }
            }
        }
    }

    /**
     * A skipped or failed step yields WARNINGS rather than an error result, and the missing values
     * stay null in the response.
     */
    private GetVehicleDataResponse createGetVehicleDataResponse() {
        GetVehicleDataResponse response = new GetVehicleDataResponse();

        response.setResultCode(mIsAllResponseSuccess ? Result.SUCCESS : Result.WARNINGS);
        response.setOdometer(mOdometer);
        response.setFuelLevel(mFuelLevel);
        response.setTirePressure(mTiresPressure);

        return response;
    }

    /**
     * Rebuilt from the current fields on every call, so successive reports show the chain's
     * progress. For example, after an odometer answer of SUCCESS with 100, the odometer line reads
     * "Odometer = 100 (SUCCESS)" while the other lines still read "wait...".
     */
    private String getTelemetryResponseDetailForIndividualRequest() {
        String message = "";

        message += "\n---------------------------------------------------------------------------";
        message += "\nDetails for DID request at " + DateUtils.formatFullTime(Calendar.getInstance().getTimeInMillis());
        message += "\n---------------------------------------------------------------------------";

        message += "\nHMI level = " + mHmiLevel;
        message += "\nVIN = " + mVin + " (" + mVinResponseCode + ")";
        message += "\nOdometer = " + (mOdometerResponseCode != null ? mOdometer + " (" + mOdometerResponseCode + ")" : "wait...");
        message += "\nFuel level = " + ((mFuelLevelResponseCode != null) ? mFuelLevel + " (" + mFuelLevelResponseCode + ")" : "wait...");

        // When tire data is present, each wheel prints its status name, or null when that wheel
        // has no entry.
        message += "\nTires pressure = " + ((mTiresPressureResponseCode != null) ?
                (mTiresPressure == null ? null + " (" + mTiresPressureResponseCode + ")" :
                    "(" + mTiresPressureResponseCode + ")" + "\n\tLF: " +
                        (mTiresPressure.getLeftFront() != null ? mTiresPressure.getLeftFront().getStatus().name() : null) + "\n\tLR: " +
                        (mTiresPressure.getLeftRear() != null ? mTiresPressure.getLeftRear().getStatus().name() : null) + "\n\tRF: " +
                        (mTiresPressure.getRightFront() != null ? mTiresPressure.getRightFront().getStatus().name() : null) + "\n\tRR: " +
                        (mTiresPressure.getRightRear() != null ? mTiresPressure.getRightRear().getStatus().name() : null))
                : "wait..."
            );

        message += "\n---------------------------------------------------------------------------";

        return message;
    }

    /**
     * Returns null when the VIN has no entry in the static vehicle table; each step treats that as
     * an unknown vehicle.
     */
    private DIDVehicle getCurrentVehicle() {
        return DIDVehicleHelper.sVehicles.get(mVin);
    }

    /**
     * Only the first DIDResult is used. Its data is read as base-16 tenths and then divided by 10
     * in integer arithmetic, so "3E9" (1001) becomes 100.
     */
    @SuppressWarnings("JavaDoc")
    private Integer extractOdometerValue(ReadDIDResponse response) {
        Integer result = null;

        // Check input
        if (response.getDidResult() != null) {
            DIDResult didResult = response.getDidResult().get(0);

            String data = didResult.getData();

            if (data != null) {
                // Hexadecimal data, in tenths
                result = Integer.parseInt(data, 16);
                result /= 10;
            }
        }

        return result;
    }

    /**
     * Converts the data through the vehicle's fuel-level calculation, cast to
     * DIDFuelLevelResponseDataCalculation. Returns null when there is no result list, the vehicle
     * is unknown, the calculation is null or the data is null.
     */
    @SuppressWarnings("JavaDoc")
    private Double extractFuelLevel(ReadDIDResponse response) {
        Double result = null;

        // Check input
        if (response.getDidResult() != null) {
            DIDResult didResult = response.getDidResult().get(0);
            DIDVehicle currentVehicle = getCurrentVehicle();
            DIDFuelLevelResponseDataCalculation fuelLevelCalculation = null;

            if (currentVehicle != null) {
                fuelLevelCalculation = (DIDFuelLevelResponseDataCalculation) currentVehicle.getParameter(DIDVehicleType.FUEL_LEVEL).getResponseDataCalculation();
            }

            if (fuelLevelCalculation != null && didResult.getData() != null) {
                result = fuelLevelCalculation.calculate(didResult.getData());
            }
        }

        return result;
    }

    @SuppressWarnings("JavaDoc")
    private TireStatus extractTiresPressure(ReadDIDResponse response) {
        TireStatus result = null;

        // Check input
        if (response.getDidResult() != null) {
        }

        return result;
    }

    /**
     * Routes each ReadDIDResponse to the step whose request ID it carries, then starts the next
     * step.
     */
    private class LocalOnDIDSyncRPCMessageListener implements OnDIDSyncRPCMessageListener {

        /**
         * Read by the message handler through isExpired; set by read and by the terminal branches
         * of getTiresPressure.
         */
        boolean expired;

        @Override
        public <T extends RPCMessage> void onRPCMessage(T message) {
            if (message instanceof ReadDIDResponse) {
                ReadDIDResponse response = (ReadDIDResponse) message;

                // Folded in before the correlation check, so every ReadDIDResponse delivered to
                // this listener affects the overall result code.
                mIsAllResponseSuccess = mIsAllResponseSuccess && (response.getResultCode() == Result.SUCCESS);

                try {
                    LogUtils.log("Read DID response = " + response.serializeJSON());
                } catch (JSONException e) {
                    LogUtils.log(e);
                }

                // The odometer branch parses the value and records the result name before calling
                // getFuelLevel, so the intermediate report already shows the new value.
                if (response.getCorrelationID() == mOdometerRequestID) {
                    mOdometer = extractOdometerValue(response);
                    mOdometerResponseCode = response.getResultCode().name();

                    mTelemetryController.notifyTelemetryResponseDetail(getTelemetryResponseDetailForIndividualRequest(), true);

                    getFuelLevel(); // Next read fuel level
                }
                else if (response.getCorrelationID() == mFuelLevelRequestID) {
                    mFuelLevel = extractFuelLevel(response);
                    mFuelLevelResponseCode = response.getResultCode().name();

                    mTelemetryController.notifyTelemetryResponseDetail(getTelemetryResponseDetailForIndividualRequest(), true);

                    getTiresPressure(); // Next read tires pressure
                }
                else if (response.getCorrelationID() == mTiresPressureRequestID) {
                    mTiresPressure = extractTiresPressure(response);
                    mTiresPressureResponseCode = response.getResultCode().name();

                    mTelemetryController.notifyTelemetryResponseDetail(getTelemetryResponseDetailForIndividualRequest(), false);

                    mCallback.onReadResponse(createGetVehicleDataResponse());

                    mBaseFordSyncReceivedMessageHandler.removeOnDIDSyncRPCMessageListener(mRpcMessageListener);
                }
            }
        }

        /**
         * Reports the flag set by read and by the chain's terminal branches in getTiresPressure.
         */
        @Override
        public boolean isExpired() {
            return this.expired;
        }

    }

}
