/*
 * Answers messages from the watch side. Each incoming Message is moved to the main thread, routed
 * first by its context and then by its action, and handled by one private method. Getters read
 * state through the service facades, SharedPreferencesManager or WeatherManager and reply with a
 * new Message, normally with status "success". Most setters change stored state and send nothing
 * back; telemetry edits are the exception and are answered with fresh telemetry. Every reply and
 * error message goes out through the single IGearProviderService held in the field. Any exception
 * thrown while handling becomes a reply with context CONTEXT_NONE, status "error" and the
 * exception's text.
 */
package br.org.mivofen.app.gearsync.service.handler.impl;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;

import br.org.mivofen.app.gearsync.manager.location.WeatherManager;
import br.org.mivofen.app.gearsync.manager.preference.CarMaintenanceType;
import br.org.mivofen.app.gearsync.manager.preference.FeatureStateChangeSource;
import br.org.mivofen.app.gearsync.manager.preference.SharedPreferencesManager;
import br.org.mivofen.app.gearsync.model.CalendarEventBO;
import br.org.mivofen.app.gearsync.model.Feature;
import br.org.mivofen.app.gearsync.model.ParkingLocationBO;
import br.org.mivofen.app.gearsync.model.PreferencesBO;
import br.org.mivofen.app.gearsync.model.TelemetryBO;
import br.org.mivofen.app.gearsync.service.facade.IAndroidServiceFacade;
import br.org.mivofen.app.gearsync.service.facade.impl.ServiceFacadeFactory;
import br.org.mivofen.app.gearsync.service.handler.IGearReceivedMessageHandler;
import br.org.mivofen.app.gearsync.service.helper.ServiceHelper;
import br.org.mivofen.app.gearsync.service.protocol.Action;
import br.org.mivofen.app.gearsync.service.protocol.Context;
import br.org.mivofen.app.gearsync.service.protocol.Message;
import br.org.mivofen.app.gearsync.service.system.ApplicationService;
import br.org.mivofen.app.gearsync.service.system.GetTelemetryCallback;
import br.org.mivofen.app.gearsync.service.system.IGearProviderService;
import br.org.mivofen.app.gearsync.util.LogUtils;

import com.smartdevicelink.proxy.rpc.enums.Result;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Package-private. MessageHandlerFactory creates it and hands it out through
 * getGearMessageHandler.
 */
final class GearReceivedMessageHandler implements IGearReceivedMessageHandler {

    /**
     * Outbound channel for every reply and error message. It is looked up once in the constructor
     * and reused for the life of this instance.
     */
    private IGearProviderService mApplicationService;

    GearReceivedMessageHandler() {
        mApplicationService = ApplicationService.getInstance().asGearProviderService();
    }

    /**
     * Builds the error reply used by both catch blocks. No action is set. The error text is
     * whatever getMessage returns, which is null for exceptions created without a message.
     */
    private Message createExceptionMessage(Exception e) {
        Message message = new Message();
        message.setContext(Context.CONTEXT_NONE);
        message.setStatus("error");
        message.setErrorMessage(e.getMessage());
        return message;
    }


    @Override
    public void onMessageReceived(final Message message) {
        try {
            // Posting to the main looper runs handleReceivedMessage on the main thread whatever
            // thread delivered the message. A failure there, such as data the message cannot
            // hold, is answered with an error message, like a failure while posting.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        handleReceivedMessage(message);
                    } catch (Exception e) {
                        mApplicationService.sendMessage(createExceptionMessage(e));
                    }
                }
            });
        } catch (Exception e) {
            mApplicationService.sendMessage(createExceptionMessage(e));
        }
    }

    /**
     * Chooses the watch's first screen. Both branches set the opened-by-user flag. So unless
     * something else clears that flag, the first call answers with the parking chooser and the
     * stored location, and later calls answer with home and the feature preferences.
     */
    private void onResolveInitialScreen() {

        Message response = new Message();

        if (ServiceHelper.isGearAppOpenByUser()) {
            PreferencesBO preferencesBO = getPreferences();
            response.setContext(Context.CONTEXT_HOME);
            response.setAction(Action.ACTION_NONE);
            response.setData(preferencesBO);
            response.setStatus("success");
            ServiceHelper.setGearAppOpenByUser(true);
            mApplicationService.sendMessage(response);
        } else {
            response.setContext(Context.CONTEXT_PARKING);
            response.setAction(Action.ACTION_PARKING_CHOOSE);
            // The stored location can be null, as onSaveParkingLocation's check shows. The reply
            // is still sent with status "success".
            response.setData(ServiceFacadeFactory.getInstance().getAndroidServiceFacade().retrieveParkingLocation());
            response.setStatus("success");
            ServiceHelper.setGearAppOpenByUser(true);
            mApplicationService.sendMessage(response);
        }
    }

    /**
     * Builds a fresh snapshot on each call. The four feature switches are asked of the Android
     * facade, while the reminder time is read from SharedPreferencesManager directly.
     */
    private PreferencesBO getPreferences() {
        PreferencesBO preferencesBO = new PreferencesBO();
        IAndroidServiceFacade androidServiceFacade = ServiceFacadeFactory.getInstance().getAndroidServiceFacade();
        preferencesBO.setParkingFeatureEnabled(androidServiceFacade.isFeatureEnabled(Feature.FEATURE_PARKING));
        preferencesBO.setSleepAlertFeatureEnabled(androidServiceFacade.isFeatureEnabled(Feature.FEATURE_SLEEP_ALERT));
        preferencesBO.setScheduleFeatureEnabled(androidServiceFacade.isFeatureEnabled(Feature.FEATURE_SCHEDULE));
        preferencesBO.setKidsReminderFeatureEnabled(androidServiceFacade.isFeatureEnabled(Feature.FEATURE_KIDS_REMINDER));

        int reminderTime = SharedPreferencesManager.getInstance().getEventReminderTime();
        preferencesBO.setEventReminderTime(reminderTime);
        return preferencesBO;
    }

    private void onGetParkingLocation() {
        Message response = new Message();
        response.setContext(Context.CONTEXT_PARKING);
        response.setAction(Action.ACTION_PARKING_GET_CAR_LOCATION);
        response.setStatus("success");
        response.setData(ServiceFacadeFactory.getInstance().getAndroidServiceFacade().retrieveParkingLocation());
        mApplicationService.sendMessage(response);
    }

    /**
     * Only updates a location that already exists. With none stored, the message is dropped:
     * nothing is persisted and no reply is sent. An indoor save replaces the address with the
     * message data, which must be a String or the cast throws and an error reply is sent. An
     * outdoor save keeps the stored address and changes only the state.
     */
    private void onSaveParkingLocation(Message message) {
        ParkingLocationBO persistentLocation = ServiceFacadeFactory.getInstance().getAndroidServiceFacade().retrieveParkingLocation();
        if (persistentLocation != null) {
            if (message.getAction() == Action.ACTION_PARKING_SAVE_INDOOR_LOCATION) {
                persistentLocation.setAddress((String) message.getData());
                persistentLocation.setState(ParkingLocationBO.TYPE_STATE_SAVED_INDOOR);
            } else {
                persistentLocation.setState(ParkingLocationBO.TYPE_STATE_SAVED_OUTDOOR);
            }
            ServiceFacadeFactory.getInstance().getAndroidServiceFacade().persistParkingLocation(persistentLocation);
        }
    }

    /**
     * Applies the same feature id and flag to both facades from ServiceFacadeFactory, recording
     * the watch as the source on the Android one. An unknown context is only logged and changes
     * nothing. No reply is sent in either case.
     */
    private void onSetFeatureEnabled(Message message) {
        // Maps the message context to its feature id
        int feature = -1;
        switch (message.getContext()) {
            case Context.CONTEXT_PARKING:
                feature = Feature.FEATURE_PARKING;
                break;
            case Context.CONTEXT_SLEEP_ALERT:
                feature = Feature.FEATURE_SLEEP_ALERT;
                break;
            case Context.CONTEXT_SCHEDULE:
                feature = Feature.FEATURE_SCHEDULE;
                break;
            case Context.CONTEXT_KIDS_REMINDER:
                feature = Feature.FEATURE_KIDS_REMINDER;
                break;
            default:
                LogUtils.log("Unknown context: " + message.getContext());
                break;
        }
        if (feature != -1) {
            // ACTION_ENABLE_FEATURE enables the feature. Any other action, including
            // ACTION_DISABLE_FEATURE, disables it.
            boolean enabled = message.getAction() == Action.ACTION_ENABLE_FEATURE;
            ServiceFacadeFactory.getInstance().getAndroidServiceFacade().setFeatureEnabled(feature, enabled,
                    FeatureStateChangeSource.SOURCE_GEAR);
            ServiceFacadeFactory.getInstance().getFordSyncServiceFacade().setFeatureEnabled(feature, enabled);
        }
    }

    private void onSetSleepAlertInterval(Message message) {
        // The data is read through toString and Float, so both "15" and "15.0" parse. intValue
        // truncates, so "7.9" stores 7. Null data or non-numeric text throws, which becomes an
        // error reply. Nothing is sent back on success.
        int interval = Float.valueOf(message.getData().toString()).intValue();
        SharedPreferencesManager.getInstance().setSleepAlertInterval(interval);
    }

    private void onSetEventReminderTime(Message message) {
        // Parsed the same way as the sleep-alert interval, truncating any fraction. No reply is
        // sent.
        int option = Float.valueOf(message.getData().toString()).intValue();
        SharedPreferencesManager.getInstance().setEventReminderTime(option);
        LogUtils.log("Reminder time set: " + option);
    }

    /**
     * The interval is read here through the Android facade, while onSetSleepAlertInterval writes
     * it through SharedPreferencesManager.
     */
    private void onGetSleepAlertInterval() {
        Message response = new Message();
        response.setContext(Context.CONTEXT_SLEEP_ALERT);
        response.setAction(Action.ACTION_SLEEP_ALERT_GET_INTERVAL);
        response.setStatus("success");
        response.setData(ServiceFacadeFactory.getInstance().getAndroidServiceFacade().getSleepAlertInterval());
        mApplicationService.sendMessage(response);
    }

    private void onGetEventReminderTime() {
        Message response = new Message();
        response.setContext(Context.CONTEXT_SCHEDULE);
        response.setAction(Action.ACTION_SCHEDULE_GET_EVENT_REMINDER_TIME);
        response.setStatus("success");
        response.setData(SharedPreferencesManager.getInstance().getEventReminderTime());
        mApplicationService.sendMessage(response);
    }

    private void onResetParkingLocation() {
        ServiceFacadeFactory.getInstance().getAndroidServiceFacade().clearParkingLocation();
    }

    private void onGetScheduleEvents() {
        // Short month name in the device locale with only its first character upper-cased. The
        // rest is left exactly as the locale writes it.
        String monthTemp = new SimpleDateFormat("MMM", Locale.getDefault()).format(new Date());
        final String month = Character.toUpperCase(monthTemp.charAt(0)) + monthTemp.substring(1);

        GetEventsResponseData data = new GetEventsResponseData();
        data.isSyncAppOpen = ServiceHelper.isSyncAppOpen();
        data.day = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        data.month = month;

        // The facade can return null here. When weather is available, the returned list itself
        // gets the weather inserted at index 0.
        List<CalendarEventBO> eventsList = ServiceFacadeFactory.getInstance().getAndroidServiceFacade().getTodayEvents();

        CalendarEventBO weather = WeatherManager.getInstance().getCurrentWeather();

        // The current weather is shown as the first entry
        if (weather != null) {
            // With no events but with weather, a new list holds only the weather. With neither,
            // events stays null in the reply.
            if (eventsList == null) {
                eventsList = new ArrayList<>();
                eventsList.add(weather);
            } else {
                eventsList.add(0, weather);
            }
        }

        data.events = eventsList;

        Message response = new Message();
        response.setContext(Context.CONTEXT_SCHEDULE);
        response.setAction(Action.ACTION_SCHEDULE_GET_EVENTS);
        response.setStatus("success");
        response.setData(data);
        mApplicationService.sendMessage(response);
    }

    private void onGetTelemetryData() {
        // The reply is sent from the callback, not from this method, so it goes out only after
        // getTelemetry reports back. The post moves it onto the main thread, whichever thread
        // calls onResult.
        ServiceFacadeFactory.getInstance().getFordSyncServiceFacade().getTelemetry(new GetTelemetryCallback() {
            @Override
            public void onResult(final TelemetryBO telemetry, final String errorMessage) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Message response = new Message();
                        response.setContext(Context.CONTEXT_TELEMETRY);
                        response.setAction(Action.ACTION_TELEMETRY_GET_DATA);
                        response.setStatus("success");
                        // A result the car sent other than SUCCESS or WARNINGS is passed on, with
                        // the saved summary. Without a car the saved summary is the answer.
                        for (Result result : Result.values()) {
                            // The match is by enum constant name, so a null or free-text
                            // errorMessage leaves the status "success". The loop does not stop
                            // early, but at most one name can match.
                            if (result.name().equals(errorMessage) && result != Result.SUCCESS && result != Result.WARNINGS) {
                                response.setStatus("error");
                                response.setErrorMessage(errorMessage);
                            }
                        }
                        response.setData(TelemetryController.summarizeTelemetryForGear(telemetry));
                        mApplicationService.sendMessage(response);
                    }
                });
            }
        });
    }

    /**
     * Applies one watch edit to the stored telemetry. Each set or delete resets both notified
     * flags for its maintenance type. Review data is then recalculated from the stored odometer,
     * the calendar event is scheduled or updated, and the result is saved. Only then does
     * onGetTelemetryData build the reply.
     */
    private void onSetTelemetryUserInput(Message message) {

        // A null stored telemetry, review or general data throws on the calls below, and the
        // exception becomes an error reply through onMessageReceived.
        TelemetryBO telemetry = SharedPreferencesManager.getInstance().retrieveTelemetry();

        if (message.getAction() == Action.ACTION_TELEMETRY_SET_NEXT_OIL_CHANGE_DISTANCE) {
            // Distances arrive as text, are parsed through Float and truncated: "5000.0" stores
            // 5000.
            telemetry.getReview().setNextOilChangeDistance(Float.valueOf(message.getData().toString()).intValue());
            SharedPreferencesManager.getInstance().setCarMaintenanceNotifiedOnSync(CarMaintenanceType.TYPE_OIL, false);
            SharedPreferencesManager.getInstance().setCarMaintenanceNotifiedOnGear(CarMaintenanceType.TYPE_OIL, false);
        }
        else if (message.getAction() == Action.ACTION_TELEMETRY_SET_NEXT_TIRES_ALIGNMENT_DISTANCE) {
            telemetry.getReview().setNextAlignmentDistance(Float.valueOf(message.getData().toString()).intValue());
            SharedPreferencesManager.getInstance().setCarMaintenanceNotifiedOnSync(CarMaintenanceType.TYPE_ALIGNMENT, false);
            SharedPreferencesManager.getInstance().setCarMaintenanceNotifiedOnGear(CarMaintenanceType.TYPE_ALIGNMENT, false);
        }
        else if (message.getAction() == Action.ACTION_TELEMETRY_SET_NEXT_CAR_REVIEW) {
            // The data holds a distance and a date separated by a space. The first token is parsed
            // as the distance, and the second is stored unchanged as the date text. Tokens after
            // the second are ignored. Data with no space throws ArrayIndexOutOfBoundsException,
            // which becomes an error reply, and two adjacent spaces make data[1] empty.
            String data[] = message.getData().toString().split(" ");
            telemetry.getReview().setNextCarReviewDistance(Float.valueOf(data[0]).intValue());
            telemetry.getReview().setNextCarReviewDate(data[1]);
            SharedPreferencesManager.getInstance().setCarMaintenanceNotifiedOnSync(CarMaintenanceType.TYPE_REVIEW, false);
            SharedPreferencesManager.getInstance().setCarMaintenanceNotifiedOnGear(CarMaintenanceType.TYPE_REVIEW, false);
        }
        else if (message.getAction() == Action.ACTION_TELEMETRY_DELETE_NEXT_OIL_CHANGE_DISTANCE) {
            // A delete zeroes the target distance and also clears its progress and status fields.
            telemetry.getReview().setNextOilChangeDistance(0);
            telemetry.getReview().setOilChangeProgress(0);
            telemetry.getReview().setOilChangeStatus("");
            SharedPreferencesManager.getInstance().setCarMaintenanceNotifiedOnSync(CarMaintenanceType.TYPE_OIL, false);
            SharedPreferencesManager.getInstance().setCarMaintenanceNotifiedOnGear(CarMaintenanceType.TYPE_OIL, false);
        }
        else if (message.getAction() == Action.ACTION_TELEMETRY_DELETE_NEXT_TIRES_ALIGNMENT_DISTANCE) {
            telemetry.getReview().setNextAlignmentDistance(0);
            telemetry.getReview().setAlignmentProgress(0);
            telemetry.getReview().setAlignmentStatus("");
            telemetry.getReview().setOilChangeStatus("");
            SharedPreferencesManager.getInstance().setCarMaintenanceNotifiedOnSync(CarMaintenanceType.TYPE_ALIGNMENT, false);
            SharedPreferencesManager.getInstance().setCarMaintenanceNotifiedOnGear(CarMaintenanceType.TYPE_ALIGNMENT, false);
        }
        else if (message.getAction() == Action.ACTION_TELEMETRY_DELETE_NEXT_CAR_REVIEW) {
            telemetry.getReview().setNextCarReviewDistance(0);
            telemetry.getReview().setNextCarReviewDate("");
            telemetry.getReview().setCarReviewDistanceProgress(0);
            telemetry.getReview().setCarReviewDistanceStatus("");
            telemetry.getReview().setCarReviewDateProgress(0);
            telemetry.getReview().setCarReviewDateStatus("");
            telemetry.getReview().setCarReviewProgress(0);
            telemetry.getReview().setCarReviewStatus("");
            telemetry.getReview().setOilChangeStatus("");
            SharedPreferencesManager.getInstance().setCarMaintenanceNotifiedOnSync(CarMaintenanceType.TYPE_REVIEW, false);
            SharedPreferencesManager.getInstance().setCarMaintenanceNotifiedOnGear(CarMaintenanceType.TYPE_REVIEW, false);
        }

        // Runs for every action reaching this method, recomputing progress and status against the
        // odometer taken from the stored general data.
        TelemetryController.calculateReviewData(telemetry, telemetry.getGeneralData().getOdometer());
        TelemetryController.scheduleOrUpdateCarReviewEventInCalendar(telemetry);

        // Saved before onGetTelemetryData, so a reply built from the stored telemetry includes
        // this edit.
        SharedPreferencesManager.getInstance().saveTelemetry(telemetry);

        onGetTelemetryData();
    }

    /**
     * Unlike onSetFeatureEnabled, an unknown context still produces a reply: -1 is passed to
     * isFeatureEnabled and whatever it returns is sent. The reply echoes the request's context.
     * The value is read from SharedPreferencesManager, whereas getPreferences asks the Android
     * facade.
     */
    private void onIsFeatureEnabled(Message message) {
        int feature = -1;
        switch (message.getContext()) {
            case Context.CONTEXT_PARKING:
                feature = Feature.FEATURE_PARKING;
                break;
            case Context.CONTEXT_SLEEP_ALERT:
                feature = Feature.FEATURE_SLEEP_ALERT;
                break;
            case Context.CONTEXT_SCHEDULE:
                feature = Feature.FEATURE_SCHEDULE;
                break;
            case Context.CONTEXT_KIDS_REMINDER:
                feature = Feature.FEATURE_KIDS_REMINDER;
                break;
            default:
                LogUtils.log("Unknown context: " + message.getContext());
                break;
        }

        Message response = new Message();
        response.setContext(message.getContext());
        response.setAction(Action.ACTION_IS_FEATURE_ENABLED);
        response.setStatus("success");
        response.setData(SharedPreferencesManager.getInstance().isFeatureEnabled(feature));
        mApplicationService.sendMessage(response);
    }

    /**
     * Contexts 1 and 5 are accepted and ignored. Unmatched actions are dropped silently except in
     * context 6, which logs them. Actions 9/10 here rely on the context mapping in
     * onSetFeatureEnabled and onIsFeatureEnabled, so a new context must be added in all three
     * places.
     */
    @SuppressLint("SwitchIntDef")
    private void handleReceivedMessage(Message message) {
        switch (message.getContext()) {
            case Context.CONTEXT_NONE:
                if (message.getAction() == Action.ACTION_RESOLVE_INITIAL_SCREEN) {
                    onResolveInitialScreen();
                }
                break;
            case Context.CONTEXT_ANY:
            case Context.CONTEXT_HOME:
                break;
            case Context.CONTEXT_PARKING:
                if (message.getAction() == Action.ACTION_PARKING_SAVE_INDOOR_LOCATION
                        || message.getAction() == Action.ACTION_PARKING_SAVE_OUTDOOR_LOCATION) {
                    onSaveParkingLocation(message);
                } else if (message.getAction() == Action.ACTION_PARKING_GET_CAR_LOCATION) {
                    onGetParkingLocation();
                } else if (message.getAction() == Action.ACTION_PARKING_RESET_LOCATION) {
                    onResetParkingLocation();
                } else if (message.getAction() == Action.ACTION_ENABLE_FEATURE
                        || message.getAction() == Action.ACTION_DISABLE_FEATURE) {
                    onSetFeatureEnabled(message);
                }
                break;
            case Context.CONTEXT_SLEEP_ALERT:
                if (message.getAction() == Action.ACTION_SLEEP_ALERT_SET_INTERVAL) {
                    onSetSleepAlertInterval(message);
                } else if (message.getAction() == Action.ACTION_SLEEP_ALERT_GET_INTERVAL) {
                    onGetSleepAlertInterval();
                } else if (message.getAction() == Action.ACTION_ENABLE_FEATURE
                        || message.getAction() == Action.ACTION_DISABLE_FEATURE) {
                    onSetFeatureEnabled(message);
                }
                break;
            case Context.CONTEXT_SCHEDULE:
                if (message.getAction() == Action.ACTION_SCHEDULE_GET_EVENTS) {
                    onGetScheduleEvents();
                } else if (message.getAction() == Action.ACTION_SCHEDULE_SET_EVENT_REMINDER_TIME) {
                    onSetEventReminderTime(message);
                } else if (message.getAction() == Action.ACTION_SCHEDULE_GET_EVENT_REMINDER_TIME) {
                    onGetEventReminderTime();
                } else if (message.getAction() == Action.ACTION_ENABLE_FEATURE
                        || message.getAction() == Action.ACTION_DISABLE_FEATURE) {
                    onSetFeatureEnabled(message);
                }
                break;
            case Context.CONTEXT_KIDS_REMINDER:
                if (message.getAction() == Action.ACTION_ENABLE_FEATURE
                        || message.getAction() == Action.ACTION_DISABLE_FEATURE) {
                    onSetFeatureEnabled(message);
                } else if (message.getAction() == Action.ACTION_IS_FEATURE_ENABLED) {
                    // Only the kids-reminder context answers ACTION_IS_FEATURE_ENABLED in this
                    // switch.
                    onIsFeatureEnabled(message);
                }
                break;

            // All six set and delete actions go to one method, which branches on the action again,
            // so adding a telemetry action means changing both lists.
            case Context.CONTEXT_TELEMETRY:
                if (message.getAction() == Action.ACTION_TELEMETRY_GET_DATA) {
                    onGetTelemetryData();
                }
                else if (message.getAction() == Action.ACTION_TELEMETRY_SET_NEXT_OIL_CHANGE_DISTANCE ||
                         message.getAction() == Action.ACTION_TELEMETRY_SET_NEXT_TIRES_ALIGNMENT_DISTANCE ||
                         message.getAction() == Action.ACTION_TELEMETRY_SET_NEXT_CAR_REVIEW ||
                         message.getAction() == Action.ACTION_TELEMETRY_DELETE_NEXT_OIL_CHANGE_DISTANCE ||
                         message.getAction() == Action.ACTION_TELEMETRY_DELETE_NEXT_TIRES_ALIGNMENT_DISTANCE ||
                         message.getAction() == Action.ACTION_TELEMETRY_DELETE_NEXT_CAR_REVIEW) {
                    onSetTelemetryUserInput(message);
                }
                else {
                    LogUtils.log("Unknown action: " + message.getAction());
                }
                break;

            default:
                LogUtils.log("Unknown context: " + message.getContext());
                break;
        }
    }

    /**
     * Payload of the schedule-events reply. Its fields are set directly by onGetScheduleEvents,
     * and events is null when there are neither calendar events nor weather.
     */
    private static class GetEventsResponseData {
        boolean isSyncAppOpen;
        String day;
        String month;
        List<CalendarEventBO> events;

        @Override
        public String toString() {
            return "GetEventsResponseData{" +
                    "isSyncAppOpen=" + isSyncAppOpen +
                    ", day='" + day + '\'' +
                    ", month='" + month + '\'' +
                    ", events=" + events +
                    '}';
        }
    }
}
