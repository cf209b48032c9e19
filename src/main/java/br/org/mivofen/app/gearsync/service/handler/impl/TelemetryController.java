/*
 * Runs the telemetry exchange with the Sync head unit and turns the results into saved TelemetryBO
 * data, maintenance alerts and calendar entries. Requests go out through
 * BaseFordSyncReceivedMessageHandler with fresh correlation IDs. Bulk replies return through
 * TelemetryMessageListener into updateSavedTelemetry, and single-field replies through
 * IndividualRequestResponseListener, which walks the chained callbacks. updateSavedTelemetry
 * merges Sync values, recomputes review progress, extends the last trip while its handler has a
 * pending message, saves, then checks maintenance notifications. Two handlers keep timed work: a
 * 20-second last-trip refresh and a delayed check after the car goes off.
 */
package br.org.mivofen.app.gearsync.service.handler.impl;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.CalendarContract;
import android.support.v4.app.ActivityCompat;
import android.util.SparseArray;

import br.org.mivofen.app.gearsync.FordApplication;
import br.org.mivofen.app.gearsync.R;
import br.org.mivofen.app.gearsync.activity.ContextHelper;
import br.org.mivofen.app.gearsync.manager.bluetooth.BluetoothManager;
import br.org.mivofen.app.gearsync.manager.calendar.CalendarEventManager;
import br.org.mivofen.app.gearsync.manager.notification.gear.GearNotification;
import br.org.mivofen.app.gearsync.manager.notification.gear.GearNotificationManager;
import br.org.mivofen.app.gearsync.manager.notification.gear.GearNotificationType;
import br.org.mivofen.app.gearsync.manager.notification.gear.PrimaryTemplate;
import br.org.mivofen.app.gearsync.manager.notification.sync.SyncNotificationManager;
import br.org.mivofen.app.gearsync.manager.permission.PermissionManager;
import br.org.mivofen.app.gearsync.manager.preference.CarMaintenanceType;
import br.org.mivofen.app.gearsync.manager.preference.SharedPreferencesManager;
import br.org.mivofen.app.gearsync.model.GearTelemetrySummaryBO;
import br.org.mivofen.app.gearsync.model.TelemetryBO;
import br.org.mivofen.app.gearsync.service.handler.OnSyncRPCMessageListener;
import br.org.mivofen.app.gearsync.service.helper.ServiceHelper;
import br.org.mivofen.app.gearsync.service.system.GetTelemetryCallback;
import br.org.mivofen.app.gearsync.service.system.OnTelemetryResponseDetailListener;
import br.org.mivofen.app.gearsync.util.DateUtils;
import br.org.mivofen.app.gearsync.util.LogUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.smartdevicelink.proxy.RPCMessage;
import com.smartdevicelink.proxy.rpc.GetVehicleData;
import com.smartdevicelink.proxy.rpc.GetVehicleDataResponse;
import com.smartdevicelink.proxy.rpc.SubscribeVehicleData;
import com.smartdevicelink.proxy.rpc.TireStatus;
import com.smartdevicelink.proxy.rpc.UnsubscribeVehicleData;
import com.smartdevicelink.proxy.rpc.enums.ComponentVolumeStatus;
import com.smartdevicelink.proxy.rpc.enums.HMILevel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public final class TelemetryController {

    /**
     * Job which is responsible for updating {@link TelemetryBO}
     * data of the last trip taken by the user.
     */
    @SuppressLint("HandlerLeak") private Handler mLastTripHandler =
            new Handler() {
                // Each message refreshes telemetry and queues the next one. A pending what=0
                // message therefore acts as both the timer and the flag that the last-trip task is
                // running, and removing it ends the loop.
                @Override public void handleMessage(Message msg) {
                    updateLastTripTelemetry();
                    sendEmptyMessageDelayed(0, LAST_TRIP_UPDATE_DELAY);
                    LogUtils.log("Last trip updater task scheduled.");
                }
            };

    /**
     * Receivers of the text reports built by the two report methods. notifyTelemetryResponseDetail
     * walks this list on the main looper, and addOnTelemetryResponseDetailListener keeps at most
     * one entry per listener.
     */
    private List<OnTelemetryResponseDetailListener> mOnTelemetryResponseDetailListeners =
            Collections.synchronizedList(new ArrayList<OnTelemetryResponseDetailListener>());
    /**
     * Correlation ID of the last SubscribeVehicleData request. -1 means no subscription is held,
     * and TelemetryMessageListener subscribes on the next OnHMIStatus when it sees -1.
     */
    int mSubscribedTelemetryListenerID = -1;
    /**
     * List of callbacks that listens for GetVehicleDataResponse. Each one is consumed when
     * the response is retrieved by the app
     */
    SparseArray<GetTelemetryCallback> mTelemetryCallbacks = new SparseArray<>();
    /**
     * Set while a car review check loops over its notifications, so a second run posted in the
     * meantime returns at once instead of working through the same list.
     */
    private boolean mIsCheckingCarReviewNotifications;
    /**
     * Last-trip state. initializeLastTripTelemetryData sets the start values, and
     * updateLastTripValues moves the end values and grows the consumption sum and count.
     * updateSavedTelemetry derives distance, duration and average consumption from them.
     */
    private long mLastTripStartDate;
    private int mLastTripStartDistance;
    private long mLastTripEndDate;
    private int mLastTripEndDistance;
    private float mLastTripInstantFuelConsumptionSum;
    private long mLastTripInstantFuelConsumptionCount;
    private Gson mGson;
    /**
     * 20 * 1000 = 20,000 ms between last-trip refreshes, used both for the first message and for
     * every following one.
     */
    private static final long LAST_TRIP_UPDATE_DELAY = 20 * 1000;
    /**
     * 600,000 ms, the full wait before a delayed Gear check; resumeDelayedGearNotificationsHandler
     * shortens it by the time already passed since the car went off.
     */
    static final long GEAR_NOTIFICATION_DELAY = 600000; // 10 minutes
    /**
     * Latest HMI level from OnHMIStatus. It is null until the first status and after a Sync
     * disconnect, and it is written into both text reports and passed to DIDVehicleReader.
     */
    HMILevel mHmiLevel;
    /**
     * Correlation IDs of the current individual chain, one per field.
     * IndividualRequestResponseListener matches responses against them, and each ID is overwritten
     * when its step sends again.
     */
    int vinRequestID;
    int odometerRequestID;
    int fuelLevelRequestID;
    int fuelStateRequestID;
    int consumptionRequestID;
    int speedRequestID;
    int tiresPressureRequestID;

    /**
     * The callback which should be executed when an individual telemetry data request is done.
     */
    GetTelemetryCallback vinCallback;

    /**
     * Fires once, after the delay given to startDelayedGearNotificationsHandler. Its telemetry
     * request returns through updateSavedTelemetry, whose car review check is what sends the
     * delayed Gear alerts. A pending what=0 message marks the check as scheduled.
     */
    @SuppressLint("HandlerLeak") private Handler mDelayedGearNotificationsHandler =
            new Handler() {
                @Override public void handleMessage(Message msg) {
                    getTelemetry(null);
                    LogUtils.log(
                            "Checking delayed gear notifications... OK, request for updating telemetry data "
                                    + "proceeded.");
                }
            };
    /**
     * Application context, used to resolve the notification titles and subheaders.
     */
    Context mContext;
    private BaseFordSyncReceivedMessageHandler mBaseFordSyncReceivedMessageHandler;
    /**
     * Links of the individual chain built in initIndividualRequestCallbacks.
     * IndividualRequestResponseListener invokes each one when its field's response arrives.
     */
    GetTelemetryCallback odometerCallback;
    GetTelemetryCallback fuelLevelCallback;
    GetTelemetryCallback fuelStateCallback;
    GetTelemetryCallback consumptionCallback;
    GetTelemetryCallback speedCallback;
    GetTelemetryCallback tiresPressureCallback;
    /**
     * Results of the individual chain, one value and one response code per field. A null code
     * means that step has not finished, and the report prints "wait..." for it.
     * getTelemetryIndividual clears all of them before a new chain.
     */
    String vin;
    String vinResponseCode;
    Integer odometer;
    String odometerResponseCode;
    Double fuelLevel;
    String fuelLevelResponseCode;
    ComponentVolumeStatus fuelState;
    String fuelStateResponseCode;
    Double consumption;
    String consumptionResponseCode;
    Double speed;
    String speedResponseCode;
    TireStatus tiresPressure;
    String tiresPressureResponseCode;

    /**
     * Wires the controller into message handler, Bluetooth and locale events. The chain callbacks
     * are built before IndividualRequestResponseListener is registered, so that listener never
     * finds them null. The last step reschedules a delayed Gear check kept in preferences.
     */
    TelemetryController(
            BaseFordSyncReceivedMessageHandler baseFordSyncReceivedMessageHandler) {
        mContext = FordApplication.getInstance().getApplicationContext();
        mGson = new GsonBuilder().setPrettyPrinting().create();
        mBaseFordSyncReceivedMessageHandler = baseFordSyncReceivedMessageHandler;
        initIndividualRequestCallbacks();
        mBaseFordSyncReceivedMessageHandler.addOnSyncRPCMessageListener(new TelemetryMessageListener(this));
        mBaseFordSyncReceivedMessageHandler.addOnSyncRPCMessageListener(new IndividualRequestResponseListener(this));
        BluetoothManager.addOnBluetoothDeviceConnectionListener(new SyncDeviceConnectionListener(this));
        FordApplication.getInstance().addOnLocaleChangeListener(new CarReviewLocaleListener(this));
        resumeDelayedGearNotificationsHandler();
    }

    /**
     * Builds the fixed order VIN, odometer, fuel level, fuel state, consumption, speed, tire
     * pressure. Each callback publishes a partial report with the fields filled so far and then
     * sends the next request. The tire pressure callback ends the chain with a non-partial report.
     * A step whose request cannot be sent never gets a callback, so its getter calls the next
     * getter itself.
     */
    private void initIndividualRequestCallbacks() {
        vinCallback = new GetTelemetryCallback() {
            @Override public void onResult(TelemetryBO telemetry, String syncResponseCode) {
                notifyTelemetryResponseDetail(
                        getTelemetryResponseDetailForIndividualRequest(), true);
                getOdometer();
            }
        };
        odometerCallback = new GetTelemetryCallback() {
            @Override public void onResult(TelemetryBO telemetry, String syncResponseCode) {
                notifyTelemetryResponseDetail(
                        getTelemetryResponseDetailForIndividualRequest(), true);
                getFuelLevel();
            }
        };
        fuelLevelCallback = new GetTelemetryCallback() {
            @Override public void onResult(TelemetryBO telemetry, String syncResponseCode) {
                notifyTelemetryResponseDetail(
                        getTelemetryResponseDetailForIndividualRequest(), true);
                getFuelState();
            }
        };
        fuelStateCallback = new GetTelemetryCallback() {
            @Override public void onResult(TelemetryBO telemetry, String syncResponseCode) {
                notifyTelemetryResponseDetail(
                        getTelemetryResponseDetailForIndividualRequest(), true);
                getFuelConsumption();
            }
        };
        consumptionCallback = new GetTelemetryCallback() {
            @Override public void onResult(TelemetryBO telemetry, String syncResponseCode) {
                notifyTelemetryResponseDetail(
                        getTelemetryResponseDetailForIndividualRequest(), true);
                getSpeed();
            }
        };
        speedCallback = new GetTelemetryCallback() {
            @Override public void onResult(TelemetryBO telemetry, String syncResponseCode) {
                notifyTelemetryResponseDetail(
                        getTelemetryResponseDetailForIndividualRequest(), true);
                getTiresPressure();
            }
        };
        tiresPressureCallback = new GetTelemetryCallback() {
            @Override public void onResult(TelemetryBO telemetry, String syncResponseCode) {
                notifyTelemetryResponseDetail(
                        getTelemetryResponseDetailForIndividualRequest(), false);
            }
        };
    }

    /**
     * Builds the report for a bulk response or a pushed data message. It has a timestamped header,
     * then every field the adapter carries, with enums and each tire status printed by name or as
     * null. A null adapter gives only the header and "Sync proxy is closed".
     */
    final String getTelemetryResponseDetail(TelemetryRPCMessageAdapter telemetryRPCMessageAdapter) {
        String details = "";

        details += "\n---------------------------------------------------------------------------";
        details += "\nDetails for full request at " + DateUtils
                .formatFullTime(Calendar.getInstance().getTimeInMillis());
        details += "\n---------------------------------------------------------------------------";
        if (telemetryRPCMessageAdapter != null) {
            details += "\nHMI level code = " + mHmiLevel.name();
            details += "\nResponse code = " + telemetryRPCMessageAdapter.getResponseCode();
            details += "\nResponse source = " + telemetryRPCMessageAdapter.getResponseSource();
            details += "\nVIN = " + telemetryRPCMessageAdapter.getVIN();
            details += "\nOdometer = " + telemetryRPCMessageAdapter.getOdometer();
            details += "\nFuel level = " + telemetryRPCMessageAdapter.getFuelLevel();
            // The null check comes before name(), so a missing fuel state prints as "null" and the
            // call does not fail.
            details += "\nFuel state = " + (telemetryRPCMessageAdapter.getFuelLevelState() != null
                    ? telemetryRPCMessageAdapter.getFuelLevelState().name() : null);
            details +=
                    "\nConsumption = " + telemetryRPCMessageAdapter.getInstantFuelConsumption();
            details += "\nSpeed = " + telemetryRPCMessageAdapter.getSpeed();
            // The TireStatus and then each of its four tires are null-checked on their own, so one
            // missing tire prints "null" without hiding the others.
            details += "\nTires pressure = " + (telemetryRPCMessageAdapter.getTirePressure() != null
                    ? "\n\tLF: " + (telemetryRPCMessageAdapter.getTirePressure().getLeftFront() != null
                    ? telemetryRPCMessageAdapter.getTirePressure().getLeftFront().getStatus()
                    .name() : null)
                    + "\n\tLR: " +
                    (telemetryRPCMessageAdapter.getTirePressure().getLeftRear() != null
                            ? telemetryRPCMessageAdapter.getTirePressure().getLeftRear().getStatus()
                            .name() : null)
                    + "\n\tRF: " +
                    (telemetryRPCMessageAdapter.getTirePressure().getRightFront() != null
                            ? telemetryRPCMessageAdapter.getTirePressure().getRightFront().getStatus()
                            .name() : null)
                    + "\n\tRR: " +
                    (telemetryRPCMessageAdapter.getTirePressure().getRightRear() != null
                            ? telemetryRPCMessageAdapter.getTirePressure().getRightRear().getStatus()
                            .name() : null)
                    : null);
        } else {
            details += "\nSync proxy is closed";
        }
        details += "\n---------------------------------------------------------------------------";
        return details;
    }

    /**
     * Removing first keeps the list free of duplicates. Adding a listener that is already present
     * moves it to the end, so it is notified last.
     */
    void addOnTelemetryResponseDetailListener(OnTelemetryResponseDetailListener onTelemetryResponseDetailListener) {
        mOnTelemetryResponseDetailListeners.remove(onTelemetryResponseDetailListener);
        mOnTelemetryResponseDetailListeners.add(onTelemetryResponseDetailListener);
    }


    /**
     * Posts to the main looper, so the log line and every listener call run on the main thread
     * whichever thread built the report. partial is true for the intermediate steps of the
     * individual chain, and false for its last step and for bulk or pushed data.
     */
    void notifyTelemetryResponseDetail(final String detail, final boolean partial) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override public void run() {
                LogUtils.log(detail);
                for (OnTelemetryResponseDetailListener onTelemetryResponseDetailListener : mOnTelemetryResponseDetailListeners) {
                    onTelemetryResponseDetailListener.onDetail(detail, partial);
                }
            }
        });
    }

    /**
     * Report for the individual chain, rebuilt after each step from the controller fields. A field
     * shows its value and result code once its code is set, and "wait..." before that. Example:
     * after the odometer step, the VIN and odometer lines are filled, while the fuel, consumption,
     * speed and tire lines still read "wait...".
     */
    private String getTelemetryResponseDetailForIndividualRequest() {
        String details = "";

        details += "\n---------------------------------------------------------------------------";
        details +=
                "\nDetails for individual request at " + DateUtils.formatFullTime(
                        Calendar.getInstance().getTimeInMillis());
        details += "\n---------------------------------------------------------------------------";
        // The HMI level line is keyed to the VIN code because VIN is the first step of the chain.
        details += "\nHMI level = " + (vinResponseCode != null ? "" + mHmiLevel : "wait...");
        details +=
                "\nVIN = " + (vinResponseCode != null ? vin + " (" + vinResponseCode + ")"
                        : "wait...");
        details += "\nOdometer = " +
                (odometerResponseCode != null ? odometer + " (" + odometerResponseCode + ")"
                        : "wait...");
        details += "\nFuel level = " +
                (fuelLevelResponseCode != null ? fuelLevel + " (" + fuelLevelResponseCode + ")"
                        : "wait...");
        details += "\nFuel state = " +
                (fuelStateResponseCode != null ? fuelState + " (" + fuelStateResponseCode + ")"
                        : "wait...");
        details += "\nConsumption = " +
                (consumptionResponseCode != null
                        ? consumption + " (" + consumptionResponseCode + ")" : "wait...");
        details += "\nSpeed = " + (speedResponseCode != null ? speed + " (" + speedResponseCode + ")"
                : "wait...");
        // With a code but no TireStatus the line reads "null (code)". With both, the code is
        // followed by one indented line per tire.
        details += "\nTires pressure = " + (tiresPressureResponseCode != null
                ? (tiresPressure == null ? null + " (" + tiresPressureResponseCode + ")"
                : "(" + tiresPressureResponseCode + ")"
                + "\n\tLF: " +
                (tiresPressure.getLeftFront() != null ? tiresPressure.getLeftFront().getStatus()
                        .name() : null)
                + "\n\tLR: " +
                (tiresPressure.getLeftRear() != null ? tiresPressure.getLeftRear().getStatus()
                        .name() : null)
                + "\n\tRF: " +
                (tiresPressure.getRightFront() != null ? tiresPressure.getRightFront().getStatus()
                        .name() : null)
                + "\n\tRR: " +
                (tiresPressure.getRightRear() != null ? tiresPressure.getRightRear().getStatus()
                        .name() : null)
                ) : "wait...");
        details = details + "\n" + "---------------------------------------------------------------------------";
        return details;
    }


    /**
     * Reads vehicle data through DIDVehicleReader. Only the VIN is requested here, through a
     * one-shot listener, and the VIN and its result code are handed to the reader with the current
     * HMI level. The caller's callback, if any, receives the saved telemetry and the result code
     * of the response the reader reports back.
     */
    void getTelemetryIndividualDID(GetTelemetryCallback callback) {
        final int requestID;
        final GetTelemetryCallback finalCallback = callback;

        // One ID serves both the VIN request and the listener's filter. It is a final local, so
        // the anonymous listener below can capture it.
        requestID = mBaseFordSyncReceivedMessageHandler.getNextCorrelationID();

        final DIDReadVehicleCallback didReadVehicleCallback = new DIDReadVehicleCallback() {

            @Override public void onReadResponse(GetVehicleDataResponse response) {
                if (finalCallback != null) {
                    finalCallback.onResult(
                            SharedPreferencesManager.getInstance().retrieveTelemetry(),
                            response.getResultCode().name());
                }
            }

        };

        OnSyncRPCMessageListener requestListener = new OnSyncRPCMessageListener() {

            @Override public <T extends RPCMessage> void onRPCMessage(T rpcMessage) {
                if (rpcMessage instanceof GetVehicleDataResponse) {
                    GetVehicleDataResponse getVehicleDataResponse =
                            (GetVehicleDataResponse) rpcMessage;

                    // Only the response carrying this call's correlation ID is handled, so
                    // concurrent calls do not consume each other's responses. That response is
                    // the last this listener waits for.
                    if (getVehicleDataResponse.getCorrelationID() == requestID) {
                        mBaseFordSyncReceivedMessageHandler.removeOnSyncRPCMessageListener(this);
                        new DIDVehicleReader(TelemetryController.this,
                                mBaseFordSyncReceivedMessageHandler, getVehicleDataResponse.getVin(),
                                getVehicleDataResponse.getResultCode().name())
                                .read(didReadVehicleCallback, mHmiLevel);
                    }
                }
            }

        };
        // Registered before sendRequest, so the listener is already in place whenever the response
        // arrives.
        mBaseFordSyncReceivedMessageHandler.addOnSyncRPCMessageListener(requestListener);

        GetVehicleData getVehicleData;
        // Prepare getVehicleData request

        getVehicleData = new GetVehicleData();
        getVehicleData.setVin(true);
        getVehicleData.setCorrelationID(requestID);

        if (mBaseFordSyncReceivedMessageHandler.sendRequest(getVehicleData)) {
            LogUtils.log("Requesting VIN (ID = " + getVehicleData.getCorrelationID() + ")...");
        } else {
            // Could not send the request. Take shortcut to the next one

            LogUtils.log("Error requesting VIN. Proxy closed.");

            // Read the remaining vehicle data without a VIN
            new DIDVehicleReader(this, mBaseFordSyncReceivedMessageHandler, null,
                    "Proxy is closed").read(didReadVehicleCallback, mHmiLevel);
        }
    }


    /**
     * Starts the individual chain. Every value and code is cleared first, so the first report
     * shows "wait..." for every field. That all-wait report is published as partial before the VIN
     * request goes out.
     */
    void getTelemetryIndividual(GetTelemetryCallback callback) {
        // Reset all individual responses
        fuelLevel = null;
        fuelState = null;
        consumption = null;
        tiresPressure = null;
        odometer = null;
        speed = null;
        vin = null;
        fuelLevelResponseCode = null;
        fuelStateResponseCode = null;
        consumptionResponseCode = null;
        tiresPressureResponseCode = null;
        odometerResponseCode = null;
        speedResponseCode = null;
        vinResponseCode = null;

        notifyTelemetryResponseDetail(getTelemetryResponseDetailForIndividualRequest(), true);
        getVin();
    }

    /**
     * Step one of the chain. On a send failure the code becomes "Proxy is closed", which the
     * report prints next to the still-null value. The chain then moves straight to the odometer
     * without publishing a report for this step.
     */
    private void getVin() {
        final GetVehicleData getVehicleData;
        // Prepare getVehicleData request

        getVehicleData = new GetVehicleData();
        getVehicleData.setVin(true);
        vinRequestID = mBaseFordSyncReceivedMessageHandler.getNextCorrelationID();
        getVehicleData.setCorrelationID(vinRequestID);

        if (mBaseFordSyncReceivedMessageHandler.sendRequest(getVehicleData)) {
            LogUtils.log("Requesting VIN (ID = " + getVehicleData.getCorrelationID() + ")...");
        } else {

            // Could not send the request. Take shortcut to the next request
            LogUtils.log("Error requesting VIN");
            vinResponseCode = "Proxy is closed";
            getOdometer();
        }

    }

    /**
     * Step two. Like every step except the last, a send failure records "Proxy is closed" and
     * calls the next getter directly, so one closed proxy runs through every remaining step at
     * once.
     */
    private void getOdometer() {
        final GetVehicleData getVehicleData;
        // Prepare getVehicleData request

        getVehicleData = new GetVehicleData();
        getVehicleData.setOdometer(true);
        odometerRequestID = mBaseFordSyncReceivedMessageHandler.getNextCorrelationID();
        getVehicleData.setCorrelationID(odometerRequestID);

        if (mBaseFordSyncReceivedMessageHandler.sendRequest(getVehicleData)) {
            LogUtils.log("Requesting odometer (ID = " + getVehicleData.getCorrelationID() + ")...");
        } else {

            // Could not send the request. Take shortcut to the next request
            LogUtils.log("Error requesting odometer");
            odometerResponseCode = "Proxy is closed";
            getFuelLevel();
        }
    }

    /**
     * Step three. Its response fills fuelLevel, which the report prints as the raw Double.
     */
    private void getFuelLevel() {

        final GetVehicleData getVehicleData;
        // Prepare getVehicleData request

        getVehicleData = new GetVehicleData();
        getVehicleData.setFuelLevel(true);
        fuelLevelRequestID = mBaseFordSyncReceivedMessageHandler.getNextCorrelationID();
        getVehicleData.setCorrelationID(fuelLevelRequestID);

        if (mBaseFordSyncReceivedMessageHandler.sendRequest(getVehicleData)) {
            LogUtils.log(
                    "Requesting fuel level (ID = " + getVehicleData.getCorrelationID() + ")...");
        } else {

            // Could not send the request. Take shortcut to the next request
            LogUtils.log("Error requesting fuel level");
            fuelLevelResponseCode = "Proxy is closed";
            getFuelState();
        }
    }

    /**
     * Step four. Its response fills fuelState, which the report prints as the enum with its code.
     */
    private void getFuelState() {

        final GetVehicleData getVehicleData;
        // Prepare getVehicleData request

        getVehicleData = new GetVehicleData();
        getVehicleData.setFuelLevelState(true);
        fuelStateRequestID = mBaseFordSyncReceivedMessageHandler.getNextCorrelationID();
        getVehicleData.setCorrelationID(fuelStateRequestID);

        if (mBaseFordSyncReceivedMessageHandler.sendRequest(getVehicleData)) {
            LogUtils.log(
                    "Requesting fuel state (ID = " + getVehicleData.getCorrelationID() + ")...");
        } else {

            // Could not send the request. Take shortcut to the next request
            LogUtils.log("Error requesting fuel state");
            fuelStateResponseCode = "Proxy is closed";
            getFuelConsumption();
        }
    }

    /**
     * Step five. Its response fills consumption from the instantaneous fuel consumption.
     */
    private void getFuelConsumption() {

        final GetVehicleData getVehicleData;
        // Prepare getVehicleData request

        getVehicleData = new GetVehicleData();
        getVehicleData.setInstantFuelConsumption(true);
        consumptionRequestID = mBaseFordSyncReceivedMessageHandler.getNextCorrelationID();
        getVehicleData.setCorrelationID(consumptionRequestID);

        if (mBaseFordSyncReceivedMessageHandler.sendRequest(getVehicleData)) {
            LogUtils.log(
                    "Requesting consumption (ID = " + getVehicleData.getCorrelationID() + ")...");
        } else {

            // Could not send the request. Take shortcut to the next request
            LogUtils.log("Error requesting consumption");
            consumptionResponseCode = "Proxy is closed";
            getSpeed();
        }
    }

    /**
     * Step six. Its response fills speed, and the callback then starts the last step.
     */
    private void getSpeed() {

        final GetVehicleData getVehicleData;
        // Prepare getVehicleData request

        getVehicleData = new GetVehicleData();
        getVehicleData.setSpeed(true);
        speedRequestID = mBaseFordSyncReceivedMessageHandler.getNextCorrelationID();
        getVehicleData.setCorrelationID(speedRequestID);

        if (mBaseFordSyncReceivedMessageHandler.sendRequest(getVehicleData)) {
            LogUtils.log("Requesting speed (ID = " + getVehicleData.getCorrelationID() + ")...");
        } else {

            // Could not send the request. Take shortcut to the next request
            LogUtils.log("Error requesting speed");
            speedResponseCode = "Proxy is closed";
            getTiresPressure();
        }
    }

    /**
     * Final step. On a send failure it publishes the non-partial report itself, because no
     * callback will run to do it.
     */
    private void getTiresPressure() {

        final GetVehicleData getVehicleData;
        // Prepare getVehicleData request

        getVehicleData = new GetVehicleData();
        getVehicleData.setTirePressure(true);
        tiresPressureRequestID = mBaseFordSyncReceivedMessageHandler.getNextCorrelationID();
        getVehicleData.setCorrelationID(tiresPressureRequestID);

        if (mBaseFordSyncReceivedMessageHandler.sendRequest(getVehicleData)) {
            LogUtils.log(
                    "Requesting tires pressure (ID = " + getVehicleData.getCorrelationID() + ")...");
        } else {
            // Could not send the request.
            LogUtils.log("Error requesting tires pressure");
            tiresPressureResponseCode = "Proxy is closed";
            notifyTelemetryResponseDetail(getTelemetryResponseDetailForIndividualRequest(), false);
        }
    }

    /**
     * Refreshes by sending a bulk request without a callback. The reply still reaches
     * updateSavedTelemetry through TelemetryMessageListener, because the ID is registered even
     * with a null callback.
     */
    private void updateLastTripTelemetry() {
        getTelemetry(null);
    }

    /**
     * Starts the task only when no refresh is pending. This method does not queue the first
     * refresh message; initializeLastTripTelemetryData queues it once the baseline reading
     * arrives.
     */
    final void startLastTripTelemetryUpdaterTask() {
        if (!mLastTripHandler.hasMessages(0)) {
            initializeLastTripTelemetryData();
        }
    }

    /**
     * Removing the pending message ends the loop. From then on, updateSavedTelemetry leaves the
     * last-trip fields untouched.
     */
    final void stopLastTripTelemetryUpdaterTask() {
        if (mLastTripHandler.hasMessages(0)) {
            mLastTripHandler.removeMessages(0);
            LogUtils.log("Last trip updater task stopped.");
        }
    }

    /**
     * Start the delayed gear notifications handler.
     *
     * @param delayMillis Delay to run.
     */
    final void startDelayedGearNotificationsHandler(long delayMillis) {
        // At most one check is pending. A second start while one waits keeps the earlier delay and
        // does not restart the countdown.
        if (!mDelayedGearNotificationsHandler.hasMessages(0)) {
            mDelayedGearNotificationsHandler.sendEmptyMessageDelayed(0, delayMillis);
            LogUtils.log("DelayedGearNotificationsHandler has been started.");
        }
    }

    /**
     * Stop the delayed gear notifications handler.
     */
    final void stopDelayedGearNotificationsHandler() {
        // Nothing happens when no check is pending, and in that case no telemetry request is sent
        // either.
        if (mDelayedGearNotificationsHandler.hasMessages(0)) {
            mDelayedGearNotificationsHandler.removeMessages(0);
            // Make sure to update telemetry data, so that last trip data start date is correctly
            // set.
            updateLastTripTelemetry();
            LogUtils.log("DelayedGearNotificationsHandler has been stopped.");
        }
    }

    /**
     * Resume delayed gear notifications handler.
     */
    private void resumeDelayedGearNotificationsHandler() {
        // Called from the constructor. A check recorded in preferences but not scheduled in this
        // handler is scheduled again, with whatever part of the delay is left.
        if (SharedPreferencesManager.getInstance().hasDelayedGearNotifications()
                && !mDelayedGearNotificationsHandler.hasMessages(0)) {
            // The wait is what remains of GEAR_NOTIFICATION_DELAY (600,000 ms) since the car
            // turned off. Example: a car turned off 4 minutes ago gives a 6 minute delay. A car
            // off for 15 minutes exceeds it, so the delay is 0 and the check runs at once.
            long millisSinceLastCarOff =
                    Calendar.getInstance().getTimeInMillis() - SharedPreferencesManager
                            .getInstance().getLastCarOffDate();
            // Has been car off for more than 10 minutes? Notify right away
            startDelayedGearNotificationsHandler(
                    millisSinceLastCarOff <= GEAR_NOTIFICATION_DELAY ? GEAR_NOTIFICATION_DELAY - millisSinceLastCarOff : 0);
            LogUtils.log("DelayedGearNotificationsHandler has been resumed.");
        }
    }

    /**
     * Before last trip telemetry updater task start, we must initialize the last trip related
     * values.
     */
    private void initializeLastTripTelemetryData() {
        // Takes a fresh reading as the baseline. The reset runs on the main looper, and the first
        // refresh is queued only there, after the start odometer and times are set; until then
        // updateSavedTelemetry skips last-trip fields, because no message is pending. With no Sync
        // connection, getTelemetry answers with the saved telemetry, so the baseline is the saved
        // odometer.
        getTelemetry(new GetTelemetryCallback() {
            @Override public void onResult(final TelemetryBO telemetry, String syncResponseCode) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override public void run() {
                        mLastTripInstantFuelConsumptionSum = 0;
                        mLastTripInstantFuelConsumptionCount = 0;
                        // Start and end begin equal, so distance and duration are 0 until the
                        // first refresh.
                        mLastTripStartDate = mLastTripEndDate =
                                Calendar.getInstance().getTimeInMillis();
                        mLastTripStartDistance = mLastTripEndDistance =
                                telemetry.getGeneralData().getOdometer();
                        LogUtils.log("Last trip values initialized.");
                        mLastTripHandler.sendEmptyMessageDelayed(0, LAST_TRIP_UPDATE_DELAY);
                        LogUtils.log("Last trip updater task started.");
                    }
                });
            }
        });
    }

    /**
     * Called only while the last-trip task runs. Each non-null instantaneous consumption adds to
     * the running sum and count, and an odometer value, when present, moves the end distance. The
     * end time is always set to now, even for a null adapter.
     */
    private synchronized void updateLastTripValues(TelemetryRPCMessageAdapter telemetryRPCMessageAdapter) {
        if (telemetryRPCMessageAdapter != null) {
            if (telemetryRPCMessageAdapter.getInstantFuelConsumption() != null) {
                mLastTripInstantFuelConsumptionSum +=
                        telemetryRPCMessageAdapter.getInstantFuelConsumption().floatValue();
                mLastTripInstantFuelConsumptionCount++;
            }
            if (telemetryRPCMessageAdapter.getOdometer() != null) {
                mLastTripEndDistance = telemetryRPCMessageAdapter.getOdometer();
            }
        }
        mLastTripEndDate = Calendar.getInstance().getTimeInMillis();
        LogUtils.log("Last trip values updated.");
    }

    /**
     * <P>Updates latest saved {@link TelemetryBO} with current telemetry data (from user's device
     * and FordSync).</P>
     * <P><BR><STRONG>Important:</STRONG> Method is synchronized.</P>
     *
     * @param telemetryRPCMessageAdapter Telemetry RPC Message.
     * @return Updated {@link TelemetryBO}.
     */
    final synchronized TelemetryBO updateSavedTelemetry(TelemetryRPCMessageAdapter telemetryRPCMessageAdapter) {
        TelemetryBO telemetry = SharedPreferencesManager.getInstance().retrieveTelemetry();

        // Update TelemetryBO fields with data retrieved from Sync, if any
        LogUtils.log(
                "isTelemetryDataFromSyncIgnored: " + ServiceHelper.isTelemetryDataFromSyncIgnored());
        // When Sync data is ignored or the adapter is null, the saved values stay as they are.
        // Review progress, last trip, saving and notifications still run.
        if (!ServiceHelper.isTelemetryDataFromSyncIgnored() && telemetryRPCMessageAdapter != null) {
            // Negative fuel levels are skipped. The level is stored as the reading times 100, cut
            // to int, and the state follows getStateForFuelProgress. Example: 0.3 gives level 30
            // and state LOW.
            if (telemetryRPCMessageAdapter.getFuelLevel() != null
                    && telemetryRPCMessageAdapter.getFuelLevel().floatValue() >= 0) {
                telemetry.getGeneralData().getFuel()
                        .setLevel((int) (telemetryRPCMessageAdapter.getFuelLevel().floatValue() * 100));
                telemetry.getGeneralData().getFuel().setState(
                        getStateForFuelProgress(telemetryRPCMessageAdapter.getFuelLevel().floatValue()));
            }
            // A missing odometer keeps the saved one, and calculateReviewData below then measures
            // progress from that saved value.
            if (telemetryRPCMessageAdapter.getOdometer() != null) {
                telemetry.getGeneralData().setOdometer(telemetryRPCMessageAdapter.getOdometer());
            }
            if (telemetryRPCMessageAdapter.getTirePressure() != null) {
                TireStatus tireStatus = telemetryRPCMessageAdapter.getTirePressure();
                // A tire absent from the message keeps its saved status, like the fields above.
                if (tireStatus.getLeftFront() != null) {
                    telemetry.getTiresPressure()
                            .setLeftFront(getTireVolumeStatus(tireStatus.getLeftFront().getStatus()));
                }
                if (tireStatus.getRightFront() != null) {
                    telemetry.getTiresPressure()
                            .setRightFront(getTireVolumeStatus(tireStatus.getRightFront().getStatus()));
                }
                if (tireStatus.getLeftRear() != null) {
                    telemetry.getTiresPressure()
                            .setLeftRear(getTireVolumeStatus(tireStatus.getLeftRear().getStatus()));
                }
                if (tireStatus.getRightRear() != null) {
                    telemetry.getTiresPressure()
                            .setRightRear(getTireVolumeStatus(tireStatus.getRightRear().getStatus()));
                }
            }
        }
        // Calculate review related fields
        calculateReviewData(telemetry, telemetry.getGeneralData().getOdometer());
        // Update last trip data
        if (mLastTripHandler.hasMessages(0)) {
            // Runs only while the last-trip handler has a pending message. Example: start odometer
            // 10,250 and end odometer 10,268 give a distance of 18. Readings of 6.0 and 8.0 give
            // an average of 7.0, and with no readings the average is 0.
            updateLastTripValues(telemetryRPCMessageAdapter);
            telemetry.getLastTrip().setStartDate(mLastTripStartDate);
            telemetry.getLastTrip().setEndDate(mLastTripEndDate);
            telemetry.getLastTrip().setDistance(mLastTripEndDistance - mLastTripStartDistance);
            // Both ends lose their seconds and milliseconds first. Example: 10:00:45 to 10:20:10
            // becomes 10:00 to 10:20, a duration of 1,200,000 ms.
            telemetry.getLastTrip().setDuration(normalizeLastTripDateForDuration(mLastTripEndDate)
                    - normalizeLastTripDateForDuration(mLastTripStartDate));
            telemetry.getLastTrip().setAverageFuelConsumption(
                    mLastTripInstantFuelConsumptionCount > 0
                            ? (mLastTripInstantFuelConsumptionSum
                            / mLastTripInstantFuelConsumptionCount) : 0);
        }
        SharedPreferencesManager.getInstance().saveTelemetry(telemetry);
        // The data source is set after saveTelemetry has run, on the object returned to the
        // caller.
        telemetry.getDataInfo().setDataSource(TelemetryBO.TelemetryDataSource.CURRENT_FROM_SYNC);
        LogUtils.log("Telemetry updated: " + mGson.toJson(summarizeTelemetryForGear(telemetry)));
        // Checks for car maintenance notifications
        checkCarReviewNotifications();
        return telemetry;
    }

    /**
     * Checks for car review notifications, depending on values set for
     * {@link TelemetryBO#getReview()} review fields.
     */
    void checkCarReviewNotifications() {
        // The check runs on the main looper after this method returns, and it reads telemetry back
        // from preferences. Because the save happens before this call, the check sees the values
        // just saved.
        Handler handler = new Handler(Looper.getMainLooper());
        // Run it on main thread, cause its content is intended to be run on main thread
        handler.post(new Runnable() {
            @Override public void run() {
                synchronized (this) {
                    // A run that finds the flag set returns at once. The flag is cleared only
                    // after the whole loop.
                    if (mIsCheckingCarReviewNotifications) {
                        LogUtils.log("Car maintenance checking already in progress.");
                        return;
                    }
                    mIsCheckingCarReviewNotifications = true;
                }
                LogUtils.log("Checking car maintenance notifications...");
                List<GearNotification> carMaintenanceGearNotifications =
                        getCarMaintenanceGearNotifications();
                // The list holds at most one notification per type, in the order car review, oil
                // change, alignment.
                for (GearNotification gearNotification : carMaintenanceGearNotifications) {
                    switch (gearNotification.getType()) {
                        // Sync and Gear are tracked separately for each type. Sync is notified
                        // only while the proxy is connected; Gear is notified regardless. Each
                        // flag is set after sending, so each target fires once until its flag is
                        // cleared. Both flags of a type use the same index, here TYPE_REVIEW.
                        case GearNotificationType.TYPE_CAR_SERVICE:
                            // Check periodic maintenance notification for sync
                            if (!SharedPreferencesManager.getInstance()
                                    .wasCarMaintenanceNotifiedOnSync(CarMaintenanceType.TYPE_REVIEW)
                                    && mBaseFordSyncReceivedMessageHandler.isProxyConnected()) {
                                SyncNotificationManager
                                        .getInstance().enqueueCarReviewNotification(
                                        gearNotification.getExtraParam("carMaintenanceTarget"));
                                // Mark it as notified
                                SharedPreferencesManager.getInstance()
                                        .setCarMaintenanceNotifiedOnSync(CarMaintenanceType.TYPE_REVIEW, true);
                            }
                            // Check periodic maintenance notification for gear
                            if (!SharedPreferencesManager.getInstance()
                                    .wasCarMaintenanceNotifiedOnGear(CarMaintenanceType.TYPE_REVIEW)) {
                                // A notification is sent
                                GearNotificationManager
                                        .getInstance()
                                        .sendSilenceNotification(gearNotification);
                                // Sending a Gear alert ends any pending delayed check and clears
                                // its stored flag. Stopping a pending check also requests
                                // telemetry; when that reply runs this check again, the notified
                                // flags set here keep the alert from being resent.
                                stopDelayedGearNotificationsHandler();
                                SharedPreferencesManager.getInstance()
                                        .setHasDelayedGearNotifications(false);
                                // Mark it as notified
                                SharedPreferencesManager.getInstance()
                                        .setCarMaintenanceNotifiedOnGear(CarMaintenanceType.TYPE_REVIEW, true);
                            }

                            break;
                        // Same two-target pattern as the car review case, with the TYPE_OIL flags
                        // and the oil change Sync message.
                        case GearNotificationType.TYPE_OIL_CHANGE:
                            // Check  oil change maintenance notification for sync
                            if (!SharedPreferencesManager.getInstance()
                                    .wasCarMaintenanceNotifiedOnSync(CarMaintenanceType.TYPE_OIL)
                                    && mBaseFordSyncReceivedMessageHandler.isProxyConnected()) {
                                SyncNotificationManager
                                        .getInstance().enqueueCarOilChangeNotification(
                                        gearNotification.getExtraParam("carMaintenanceTarget"));
                                // Mark it as notified
                                SharedPreferencesManager.getInstance()
                                        .setCarMaintenanceNotifiedOnSync(CarMaintenanceType.TYPE_OIL, true);
                            }
                            // Check oil change maintenance notification for gear
                            if (!SharedPreferencesManager.getInstance()
                                    .wasCarMaintenanceNotifiedOnGear(CarMaintenanceType.TYPE_OIL)) {
                                GearNotificationManager
                                        .getInstance()
                                        .sendSilenceNotification(gearNotification);
                                stopDelayedGearNotificationsHandler();
                                SharedPreferencesManager.getInstance()
                                        .setHasDelayedGearNotifications(false);
                                // Mark it as notified
                                SharedPreferencesManager.getInstance()
                                        .setCarMaintenanceNotifiedOnGear(CarMaintenanceType.TYPE_OIL, true);
                            }
                            break;
                        // Same pattern again, with the TYPE_ALIGNMENT flags and the alignment Sync
                        // message.
                        case GearNotificationType.TYPE_ALIGNMENT:
                            // Check alignment maintenance notification for sync
                            if (!SharedPreferencesManager.getInstance()
                                    .wasCarMaintenanceNotifiedOnSync(CarMaintenanceType.TYPE_ALIGNMENT)
                                    && mBaseFordSyncReceivedMessageHandler.isProxyConnected()) {
                                SyncNotificationManager
                                        .getInstance().enqueueCarAlignmentNotification(
                                        gearNotification.getExtraParam("carMaintenanceTarget"));
                                // Mark it as notified
                                SharedPreferencesManager.getInstance()
                                        .setCarMaintenanceNotifiedOnSync(CarMaintenanceType.TYPE_ALIGNMENT, true);
                            }
                            // Check alignment maintenance notification for gear
                            if (!SharedPreferencesManager.getInstance()
                                    .wasCarMaintenanceNotifiedOnGear(CarMaintenanceType.TYPE_ALIGNMENT)) {
                                GearNotificationManager
                                        .getInstance()
                                        .sendSilenceNotification(gearNotification);
                                stopDelayedGearNotificationsHandler();
                                SharedPreferencesManager.getInstance()
                                        .setHasDelayedGearNotifications(false);
                                // Mark it as notified
                                SharedPreferencesManager.getInstance()
                                        .setCarMaintenanceNotifiedOnGear(CarMaintenanceType.TYPE_ALIGNMENT, true);
                            }
                            break;
                        // Types other than these three are only logged and send nothing.
                        default:
                            LogUtils.log(
                                    "Unknown notification type: " + gearNotification.getType());
                            break;
                    }
                }
                synchronized (this) {
                    mIsCheckingCarReviewNotifications = false;
                }
                LogUtils.log(carMaintenanceGearNotifications.isEmpty() ? "No notifications"
                        : "Notifications found: " + carMaintenanceGearNotifications.size());
            }
        });
    }

    /**
     * Drops seconds and milliseconds in the default time zone, and keeps the hour and minute.
     */
    private static long normalizeLastTripDateForDuration(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Calculates car review data for specified {@code telemetryBO}.
     *
     * @param telemetryBO The telemetry whose review fields are updated.
     * @param odometer it can be a different value than the telemetry general data odometer,
     * in order to check review status even if odometer is not currently available (ex., Sync
     * is disconnected, device retrieved the data itself).
     */
    synchronized public static void calculateReviewData(TelemetryBO telemetryBO,
            int odometer) {

        // Progress is the share of the current period's offset that is still left: (next target −
        // odometer) / offset(carReviewPeriod). Example: a next oil change at 20,000, an odometer
        // of 19,600 and an offset of 8,000 give 0.05, which is LOW. A target already passed gives
        // a negative progress, which is also LOW. Each component is recomputed only when its
        // target is set: a distance above 0, or a non-empty date.
        int carReviewPeriod = telemetryBO.getReview().getCarReviewPeriod();
        if (telemetryBO.getReview().getNextOilChangeDistance() > 0) {
            long distanceOffsetForCurrentPeriod =
                    TelemetryReviewOffset.DISTANCE_OFFSET_TO_CHANGE_OIL.offset(carReviewPeriod);
            telemetryBO.getReview().setOilChangeProgress(
                    ((float) (telemetryBO.getReview().getNextOilChangeDistance() - odometer)
                            / (distanceOffsetForCurrentPeriod * 1.0f)));
            telemetryBO.getReview().setOilChangeStatus(
                    getReviewStatusForDistanceProgress(
                            telemetryBO.getReview().getOilChangeProgress()));
        }
        if (telemetryBO.getReview().getNextAlignmentDistance() > 0) {
            long distanceOffsetForCurrentPeriod =
                    TelemetryReviewOffset.DISTANCE_OFFSET_TO_ALIGN_TIRES.offset(carReviewPeriod);
            telemetryBO.getReview().setAlignmentProgress(
                    ((float) (telemetryBO.getReview().getNextAlignmentDistance() - odometer)
                            / (distanceOffsetForCurrentPeriod * 1.0f)));
            telemetryBO.getReview().setAlignmentStatus(
                    getReviewStatusForDistanceProgress(
                            telemetryBO.getReview().getAlignmentProgress()));
        }
        // Car review instance fields
        if (telemetryBO.getReview().getNextCarReviewDistance() > 0
                && telemetryBO.getReview().getNextCarReviewDate().length() > 0) {
            // get distance progress
            long distanceOffsetForCurrentPeriod =
                    TelemetryReviewOffset.DISTANCE_OFFSET_TO_REVIEW_CAR.offset(carReviewPeriod);
            // With both targets, distance progress and date progress are each stored with their
            // own status, and the overall progress follows the worse of the two.
            float carReviewDistanceProgress =
                    ((float) (telemetryBO.getReview().getNextCarReviewDistance() - odometer) /
                            (distanceOffsetForCurrentPeriod * 1.0f));
            // get date progress
            long dateOffsetForCurrentPeriod =
                    TelemetryReviewOffset.DATE_OFFSET_TO_REVIEW_CAR.offset(carReviewPeriod);
            // Date progress is the milliseconds left until the parsed review date, divided by the
            // date offset. Its LOW threshold is 0.1, against 0.05 for distance.
            float carReviewDateProgress = (float) (DateUtils.parseDateToLong(
                    telemetryBO.getReview().getNextCarReviewDate())
                    - Calendar.getInstance().getTimeInMillis())
                    / (dateOffsetForCurrentPeriod * 1.0f);
            // Set distance and date progress values (along with their respective statuses)
            telemetryBO.getReview().setCarReviewDistanceProgress(carReviewDistanceProgress);
            telemetryBO.getReview().setCarReviewDistanceStatus(
                    getReviewStatusForDistanceProgress(carReviewDistanceProgress));
            telemetryBO.getReview().setCarReviewDateProgress(carReviewDateProgress);
            telemetryBO.getReview().setCarReviewDateStatus(
                    getReviewStatusForDateProgress(carReviewDateProgress));
            // Compare them to get the worst status between date and distance
            if (compareStatus(telemetryBO.getReview().getCarReviewDistanceStatus(),
                    telemetryBO.getReview().getCarReviewDateStatus()) < 0) {
                // Distance wins only when its status is strictly worse, meaning a lower weight; a
                // tie falls to the date branch. Example: distance LOW (1) against date MEDIUM (2)
                // gives -1, so distance is used.
                telemetryBO.getReview().setCarReviewProgress(carReviewDistanceProgress);
                telemetryBO.getReview().setCarReviewStatus(
                        getReviewStatusForDistanceProgress(carReviewDistanceProgress));
            } else {
                telemetryBO.getReview().setCarReviewProgress(carReviewDateProgress);
                telemetryBO.getReview().setCarReviewStatus(
                        getReviewStatusForDateProgress(carReviewDateProgress));
            }
        } else if (telemetryBO.getReview().getNextCarReviewDistance() > 0) {
            // Only a distance target is set. The overall and distance fields are written, and the
            // date fields keep their saved values.
            long distanceOffsetForCurrentPeriod =
                    TelemetryReviewOffset.DISTANCE_OFFSET_TO_REVIEW_CAR.offset(carReviewPeriod);
            float carReviewProgress = ((float) (telemetryBO.getReview().getNextCarReviewDistance() -
                    odometer) / (distanceOffsetForCurrentPeriod * 1.0f));
            telemetryBO.getReview().setCarReviewProgress(carReviewProgress);
            telemetryBO.getReview()
                    .setCarReviewStatus(getReviewStatusForDistanceProgress(carReviewProgress));
            telemetryBO.getReview().setCarReviewDistanceProgress(carReviewProgress);
            telemetryBO.getReview().setCarReviewDistanceStatus(
                    getReviewStatusForDistanceProgress(carReviewProgress));
        } else if (telemetryBO.getReview().getNextCarReviewDate().length() > 0) {
            // Only a date target is set. The overall and date fields are written with the date
            // thresholds, and the distance fields are left as they were.
            long dateOffsetForCurrentPeriod =
                    TelemetryReviewOffset.DATE_OFFSET_TO_REVIEW_CAR.offset(carReviewPeriod);
            float carReviewProgress = (float) (DateUtils
                    .parseDateToLong(telemetryBO.getReview().getNextCarReviewDate())
                    - Calendar.getInstance().getTimeInMillis()) /
                    (dateOffsetForCurrentPeriod * 1.0f);
            telemetryBO.getReview().setCarReviewProgress(carReviewProgress);
            telemetryBO.getReview()
                    .setCarReviewStatus(getReviewStatusForDateProgress(carReviewProgress));
            telemetryBO.getReview().setCarReviewDateProgress(carReviewProgress);
            telemetryBO.getReview().setCarReviewDateStatus(
                    getReviewStatusForDateProgress(carReviewProgress));
        }
    }

    /**
     * Compares worse telemetry review status.
     *
     * @param status1 First status to compare.
     * @param status2 Second status to compare.
     * @return 0 if status are the same. Any value less than 0 if status1 is worse than status2.
     * Any greater value is status2 is worse than status1.
     */
    private static int compareStatus(String status1, String status2) {
        // A negative result means status1 is worse. Example: LOW (1) against HIGH (3) gives -2.
        return getStatusWeight(status1) - getStatusWeight(status2);
    }

    private static int getStatusWeight(String status) {
        // Weights are LOW 1, MEDIUM 2, and 3 for any other string, including an empty or null
        // status, so an unset status ranks with HIGH as the least urgent.
        return TelemetryBO.ComponentReviewStatus.STATUS_LOW.equals(status) ? 1
                : TelemetryBO.ComponentReviewStatus.STATUS_MEDIUM.equals(status) ? 2 : 3;
    }

    /**
     * Sends a GetVehicleData for the data the adapter reads; TelemetryMessageListener answers
     * {@code callback} with the response. If the request cannot be sent, {@code callback} gets the
     * saved telemetry at once.
     */
    void getTelemetry(GetTelemetryCallback callback) {
        LogUtils.log("Trying request telemetry...");
        GetVehicleData getVehicleData = new GetVehicleData();
        getVehicleData.setVin(true);
        getVehicleData.setFuelLevel(true);
        getVehicleData.setFuelLevelState(true);
        getVehicleData.setInstantFuelConsumption(true);
        getVehicleData.setOdometer(true);
        getVehicleData.setTirePressure(true);
        getVehicleData.setSpeed(true);
        int requestID = mBaseFordSyncReceivedMessageHandler.getNextCorrelationID();
        getVehicleData.setCorrelationID(requestID);
        // The ID is recorded before sending, so it exists whenever the reply arrives.
        // TelemetryMessageListener treats any ID present here, even one with a null callback, as a
        // bulk reply to process.
        mTelemetryCallbacks.put(requestID, callback);
        if (mBaseFordSyncReceivedMessageHandler.sendRequest(getVehicleData)) {
            LogUtils.log("Requesting telemetry (ID = " + requestID + ")...");
        } else {
            LogUtils.log("Error requesting telemetry. Proxy closed.");
            mTelemetryCallbacks.remove(requestID);
            if (callback != null) {
                callback.onResult(SharedPreferencesManager.getInstance().retrieveTelemetry(), "Proxy is closed");
            }
        }
    }

    private static String getTireVolumeStatus(ComponentVolumeStatus componentVolumeStatus) {
        // Maps the SDL tire status to the TelemetryBO constant. NORMAL, LOW and NOT_SUPPORTED map
        // by name, every other value maps to UNKNOWN, and null stays null.
        return componentVolumeStatus != null ? (componentVolumeStatus ==
                ComponentVolumeStatus.NORMAL ?
                TelemetryBO.ComponentVolumeStatus.NORMAL : componentVolumeStatus ==
                ComponentVolumeStatus.LOW ?
                TelemetryBO.ComponentVolumeStatus.LOW :
                componentVolumeStatus == ComponentVolumeStatus.NOT_SUPPORTED ?
                        TelemetryBO.ComponentVolumeStatus.NOT_SUPPORTED
                        : TelemetryBO.ComponentVolumeStatus.UNKNOWN)
                : null;
    }

    private static String getReviewStatusForDistanceProgress(float progress) {
        // Distance bands: LOW at or below 0.05, MEDIUM above 0.05 and below 0.5, HIGH from 0.5.
        // Example: 0.05 is LOW, 0.3 is MEDIUM, 0.5 is HIGH.
        return progress <= 0.05F
                ? TelemetryBO.ComponentReviewStatus.STATUS_LOW :
                progress > 0.05F
                        && progress < 0.5F
                        ? TelemetryBO.ComponentReviewStatus.STATUS_MEDIUM
                        : TelemetryBO.ComponentReviewStatus.STATUS_HIGH;
    }

    private static String getReviewStatusForDateProgress(float progress) {
        // Same bands as distance, except LOW reaches 0.1. Example: 0.08 is LOW here but MEDIUM for
        // distance.
        return progress <= 0.1F
                ? TelemetryBO.ComponentReviewStatus.STATUS_LOW :
                progress > 0.1F
                        && progress < 0.5F
                        ? TelemetryBO.ComponentReviewStatus.STATUS_MEDIUM
                        : TelemetryBO.ComponentReviewStatus.STATUS_HIGH;
    }

    public static String getStateForFuelProgress(float progress) {
        // Fuel bands: ALERT at or below 0.1, LOW above 0.1 and below 0.5, NORMAL otherwise.
        // Example: 0.5 itself is NORMAL.
        return progress <= 0.1F
                ? TelemetryBO.ComponentVolumeStatus.ALERT :
                progress > 0.1F && progress < 0.5F
                        ? TelemetryBO.ComponentVolumeStatus.LOW
                        : TelemetryBO.ComponentVolumeStatus.NORMAL;
    }

    final void notifyGetTelemetryResult(int correlationID, TelemetryBO telemetryBO,
            String syncResponseCode) {
        // Callbacks are one-shot. The entry is removed before the callback runs, so a later reply
        // with the same ID does not reach the callback again.
        GetTelemetryCallback callback = mTelemetryCallbacks.get(correlationID);
        if (callback != null) {
            // Consume
            mTelemetryCallbacks.remove(correlationID);
            callback.onResult(telemetryBO, syncResponseCode);
        }
    }

    /**
     * Subscribes to four fields only: fuel level, instantaneous consumption, tire pressure and
     * odometer. Their pushes arrive as OnVehicleData. The ID kept here is matched against the
     * SubscribeVehicleDataResponse to judge the result.
     */
    final void subscribeTelemetryDataListener() {
        SubscribeVehicleData subscribeVehicleData = new SubscribeVehicleData();
        subscribeVehicleData.setFuelLevel(true);
        subscribeVehicleData.setInstantFuelConsumption(true);
        subscribeVehicleData.setTirePressure(true);
        subscribeVehicleData.setOdometer(true);
        mSubscribedTelemetryListenerID = mBaseFordSyncReceivedMessageHandler.getNextCorrelationID();
        subscribeVehicleData.setCorrelationID(mSubscribedTelemetryListenerID);
        if (mBaseFordSyncReceivedMessageHandler.sendRequest(subscribeVehicleData)) {
            LogUtils.log("Telemetry data listener subscription requested.");
        } else {
            LogUtils.log("Error subscribing telemetry data listener.");
        }
    }

    /**
     * Unsubscribes everything subscribeTelemetryDataListener subscribed, so the next OnHMIStatus
     * subscribes again.
     */
    void unsubscribeTelemetryDataListener() {
        UnsubscribeVehicleData unsubscribeVehicleData = new UnsubscribeVehicleData();
        unsubscribeVehicleData.setFuelLevel(true);
        unsubscribeVehicleData.setInstantFuelConsumption(true);
        unsubscribeVehicleData.setTirePressure(true);
        unsubscribeVehicleData.setOdometer(true);
        unsubscribeVehicleData.setCorrelationID(mSubscribedTelemetryListenerID);
        mBaseFordSyncReceivedMessageHandler.sendRequest(unsubscribeVehicleData);
        mSubscribedTelemetryListenerID = -1;
    }

    /**
     * Summarizes {@code telemetryBO} to instantiates a new {@link GearTelemetrySummaryBO}. This
     * summary
     * is a smaller version of the original telemetry bo and must be used to ensure that the message
     * sent to Gear is not big as it should be.
     *
     * @param telemetryBO A {@link TelemetryBO}. Cannot be {@code null}.
     * @return A {@link GearTelemetrySummaryBO} equivalent to {@code telemetryBO}.
     */
    public static GearTelemetrySummaryBO summarizeTelemetryForGear(TelemetryBO telemetryBO) {
        // Copies the fuel level, fuel state, tire statuses and review statuses unchanged, and
        // turns numbers and dates into display strings with TelemetryFormatter. Optional parts are
        // copied only when set: the last trip when its start date is above 0, each next distance
        // when it is above 0, and the next review date when it is non-empty.
        GearTelemetrySummaryBO gearTelemetrySummaryBO = new GearTelemetrySummaryBO();
        // General data
        gearTelemetrySummaryBO.getGeneralData().getFuel()
                .setLevel(telemetryBO.getGeneralData().getFuel().getLevel());
        gearTelemetrySummaryBO.getGeneralData().getFuel()
                .setState(telemetryBO.getGeneralData().getFuel().getState());
        gearTelemetrySummaryBO.getGeneralData().setOdometer(
                TelemetryFormatter.formatDistance(telemetryBO.getGeneralData().getOdometer()));
        // Last trip fields
        if (telemetryBO.getLastTrip().getStartDate() > 0) {
            gearTelemetrySummaryBO.getLastTrip().setStartDate(
                    TelemetryFormatter.formatLastTripDateTime(
                            telemetryBO.getLastTrip().getStartDate()));
            gearTelemetrySummaryBO.getLastTrip().setEndDate(TelemetryFormatter
                    .formatLastTripDateTime(telemetryBO.getLastTrip().getEndDate()));
            gearTelemetrySummaryBO.getLastTrip().setDistance(
                    TelemetryFormatter.formatDistance(
                            telemetryBO.getLastTrip().getDistance()));
            gearTelemetrySummaryBO.getLastTrip().setDuration(
                    TelemetryFormatter.formatDuration(
                            telemetryBO.getLastTrip().getDuration()));
            gearTelemetrySummaryBO.getLastTrip().setAverageFuelConsumption(
                    TelemetryFormatter.formatFuelConsumption(
                            telemetryBO.getLastTrip().getAverageFuelConsumption()));
        }
        // Tires pressure data
        gearTelemetrySummaryBO.getTiresPressure().setLeftFront(
                telemetryBO.getTiresPressure().getLeftFront());
        gearTelemetrySummaryBO.getTiresPressure().setLeftRear(
                telemetryBO.getTiresPressure().getLeftRear());
        gearTelemetrySummaryBO.getTiresPressure().setRightFront(
                telemetryBO.getTiresPressure().getRightFront());
        gearTelemetrySummaryBO.getTiresPressure().setRightRear(
                telemetryBO.getTiresPressure().getRightRear());
        // Review data values
        gearTelemetrySummaryBO.getReview()
                .setOilChangeStatus(telemetryBO.getReview().getOilChangeStatus());
        gearTelemetrySummaryBO.getReview()
                .setAlignmentStatus(telemetryBO.getReview().getAlignmentStatus());
        gearTelemetrySummaryBO.getReview()
                .setCarReviewStatus(telemetryBO.getReview().getCarReviewStatus());
        if (telemetryBO.getReview().getNextOilChangeDistance() > 0) {
            gearTelemetrySummaryBO.getReview().setNextOilChangeDistance(TelemetryFormatter
                    .formatDistance(telemetryBO.getReview().getNextOilChangeDistance()));
        }
        if (telemetryBO.getReview().getNextAlignmentDistance() > 0) {
            gearTelemetrySummaryBO.getReview()
                    .setNextAlignmentDistance(TelemetryFormatter
                            .formatDistance(telemetryBO.getReview().getNextAlignmentDistance()));
        }
        if (telemetryBO.getReview().getNextCarReviewDistance() > 0) {
            gearTelemetrySummaryBO.getReview()
                    .setNextCarReviewDistance(TelemetryFormatter
                            .formatDistance(telemetryBO.getReview().getNextCarReviewDistance()));
        }
        if (telemetryBO.getReview().getNextCarReviewDate().length() > 0) {
            gearTelemetrySummaryBO.getReview().setNextCarReviewDate(TelemetryFormatter
                    .formatCarReviewDate(
                            DateUtils.parseDateToLong(
                                    telemetryBO.getReview().getNextCarReviewDate())));
        }
        return gearTelemetrySummaryBO;
    }

    /**
     * Schedules {@link android.provider.CalendarContract.Events#CONTENT_URI} entry for car review
     * based on the
     * data set on {@code telemetryBO}, if not already scheduled; otherwise, updates it by setting
     * its date according to {@code telemetryBO}.
     *
     * @param telemetryBO The telemetry containing car review data.
     */
    public static void scheduleOrUpdateCarReviewEventInCalendar(final TelemetryBO telemetryBO) {
        // Without WRITE_CALENDAR nothing is written. The permission check is started on the
        // current activity and the failure is logged.
        Context context = FordApplication.getInstance().getApplicationContext();
        if (ActivityCompat.checkSelfPermission(
                        context,
                        Manifest.permission.WRITE_CALENDAR)
                        != PackageManager.PERMISSION_GRANTED) {
            // We have to ask for this permission
            PermissionManager.getInstance().checkAllPermissions(
                    ContextHelper.getInstance().getCurrentActivity());
            // Say about this problem
            LogUtils.log("Unable to write to calendar. " +
                    "WRITE_CALENDAR permission not granted!");
        } else {
            String eventTitle;
            String eventDesc;
            long eventStart;
            long eventEnd;
            // Try to find the car review event already created on the calendar (for first occurrence)
            long eventID = findCarReviewEvent();
            // There is no entry on the calendar for this event?
            if (eventID == -1) {
                // Create a new one
                eventTitle = context.getString(
                        R.string.telemetry_scheduled_car_review_title,
                        getEventTitlePrefix());
                eventDesc = context.getString(
                        R.string.telemetry_scheduled_car_review_message,
                        getAppName());
                // A new event covers the whole day of the next review date, from
                // DateUtils.getBeginOfDay to getEndOfDay, and its title and description come from
                // the same strings that CarReviewLocaleListener uses.
                long longDate = DateUtils.parseDateToLong(
                        telemetryBO.getReview().getNextCarReviewDate());
                eventStart = DateUtils.getBeginOfDay(longDate);
                eventEnd = DateUtils.getEndOfDay(longDate);
                CalendarEventManager.getInstance().addEvent(
                        eventTitle,
                        eventDesc,
                        eventStart, eventEnd, false);
            } else {
                // Update entry date
                ContentValues contentValues = new ContentValues();
                CalendarEventManager calendarEventManager = CalendarEventManager.getInstance();
                long longDate = DateUtils.parseDateToLong(
                        telemetryBO.getReview().getNextCarReviewDate());
                // Only the start and end are rewritten, so the title and description stay as they
                // were at creation or as CarReviewLocaleListener last set them.
                contentValues.put(CalendarContract.Events.DTSTART,
                        DateUtils.getBeginOfDay(longDate));
                contentValues.put(CalendarContract.Events.DTEND,
                        DateUtils.getEndOfDay(longDate));
                calendarEventManager.updateEvent(eventID, contentValues);
            }
        }
    }

    static long findCarReviewEvent() {
        // Searches by the title prefix, passing 0 and a time carReviewPeriod months from now to
        // getEventIdByTitle. Example: a period of 6 gives a time six months ahead. The callers
        // read -1 as no matching event.
        TelemetryBO telemetry = SharedPreferencesManager.getInstance().retrieveTelemetry();
        Calendar calendar = Calendar.getInstance();
        // Run up to the date which car review will be done
        calendar.add(Calendar.MONTH, telemetry.getReview().getCarReviewPeriod());
        return CalendarEventManager.getInstance().getEventIdByTitle(
                getEventTitlePrefix(), 0, calendar.getTimeInMillis());
    }

    /**
     * The bracketed app name is used both as the argument for the event title string and as the
     * key that findCarReviewEvent searches with.
     */
    static String getEventTitlePrefix() {
        return "[" + getAppName() + "]";
    }

    static String getAppName() {
        return FordApplication.getInstance().getApplicationContext()
                .getString(R.string.app_name);
    }

    /**
     * Creates a list of {@link GearNotification} for car maintenances matching according to the
     * status of each car review reason.
     *
     * @return A non {@code null} list of gear notifications, one for (at most) each car
     * review component.
     */
    private List<GearNotification> getCarMaintenanceGearNotifications() {
        // Reads the saved telemetry and adds one notification for each component whose status is
        // LOW, in the order car review, oil change, alignment. The list is empty when no component
        // is LOW.
        TelemetryBO telemetryBO = SharedPreferencesManager.getInstance().retrieveTelemetry();
        List<GearNotification> gearNotifications = new ArrayList<>(4);
        if (telemetryBO.getReview().getCarReviewStatus().length() > 0
                && telemetryBO.getReview().getCarReviewStatus()
                .equals(TelemetryBO.ComponentReviewStatus.STATUS_LOW)) {
            String carMaintenanceTarget;
            // Chooses the shown target by the worse of distance and date. Equal statuses show both
            // the date and the distance; a positive result, where date is worse, shows only the
            // date; a negative result shows only the distance in km.
            int worseComparedToDateForReview =
                    compareStatus(telemetryBO.getReview().getCarReviewDistanceStatus(),
                            telemetryBO.getReview().getCarReviewDateStatus());
            // Found an equivalent comparative status?
            if (worseComparedToDateForReview == 0) {
                carMaintenanceTarget =
                        TelemetryFormatter.formatCarReviewDate(DateUtils.parseDateToLong(
                                telemetryBO.getReview().getNextCarReviewDate())) + "<br/>" +
                                TelemetryFormatter.formatDistance(
                                        telemetryBO.getReview().getNextCarReviewDistance())
                                + " km";
                // Worse status is for date?
            } else if (worseComparedToDateForReview > 0) {
                carMaintenanceTarget = TelemetryFormatter.formatCarReviewDate(
                        DateUtils.parseDateToLong(
                                telemetryBO.getReview().getNextCarReviewDate()));
            } else {
                carMaintenanceTarget = TelemetryFormatter.formatDistance(
                        telemetryBO.getReview().getNextCarReviewDistance()) + " km";
            }
            LogUtils.log(
                    "Date or distance to review your car has been reached. Preparing notification...");
            // The target text travels in the extra param carMaintenanceTarget, which
            // checkCarReviewNotifications reads back for the Sync message.
            gearNotifications.add(new GearNotification.GearNotificationBuilder(
                    GearNotificationType.TYPE_CAR_SERVICE)
                    .title(mContext.getString(R.string.rich_notification_maintenance_review_title))
                    .icon(R.drawable.logo_notifications)
                    .primaryTemplate(new PrimaryTemplate.PrimaryTemplateBuilder()
                            .subHeader(mContext.getString(
                                    R.string.rich_notification_maintenance_review_sub_header))
                            .build())
                    .addExtraParam("carMaintenanceTarget", carMaintenanceTarget)
                    .build());
        }
        if (telemetryBO.getReview().getOilChangeStatus().length() > 0
                && telemetryBO.getReview().getOilChangeStatus()
                .equals(TelemetryBO.ComponentReviewStatus.STATUS_LOW)) {
            LogUtils.log("Distance to change oil has been reached. Preparing notification...");
            // Oil change and alignment have only a distance target, so their text is always the
            // next distance in km.
            String carMaintenanceTarget = TelemetryFormatter.formatDistance(
                    telemetryBO.getReview().getNextOilChangeDistance()) + " km";
            gearNotifications.add(new GearNotification.GearNotificationBuilder(
                    GearNotificationType.TYPE_OIL_CHANGE)
                    .title(mContext.getString(R.string.rich_notification_maintenance_oil_title))
                    .icon(R.drawable.logo_notifications)
                    .primaryTemplate(new PrimaryTemplate.PrimaryTemplateBuilder()
                            .subHeader(mContext.getString(
                                    R.string.rich_notification_maintenance_oil_sub_header))
                            .build())
                    .addExtraParam("carMaintenanceTarget", carMaintenanceTarget)
                    .build());
        }
        if (telemetryBO.getReview().getAlignmentStatus().length() > 0
                && telemetryBO.getReview().getAlignmentStatus()
                .equals(TelemetryBO.ComponentReviewStatus.STATUS_LOW)) {
            LogUtils.log("Distance for alignment has been reached. Preparing notification...");
            String carMaintenanceTarget = TelemetryFormatter.formatDistance(
                    telemetryBO.getReview().getNextAlignmentDistance()) + " km";
            gearNotifications.add(new GearNotification.GearNotificationBuilder(
                    GearNotificationType.TYPE_ALIGNMENT)
                    .title(mContext
                            .getString(R.string.rich_notification_maintenance_alignment_title))
                    .icon(R.drawable.logo_notifications)
                    .primaryTemplate(new PrimaryTemplate.PrimaryTemplateBuilder()
                            .subHeader(mContext.getString(
                                    R.string.rich_notification_maintenance_alignment_sub_header))
                            .build())
                    .addExtraParam("carMaintenanceTarget", carMaintenanceTarget)
                    .build());
        }
        return gearNotifications;
    }

    /**
     * Replaces null values found on {@code out} (GetVehicleDataResponse to be sent as result) for
     * values
     * retrieved individually.
     *
     * @param out The GetVehicleDataResponse to be sent as result.
     * @param in The GetVehicleDataResponse retrieved individually.
     */
    private void replaceResponseNullValues(GetVehicleDataResponse out,
            GetVehicleDataResponse in) {

        if (out.getOdometer() == null) {
            out.setOdometer(in.getOdometer());
        }
        if (out.getFuelLevel() == null) {
            out.setFuelLevel(in.getFuelLevel());
        }
        if (out.getInstantFuelConsumption() == null) {
            out.setInstantFuelConsumption(in.getInstantFuelConsumption());
        }
        if (out.getTirePressure() == null) {
            out.setTirePressure(in.getTirePressure());
        }
    }

}
