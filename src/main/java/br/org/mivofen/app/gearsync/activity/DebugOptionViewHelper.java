/*
 * Wires the buttons of the emulator panel inside TutorialActivity to click listeners that simulate
 * events, switch features and open monitoring dialogs. Each listener is an inner class that uses
 * the shared mContext activity and reaches the rest of the app through the ServiceFacadeFactory,
 * SharedPreferencesManager and SyncNotificationManager singletons. initEmulatorPanel must run
 * after the activity's layout is set, because it finds every button by id. Results that arrive
 * through callbacks are moved to the main thread before any view is touched. The helper methods
 * createQueueView, showLastResponseInfo and showTelemetrySimulationView are shared with the
 * listeners that need them.
 */
package br.org.mivofen.app.gearsync.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import br.org.mivofen.app.gearsync.R;
import br.org.mivofen.app.gearsync.manager.calendar.CalendarEventManager;
import br.org.mivofen.app.gearsync.manager.notification.sync.OnSyncNotificationListener;
import br.org.mivofen.app.gearsync.manager.notification.sync.SyncNotification;
import br.org.mivofen.app.gearsync.manager.notification.sync.SyncNotificationManager;
import br.org.mivofen.app.gearsync.manager.notification.sync.SyncNotificationType;
import br.org.mivofen.app.gearsync.manager.preference.FeatureStateChangeSource;
import br.org.mivofen.app.gearsync.manager.preference.SharedPreferencesManager;
import br.org.mivofen.app.gearsync.model.EventReminderTimeOption;
import br.org.mivofen.app.gearsync.model.Feature;
import br.org.mivofen.app.gearsync.model.TelemetryBO;
import br.org.mivofen.app.gearsync.service.facade.IFordSyncServiceFacade;
import br.org.mivofen.app.gearsync.service.facade.impl.ServiceFacadeFactory;
import br.org.mivofen.app.gearsync.service.handler.impl.TelemetryController;
import br.org.mivofen.app.gearsync.service.helper.ServiceHelper;
import br.org.mivofen.app.gearsync.service.system.GetTelemetryCallback;
import br.org.mivofen.app.gearsync.service.system.OnTelemetryResponseDetailListener;
import br.org.mivofen.app.gearsync.util.DateUtils;
import br.org.mivofen.app.gearsync.util.LogUtils;

import com.google.gson.GsonBuilder;

import java.util.Calendar;
import java.util.Locale;
import java.util.Set;

/**
 * This class handles the visual presentation for the debug functions on the
 * main view.
 */
class DebugOptionViewHelper {
    /**
     * Activity used to find views, build dialogs and reach the main thread; the constructor only
     * accepts a TutorialActivity, which the casts in the close button listener rely on.
     */
    Activity mContext = null;

    /**
     * Callback that fires once the telemetry input dialog is on screen, used to re-enable the
     * button that opened it.
     */
    interface OnTelemetrySimulationViewStateListener {
        void onShown();
    }

    /**
     * Stores the activity without touching any view, so initEmulatorPanel can be called later,
     * once the layout exists.
     */
    DebugOptionViewHelper(TutorialActivity context) {
        mContext = context;
    }

    /**
     * Attaches one listener per panel button; each listener builds its dialog only when clicked,
     * so calling this does no work beyond the lookups and labels.
     */
    void initEmulatorPanel() {
        // The panel starts hidden whatever its layout declares; the close button below hides it
        // again through the activity.
        mContext.findViewById(R.id.emulator_screen).setVisibility(View.GONE);
        mContext.findViewById(R.id.emulator_reset_parking).setOnClickListener(new ResetParkingClickListener());
        mContext.findViewById(R.id.emulator_launch_gear_app).setOnClickListener(new LaunchGearAppClickListener());
        Button openSyncApp = (Button) mContext.findViewById(R.id.emulator_open_sync_app);
        // The label offers the opposite of the current state: while the SYNC app is flagged open,
        // the button offers to simulate it closed.
        openSyncApp.setText(ServiceHelper.isSyncAppOpen() ? "Simulate\nSYNC app closed" : "Simulate\nSYNC app open");
        // The button is handed to its listener so the label can be flipped after each toggle.
        openSyncApp.setOnClickListener(new OpenSyncAppClickListener(openSyncApp));
        mContext.findViewById(R.id.emulator_sleep_alert).setOnClickListener(new SleepAlertClickListener());
        mContext.findViewById(R.id.emulator_feature_toggle).setOnClickListener(new FeatureToggleClickListener());
        mContext.findViewById(R.id.emulator_add_remind_event).setOnClickListener(new AddRemindEventClickListener());
        mContext.findViewById(R.id.emulator_telemetry_summary).setOnClickListener(new TelemetrySummaryClickListener());
        Button simulateTelemetry = (Button) mContext.findViewById(R.id.emulator_simulate_telemetry);
        // The button is passed in so its listener can disable it while a telemetry request is
        // pending.
        simulateTelemetry.setOnClickListener(new SimulateTelemetryClickListener(simulateTelemetry));
        mContext.findViewById(R.id.emulator_event_reminder_time).setOnClickListener(new EventReminderTimeClickListener());
        mContext.findViewById(R.id.emulator_telemetry_response_monitor).setOnClickListener(new TelemetryResponseMonitorClickListener());
        mContext.findViewById(R.id.emulator_notification_queue_monitor).setOnClickListener(new NotificationQueueMonitorClickListener());
        // Closing goes through TutorialActivity.hideSimulatorScreen rather than hiding the view
        // here, so the activity keeps control of its own screen state.
        mContext.findViewById(R.id.emulator_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TutorialActivity) mContext).hideSimulatorScreen();
            }
        });
    }

    /**
     * Builds three lines from SyncNotificationManager's last response, last enqueued and last
     * dequeued records; a null record or a zero time leaves that part empty. For example, with
     * nothing recorded yet the text is "Last response: ", "Last enqueued: " and "Last dequeued: "
     * with nothing after the colons.
     */
    final void showLastResponseInfo(TextView statusText) {
        statusText.setText("Last response: " +
                    (SyncNotificationManager.getInstance().getLastResponseCode() != null ?
                    SyncNotificationManager.getInstance().getLastResponseCode() : "") +
                    (SyncNotificationManager.getInstance().getLastResponseTime() != 0 ?
                    " at " +  DateUtils.formatFullTime(SyncNotificationManager.getInstance().getLastResponseTime()) : "") +
                "\nLast enqueued: " +
                    (SyncNotificationManager.getInstance().getLastEnqueued() != null ?
                    SyncNotificationManager.getInstance().getLastEnqueued().getID() + " - " +
                    SyncNotificationManager.getInstance().getLastEnqueued().getType() + " at " +
                    DateUtils.formatFullTime(SyncNotificationManager.getInstance().getLastEnqueuedTime()) : "") +
                "\nLast dequeued: " +
                    (SyncNotificationManager.getInstance().getLastDequeued() != null ?
                    SyncNotificationManager.getInstance().getLastDequeued().getID() + " - " +
                    SyncNotificationManager.getInstance().getLastDequeued().getType() + " at " +
                    DateUtils.formatFullTime(SyncNotificationManager.getInstance().getLastDequeuedTime()) : ""));
    }

    /**
     * Rebuilds the list from scratch each call, one row per notification in the set's iteration
     * order, showing ID and type; an empty set yields a single "Empty queue" row instead.
     */
    final void createQueueView(LinearLayout content, Set<SyncNotification> queue) {
        // Clearing first keeps repeated redraws from the queue listener from stacking old rows
        // under new ones.
        content.removeAllViews();
        if (!queue.isEmpty()) {
            for (SyncNotification n : queue) {
                TextView message = new TextView(mContext);
                // Fixed 1000 pixel width so each row's background color spans the dialog width.
                message.setWidth(1000);
                message.setTextColor(Color.BLACK);
                message.setText(n.getID() + " - " + n.getType());
                // Rows are colored by type; the alert schedule, scrollable schedule and schedule
                // aborted types share one color.
                switch (n.getType()) {
                    case SyncNotificationType.TYPE_EVENT_REMIND:
                        message.setBackgroundColor(Color.parseColor("#FF6633"));
                        break;
                    case SyncNotificationType.TYPE_ALERT_SCHEDULE:
                    case SyncNotificationType.TYPE_SCROLLABLE_SCHEDULE:
                    case SyncNotificationType.TYPE_SCHEDULE_ABORTED:
                        message.setBackgroundColor(Color.parseColor("#F5B800"));
                        break;
                    case SyncNotificationType.TYPE_CAR_SERVICE:
                        message.setBackgroundColor(Color.parseColor("#FF4D4D"));
                        break;
                    case SyncNotificationType.TYPE_SLEEP_ALERT:
                        message.setBackgroundColor(Color.parseColor("#70FF94"));
                        break;
                    case SyncNotificationType.TYPE_KIDS_REMIND:
                        message.setBackgroundColor(Color.parseColor("#00B8F5"));
                        break;
                    // An unknown type is only logged; its row is still added, with no background
                    // color.
                    default:
                        LogUtils.log("Unknown sync notification type: " + n.getType());
                        break;
                }
                content.addView(message);
            }
        }
        else {
            TextView message = new TextView(mContext);
            message.setText("Empty queue");
            content.addView(message);
        }
    }

    /**
     * Asks the service facade for the current telemetry and, when the callback answers, opens an
     * editable dialog over it; nothing is shown until that callback runs. The optional listener
     * hears onShown after the dialog and its reset button are in place.
     */
    void showTelemetrySimulationView(final OnTelemetrySimulationViewStateListener listener) {
        IFordSyncServiceFacade service = ServiceFacadeFactory.getInstance().getFordSyncServiceFacade();
        GetTelemetryCallback telemetryCallback = new GetTelemetryCallback() {
            @Override
            public void onResult(final TelemetryBO telemetryBO, String status) {
                // The callback may arrive off the main thread, so dialog creation is posted to the
                // UI thread.
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //Disables automatic update for this telemetry data
                        ServiceHelper.setTelemetryDataFromSyncIgnored(true);

                        // The helper owns the editable view built from the received telemetry,
                        // which may be whatever the facade returned, and is disposed when the
                        // dialog closes.
                        final TelemetrySimulationViewHelper viewHelper = new TelemetrySimulationViewHelper(mContext, telemetryBO);
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        // Not cancelable, so back or an outside tap cannot dismiss it; the close
                        // button is the way out, and it is the step that clears the ignore flag
                        // set above.
                        builder.setView(viewHelper.getView())
                                .setTitle("Telemetry Data Input")
                                .setCancelable(false)
                                .setPositiveButton(
                                        mContext.getString(R.string.activity_close_button),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The helper is disposed before live telemetry
                                                // updates are allowed again.
                                                viewHelper.dispose();
                                                // Re-enable automatic update for this telemetry data
                                                ServiceHelper.setTelemetryDataFromSyncIgnored(false);
                                            }
                                        }
                                ).show();

                        // The reset listener is attached after the dialog is shown; the data is
                        // only reset after the user confirms with Yes.
                        viewHelper.setResetClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new AlertDialog.Builder(mContext)
                                        .setTitle("Confirmation")
                                        .setMessage("All data will be reset to first use. Continue?")
                                        .setNegativeButton("No", null)
                                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                viewHelper.resetAllData();
                                            }
                                        }).show();
                            }
                        });

                        // A null listener is allowed; the dialog then opens with nothing notified.
                        if (listener != null) {
                            listener.onShown();
                        }
                    }
                });
            }
        };
        // Starts the asynchronous request; the status string passed back to the callback is not
        // used.
        service.getTelemetry(telemetryCallback);
    }

    /**
     * Clears the stored parking location through the Android facade, then notifies the Gear side
     * of the reset, then toasts.
     */
    class ResetParkingClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ServiceFacadeFactory.getInstance().getAndroidServiceFacade().clearParkingLocation();
            ServiceFacadeFactory.getInstance().getGearServiceFacade().notifyParkingLocationReset();
            LogUtils.logAndToast("Parking reset");
        }
    }

    /**
     * Defers the launch with a Handler bound to the clicking thread's looper, so it runs after the
     * current click has finished. The cast requires the current activity from ContextHelper to be
     * a TutorialActivity.
     */
    class LaunchGearAppClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    ((TutorialActivity) ContextHelper.getInstance().getCurrentActivity()).prepareToLaunchGearApp();
                }
            });
        }
    }

    /**
     * Flips the simulated SYNC app open flag on each click and keeps the button label in step with
     * it.
     */
    class OpenSyncAppClickListener implements View.OnClickListener {
        final Button openSyncApp;

        OpenSyncAppClickListener(Button openSyncApp) {
            this.openSyncApp = openSyncApp;
        }

        @Override
        public void onClick(View v) {
            // The flag is flipped before notifying the Gear facade, so the notification goes out
            // after the new state is stored.
            ServiceHelper.setSyncAppOpen(!ServiceHelper.isSyncAppOpen());
            ServiceFacadeFactory.getInstance().getGearServiceFacade().notifySyncAppOpen();
            // Same labeling rule as initEmulatorPanel: the text names the state a further click
            // would simulate.
            openSyncApp.setText(ServiceHelper.isSyncAppOpen() ? "Simulate\nSYNC app closed" : "Simulate\nSYNC app open");
        }
    }

    /**
     * Sends a sleep alert first through the SYNC facade and then through the Gear facade, only
     * when the preference says the feature is on.
     */
    class SleepAlertClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // When the sleep alert feature is off, nothing is sent to either device.
            if (SharedPreferencesManager.getInstance().isFeatureEnabled(Feature.FEATURE_SLEEP_ALERT)) {
                ServiceFacadeFactory.getInstance().getFordSyncServiceFacade().showSleepAlert();
                ServiceFacadeFactory.getInstance().getGearServiceFacade().showSleepAlert();
                LogUtils.logAndToast("SLEEP ALERT SENT TO GEAR AND SYNC");
            } else {
                LogUtils.logAndToast("SLEEP ALERT NOT SENT. FEATURE IS DISABLED");
            }
        }
    }

    /**
     * Builds one row per feature: Parking, Sleep Alert, Schedule and Kids Reminder. Label widths of
     * 500 pixels keep the toggles aligned.
     */
    class FeatureToggleClickListener implements View.OnClickListener {
        /**
         * Each of the four toggles follows the same order on change: save the preference with
         * SOURCE_ANDROID as the source, then push the new state to the SYNC facade, then to the
         * Gear facade.
         */
        @Override
        public void onClick(View v) {
            LinearLayout layout = new LinearLayout(mContext);
            layout.setOrientation(LinearLayout.VERTICAL);

            LinearLayout parkingItem = new LinearLayout(mContext);
            parkingItem.setOrientation(LinearLayout.HORIZONTAL);
            TextView parkingText = new TextView(mContext);
            parkingText.setText("Parking");
            parkingText.setWidth(500);
            ToggleButton buttonParking = new ToggleButton(mContext);
            buttonParking.setTextOn("On");
            buttonParking.setTextOff("Off");
            // The checked state is set before the listener is attached, so showing the dialog does
            // not write preferences or notify the devices.
            buttonParking.setChecked(SharedPreferencesManager.getInstance().isFeatureEnabled(Feature.FEATURE_PARKING));
            buttonParking.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // A toggle change is saved right away; closing the dialog does not undo it.
                    SharedPreferencesManager.getInstance().setFeatureEnabled(Feature.FEATURE_PARKING, isChecked, FeatureStateChangeSource.SOURCE_ANDROID);
                    ServiceFacadeFactory.getInstance().getFordSyncServiceFacade().setFeatureEnabled(Feature.FEATURE_PARKING, isChecked);
                    ServiceFacadeFactory.getInstance().getGearServiceFacade().setFeatureEnabled(Feature.FEATURE_PARKING, isChecked);
                }
            });
            parkingItem.addView(parkingText);
            parkingItem.addView(buttonParking);
            layout.addView(parkingItem);

            LinearLayout sleepAlertItem = new LinearLayout(mContext);
            sleepAlertItem.setOrientation(LinearLayout.HORIZONTAL);
            TextView sleepAlertText = new TextView(mContext);
            sleepAlertText.setText("Sleep Alert");
            sleepAlertText.setWidth(500);
            ToggleButton buttonSleepAlert = new ToggleButton(mContext);
            buttonSleepAlert.setTextOn("On");
            buttonSleepAlert.setTextOff("Off");
            buttonSleepAlert.setChecked(SharedPreferencesManager.getInstance().isFeatureEnabled(Feature.FEATURE_SLEEP_ALERT));
            buttonSleepAlert.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SharedPreferencesManager.getInstance().setFeatureEnabled(Feature.FEATURE_SLEEP_ALERT, isChecked, FeatureStateChangeSource.SOURCE_ANDROID);
                    ServiceFacadeFactory.getInstance().getFordSyncServiceFacade().setFeatureEnabled(Feature.FEATURE_SLEEP_ALERT, isChecked);
                    ServiceFacadeFactory.getInstance().getGearServiceFacade().setFeatureEnabled(Feature.FEATURE_SLEEP_ALERT, isChecked);
                }
            });
            sleepAlertItem.addView(sleepAlertText);
            sleepAlertItem.addView(buttonSleepAlert);
            layout.addView(sleepAlertItem);

            LinearLayout scheduleItem = new LinearLayout(mContext);
            scheduleItem.setOrientation(LinearLayout.HORIZONTAL);
            TextView scheduleText = new TextView(mContext);
            scheduleText.setText("Schedule");
            scheduleText.setWidth(500);
            ToggleButton buttonSchedule = new ToggleButton(mContext);
            buttonSchedule.setTextOn("On");
            buttonSchedule.setTextOff("Off");
            buttonSchedule.setChecked(SharedPreferencesManager.getInstance().isFeatureEnabled(Feature.FEATURE_SCHEDULE));
            buttonSchedule.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SharedPreferencesManager.getInstance().setFeatureEnabled(Feature.FEATURE_SCHEDULE, isChecked, FeatureStateChangeSource.SOURCE_ANDROID);
                    ServiceFacadeFactory.getInstance().getFordSyncServiceFacade().setFeatureEnabled(Feature.FEATURE_SCHEDULE, isChecked);
                    ServiceFacadeFactory.getInstance().getGearServiceFacade().setFeatureEnabled(Feature.FEATURE_SCHEDULE, isChecked);
                }
            });
            scheduleItem.addView(scheduleText);
            scheduleItem.addView(buttonSchedule);
            layout.addView(scheduleItem);

            LinearLayout kidsReminderItem = new LinearLayout(mContext);
            kidsReminderItem.setOrientation(LinearLayout.HORIZONTAL);
            TextView kidsReminderText = new TextView(mContext);
            kidsReminderText.setText("Kids Reminder");
            kidsReminderText.setWidth(500);
            ToggleButton buttonKidsReminder = new ToggleButton(mContext);
            buttonKidsReminder.setTextOn("On");
            buttonKidsReminder.setTextOff("Off");
            buttonKidsReminder.setChecked(SharedPreferencesManager.getInstance().isFeatureEnabled(Feature.FEATURE_KIDS_REMINDER));
            buttonKidsReminder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SharedPreferencesManager.getInstance().setFeatureEnabled(Feature.FEATURE_KIDS_REMINDER, isChecked, FeatureStateChangeSource.SOURCE_ANDROID);
                    ServiceFacadeFactory.getInstance().getFordSyncServiceFacade().setFeatureEnabled(Feature.FEATURE_KIDS_REMINDER, isChecked);
                    ServiceFacadeFactory.getInstance().getGearServiceFacade().setFeatureEnabled(Feature.FEATURE_KIDS_REMINDER, isChecked);
                }
            });
            kidsReminderItem.addView(kidsReminderText);
            kidsReminderItem.addView(buttonKidsReminder);
            layout.addView(kidsReminderItem);

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setView(layout);
            // The close button has a null listener, which only dismisses; there is no cancel path
            // because all changes were already applied.
            builder.setTitle("Enable or disable feature").setCancelable(false)
                    .setPositiveButton(mContext.getString(R.string.activity_close_button), null).show();
        }
    }

    class AddRemindEventClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The stored reminder time doubles as a minute count, matching the radio button ids
            // set in EventReminderTimeClickListener.
            if (SharedPreferencesManager.getInstance().getEventReminderTime() != EventReminderTimeOption.REMINDER_DISABLED) {
                // The event starts once the reminder time has passed and lasts one hour
                Calendar startDate = Calendar.getInstance();
                // For example, with a 30 minute reminder and a click at 10:00:07, the start is
                // 10:30:07 and the end below is 11:30:07.
                startDate.add(Calendar.MINUTE, SharedPreferencesManager.getInstance().getEventReminderTime());
                Calendar endDate = Calendar.getInstance();
                // The end is copied from the start's millis, not read again from the clock, so the
                // event length is exactly one hour.
                endDate.setTimeInMillis(startDate.getTimeInMillis());
                endDate.add(Calendar.HOUR, 1);
                // The title is built from formatTime of the start followed by its seconds as two
                // digits, so 7 seconds adds ":07".
                CalendarEventManager.getInstance()
                        .addEvent("Remind event " + DateUtils.formatTime(startDate.getTimeInMillis())
                                + String.format(Locale.getDefault(), ":%02d", startDate.get(Calendar.SECOND)),
                                startDate.getTimeInMillis(), endDate.getTimeInMillis(), false);
            } else {
                LogUtils.logAndToast("Event reminder is DISABLED");
            }
        }
    }

    /**
     * Requests telemetry and shows its summary as pretty-printed JSON, or a hint text when the
     * callback passes null telemetry.
     */
    class TelemetrySummaryClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ServiceFacadeFactory.getInstance().getFordSyncServiceFacade().getTelemetry(new GetTelemetryCallback() {
                @Override
                public void onResult(final TelemetryBO telemetry, String status) {
                    // The callback may run off the main thread, so the dialog is built on a
                    // Handler bound to the main looper.
                    new Handler(mContext.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // Reuses the crash log layout as a text viewer; its own close button
                            // is hidden because the dialog supplies one.
                            View layout = mContext.getLayoutInflater().inflate(R.layout.activity_crash_log, null);
                            TextView text = (TextView) layout.findViewById(R.id.crash_log_text);
                            layout.findViewById(R.id.close_button).setVisibility(View.GONE);
                            layout.setPadding(0, 0, 0, 0);
                            layout.setBackgroundResource(R.color.about_background_color);
                            // The summary is the object returned by
                            // TelemetryController.summarizeTelemetryForGear, serialized by Gson,
                            // not the raw telemetry object.
                            text.setText(telemetry != null
                                    ? new GsonBuilder().setPrettyPrinting().create()
                                    .toJson(TelemetryController.summarizeTelemetryForGear(telemetry))
                                    : "There is no telemetry data saved yet.\nPlease open the GearSYNC app\non SYNC device and try again.");
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            builder.setView(layout);
                            builder.setTitle("Telemetry Summary").setCancelable(false)
                                    .setPositiveButton(mContext.getString(R.string.activity_close_button), null).show();
                        }
                    });
                }
            });
        }
    }

    /**
     * Opens the telemetry input dialog while guarding against repeated taps in two ways: a time
     * check and disabling the button until the dialog is shown.
     */
    class SimulateTelemetryClickListener implements View.OnClickListener {
        final Button simulateTelemetry;
        /**
         * Time of the last accepted click; it starts at 0, so the first click always passes the
         * check.
         */
        long clickTime;

        SimulateTelemetryClickListener(Button simulateTelemetry) {
            this.simulateTelemetry = simulateTelemetry;
            clickTime = 0L;
        }

        @Override
        public void onClick(View v) {
            // Ignores clicks repeated within half a second
            if (Calendar.getInstance().getTimeInMillis() - clickTime >= 500L) {
                // Disabled until onShown fires, so more clicks cannot start overlapping telemetry
                // requests while one is pending.
                simulateTelemetry.setEnabled(false);
                clickTime = Calendar.getInstance().getTimeInMillis();
                showTelemetrySimulationView(new OnTelemetrySimulationViewStateListener() {
                    @Override
                    public void onShown() {
                        simulateTelemetry.setEnabled(true);
                    }
                });
            }
        }
    }

    /**
     * Shows one radio button per reminder option and saves each selection immediately; the close
     * button only dismisses.
     */
    class EventReminderTimeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Each radio button id is the reminder time in minutes
            RadioGroup radioGroup = new RadioGroup(mContext);
            radioGroup.setBackgroundResource(R.color.about_background_color);
            RadioButton disabledButton = new RadioButton(mContext);
            disabledButton.setId(EventReminderTimeOption.REMINDER_DISABLED);
            disabledButton.setText("Disabled");
            radioGroup.addView(disabledButton);
            RadioButton fifteenMinutesButton = new RadioButton(mContext);
            fifteenMinutesButton.setId(EventReminderTimeOption.REMINDER_15);
            fifteenMinutesButton.setText("15 min");
            radioGroup.addView(fifteenMinutesButton);
            RadioButton thirtyMinutesButton = new RadioButton(mContext);
            thirtyMinutesButton.setId(EventReminderTimeOption.REMINDER_30);
            thirtyMinutesButton.setText("30 min (default)");
            radioGroup.addView(thirtyMinutesButton);
            RadioButton fortyFiveMinutesButton = new RadioButton(mContext);
            fortyFiveMinutesButton.setId(EventReminderTimeOption.REMINDER_45);
            fortyFiveMinutesButton.setText("45 min");
            radioGroup.addView(fortyFiveMinutesButton);
            RadioButton sixtyMinutesButton = new RadioButton(mContext);
            sixtyMinutesButton.setId(EventReminderTimeOption.REMINDER_60);
            sixtyMinutesButton.setText("60 min");
            radioGroup.addView(sixtyMinutesButton);
            // The saved value is checked before the listener is attached, so opening the dialog
            // does not rewrite the preference.
            radioGroup.check(SharedPreferencesManager.getInstance().getEventReminderTime());
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // The selected view id is stored directly as the reminder time, which is why
                    // each button's id is its option value.
                    SharedPreferencesManager.getInstance().setEventReminderTime(checkedId);
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setView(radioGroup);
            builder.setTitle("Select time for event reminder").setCancelable(false)
                    .setNeutralButton(mContext.getString(R.string.activity_close_button), null).show();
        }
    }

    /**
     * Opens a monitor that fires telemetry requests and shows the response details streamed back
     * through a detail listener. A full request starts as soon as the dialog opens, with the three
     * buttons disabled until the final detail arrives.
     */
    class TelemetryResponseMonitorClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            LinearLayout layout = (LinearLayout) mContext.getLayoutInflater()
                    .inflate(R.layout.telemetry_response_monitor, null);
            final TextView text = (TextView) layout.findViewById(R.id.telemetry_response_monitor_text);
            final Button requestNowFull = (Button) layout.findViewById(R.id.request_full);
            final Button requestNowIndividual = (Button) layout.findViewById(R.id.request_individual);
            final Button requestNowIndividualDID = (Button) layout.findViewById(R.id.request_individual_did);
            // Each request button disables all three before calling its facade method with a null
            // callback, so the result reaches this dialog only through the detail listener below.
            requestNowFull.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            requestNowFull.setEnabled(false);
                            requestNowIndividual.setEnabled(false);
                            requestNowIndividualDID.setEnabled(false);
                            // Full telemetry request; the other two buttons call
                            // getTelemetryIndividual and getTelemetryIndividualDID instead.
                            ServiceFacadeFactory.getInstance().getFordSyncServiceFacade().getTelemetry(null);
                        }
                    });
                }
            });
            requestNowIndividual.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            requestNowFull.setEnabled(false);
                            requestNowIndividual.setEnabled(false);
                            requestNowIndividualDID.setEnabled(false);
                            ServiceFacadeFactory.getInstance().getFordSyncServiceFacade().getTelemetryIndividual(null);
                        }
                    });
                }
            });
            requestNowIndividualDID.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            requestNowFull.setEnabled(false);
                            requestNowIndividual.setEnabled(false);
                            requestNowIndividualDID.setEnabled(false);
                            ServiceFacadeFactory.getInstance().getFordSyncServiceFacade().getTelemetryIndividualDID(null);
                        }
                    });
                }
            });
            // A new listener is added each time the monitor opens and is not removed on close.
            ServiceFacadeFactory.getInstance().getFordSyncServiceFacade()
                    .addOnTelemetryResponseDetailListener(new OnTelemetryResponseDetailListener() {
                        @Override
                        public void onDetail(final String detail, final boolean partial) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // Every detail replaces the text; partial details keep the
                                    // buttons disabled, and the final one re-enables all three for
                                    // the next request.
                                    text.setText(detail);
                                    if (!partial) {
                                        requestNowFull.setEnabled(true);
                                        requestNowIndividual.setEnabled(true);
                                        requestNowIndividualDID.setEnabled(true);
                                    }
                                }
                            });
                        }

                        // All listeners of this class compare as equal
                        @Override
                        public int hashCode() {
                            // Every instance returns the class name's hash, so any two instances
                            // of this anonymous class hash alike.
                            return getClass().getName().hashCode();
                        }

                        @Override
                        public boolean equals(Object o) {
                            // Equal to any object of this same class, matching hashCode, so an
                            // equality-based collection treats every registration of it as one
                            // listener.
                            return o != null && getClass() == o.getClass();
                        }
                    });
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setView(layout).setTitle("Telemetry Response Monitor").setCancelable(false)
                    .setPositiveButton(mContext.getString(R.string.activity_close_button),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancels and then dismisses the dialog when the user closes
                                    // it.
                                    dialog.cancel();
                                    dialog.dismiss();
                                }
                            }).show();
            // The buttons are disabled before the opening request is sent, matching what a manual
            // request does.
            requestNowFull.setEnabled(false);
            requestNowIndividual.setEnabled(false);
            requestNowIndividualDID.setEnabled(false);
            ServiceFacadeFactory.getInstance().getFordSyncServiceFacade().getTelemetry(null);
        }
    }

    /**
     * Shows the live notification queue with the last response and queue history, and keeps it
     * current through a registered queue listener.
     */
    class NotificationQueueMonitorClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            LinearLayout layout = (LinearLayout) mContext.getLayoutInflater()
                    .inflate(R.layout.notification_queue_monitor, null);
            final LinearLayout content = (LinearLayout) layout.findViewById(R.id.notification_queue_monitor_content);
            final TextView statusText = (TextView) layout.findViewById(R.id.notification_queue_monitor_status);
            Set<SyncNotification> queue = SyncNotificationManager.getInstance().getQueue();
            // The current queue and status are drawn once before the listener is registered. After
            // that, every enqueue or dequeue redraws them until the monitor is closed.
            createQueueView(content, queue);
            showLastResponseInfo(statusText);
            // Both callbacks redraw from the set they are handed rather than asking the manager
            // again; the notification and status arguments are not used.
            final OnSyncNotificationListener queueListener = new OnSyncNotificationListener() {
                @Override
                public void onNotificationDequeued(SyncNotification dequeued, final Set<SyncNotification> queue, String status) {
                    // Queue events may arrive off the main thread, so both redraws are posted to
                    // the UI thread.
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            createQueueView(content, queue);
                            showLastResponseInfo(statusText);
                        }
                    });
                }

                @Override
                public void onNotificationEnqueued(SyncNotification queued, final Set<SyncNotification> queue, String status) {
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            createQueueView(content, queue);
                            showLastResponseInfo(statusText);
                        }
                    });
                }
            };
            SyncNotificationManager.getInstance().registerOnSyncNotificationListener(queueListener);
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            // Not cancelable, so the Close button, which removes the listener, is the way the
            // dialog is closed.
            builder.setView(layout).setTitle("Notification Queue Monitor").setCancelable(false)
                    .setPositiveButton(mContext.getString(R.string.activity_close_button),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // A closed monitor no longer redraws on queue changes.
                                    SyncNotificationManager.getInstance().unregisterOnSyncNotificationListener(queueListener);
                                    // The listener is removed before the dialog goes away, so a
                                    // queue event arriving during close no longer redraws it.
                                    dialog.cancel();
                                    dialog.dismiss();
                                }
                            }).show();
        }
    }
}
