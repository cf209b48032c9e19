/*
 * Connects the phone app to a SYNC head unit through the SmartDeviceLink proxy. SDL callbacks come
 * in through the base class, and the handler answers them by sending Show screens, voice commands,
 * image uploads and GetVehicleData requests back through sendRequest. Queued SyncNotifications
 * come back from SyncNotificationManager in onNotificationDequeued and are turned into Alert or
 * ScrollableMessage requests. Replies are matched to their requests by stored correlation IDs. One
 * connection runs in this order: onOnHMIStatus sends ListFiles, onListFilesResponse uploads any
 * missing images, and the icon's PutFile reply leads to SetAppIcon. Per-connection flags and
 * cached screens are reset in onProxyClosed and on Bluetooth disconnect, so the next connection
 * repeats its first-run work.
 */
package br.org.mivofen.app.gearsync.service.handler.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import br.org.mivofen.app.gearsync.FordApplication;
import br.org.mivofen.app.gearsync.OnLocaleChangeListener;
import br.org.mivofen.app.gearsync.R;
import br.org.mivofen.app.gearsync.constants.FordSyncConstants;
import br.org.mivofen.app.gearsync.manager.bluetooth.BaseOnBluetoothDeviceConnectionListener;
import br.org.mivofen.app.gearsync.manager.bluetooth.BluetoothManager;
import br.org.mivofen.app.gearsync.manager.bluetooth.DefaultFilters;
import br.org.mivofen.app.gearsync.manager.bluetooth.OnBluetoothDeviceConnectionListener;
import br.org.mivofen.app.gearsync.manager.bluetooth.dataobject.BluetoothDeviceDO;
import br.org.mivofen.app.gearsync.manager.calendar.CalendarEventManager;
import br.org.mivofen.app.gearsync.manager.calendar.OnCalendarEventReminderListener;
import br.org.mivofen.app.gearsync.manager.location.LocationManager;
import br.org.mivofen.app.gearsync.manager.location.OnConnectionListener;
import br.org.mivofen.app.gearsync.manager.location.WeatherManager;
import br.org.mivofen.app.gearsync.manager.notification.gear.GearNotification;
import br.org.mivofen.app.gearsync.manager.notification.gear.GearNotificationManager;
import br.org.mivofen.app.gearsync.manager.notification.gear.GearNotificationType;
import br.org.mivofen.app.gearsync.manager.notification.gear.PrimaryTemplate;
import br.org.mivofen.app.gearsync.manager.notification.sync.AlertSyncNotification;
import br.org.mivofen.app.gearsync.manager.notification.sync.MessageSyncNotification;
import br.org.mivofen.app.gearsync.manager.notification.sync.OnSyncNotificationDialogStateChangeListener;
import br.org.mivofen.app.gearsync.manager.notification.sync.OnSyncNotificationListener;
import br.org.mivofen.app.gearsync.manager.notification.sync.SyncNotification;
import br.org.mivofen.app.gearsync.manager.notification.sync.SyncNotificationManager;
import br.org.mivofen.app.gearsync.manager.notification.sync.SyncNotificationType;
import br.org.mivofen.app.gearsync.manager.preference.FeatureStateChangeSource;
import br.org.mivofen.app.gearsync.manager.preference.KidsReminderOption;
import br.org.mivofen.app.gearsync.manager.preference.OnFeatureStateChangedListener;
import br.org.mivofen.app.gearsync.manager.preference.OnSleepAlertIntervalChangedListener;
import br.org.mivofen.app.gearsync.manager.preference.SharedPreferencesManager;
import br.org.mivofen.app.gearsync.model.CalendarEventBO;
import br.org.mivofen.app.gearsync.model.Feature;
import br.org.mivofen.app.gearsync.model.GPSDataBO;
import br.org.mivofen.app.gearsync.model.SleepAlertInterval;
import br.org.mivofen.app.gearsync.service.facade.impl.ServiceFacadeFactory;
import br.org.mivofen.app.gearsync.service.handler.OnFordSyncConnectionListener;
import br.org.mivofen.app.gearsync.service.helper.ServiceHelper;
import br.org.mivofen.app.gearsync.service.system.GetGPSDataCallback;
import br.org.mivofen.app.gearsync.service.system.GetTelemetryCallback;
import br.org.mivofen.app.gearsync.service.system.OnLockScreenNotificationListener;
import br.org.mivofen.app.gearsync.service.system.OnTelemetryResponseDetailListener;
import br.org.mivofen.app.gearsync.util.DateUtils;
import br.org.mivofen.app.gearsync.util.LogUtils;
import br.org.mivofen.app.gearsync.util.ResourceUtils;

import com.google.android.gms.maps.model.LatLng;
import com.smartdevicelink.exception.SdlException;
import com.smartdevicelink.exception.SdlExceptionCause;
import com.smartdevicelink.proxy.RPCRequestFactory;
import com.smartdevicelink.proxy.SdlProxyALM;
import com.smartdevicelink.proxy.TTSChunkFactory;
import com.smartdevicelink.proxy.rpc.AddCommand;
import com.smartdevicelink.proxy.rpc.AddCommandResponse;
import com.smartdevicelink.proxy.rpc.AddSubMenuResponse;
import com.smartdevicelink.proxy.rpc.Alert;
import com.smartdevicelink.proxy.rpc.AlertResponse;
import com.smartdevicelink.proxy.rpc.CreateInteractionChoiceSetResponse;
import com.smartdevicelink.proxy.rpc.GPSData;
import com.smartdevicelink.proxy.rpc.GenericResponse;
import com.smartdevicelink.proxy.rpc.GetVehicleData;
import com.smartdevicelink.proxy.rpc.GetVehicleDataResponse;
import com.smartdevicelink.proxy.rpc.Image;
import com.smartdevicelink.proxy.rpc.ListFilesResponse;
import com.smartdevicelink.proxy.rpc.MenuParams;
import com.smartdevicelink.proxy.rpc.OnButtonPress;
import com.smartdevicelink.proxy.rpc.OnCommand;
import com.smartdevicelink.proxy.rpc.OnDriverDistraction;
import com.smartdevicelink.proxy.rpc.OnHMIStatus;
import com.smartdevicelink.proxy.rpc.OnLockScreenStatus;
import com.smartdevicelink.proxy.rpc.PutFile;
import com.smartdevicelink.proxy.rpc.PutFileResponse;
import com.smartdevicelink.proxy.rpc.ScrollableMessage;
import com.smartdevicelink.proxy.rpc.ScrollableMessageResponse;
import com.smartdevicelink.proxy.rpc.SendLocation;
import com.smartdevicelink.proxy.rpc.SendLocationResponse;
import com.smartdevicelink.proxy.rpc.SetAppIcon;
import com.smartdevicelink.proxy.rpc.SetDisplayLayout;
import com.smartdevicelink.proxy.rpc.Show;
import com.smartdevicelink.proxy.rpc.SoftButton;
import com.smartdevicelink.proxy.rpc.Speak;
import com.smartdevicelink.proxy.rpc.SpeakResponse;
import com.smartdevicelink.proxy.rpc.enums.ButtonName;
import com.smartdevicelink.proxy.rpc.enums.FileType;
import com.smartdevicelink.proxy.rpc.enums.HMILevel;
import com.smartdevicelink.proxy.rpc.enums.ImageType;
import com.smartdevicelink.proxy.rpc.enums.LockScreenStatus;
import com.smartdevicelink.proxy.rpc.enums.Result;
import com.smartdevicelink.proxy.rpc.enums.SdlDisconnectedReason;
import com.smartdevicelink.proxy.rpc.enums.SoftButtonType;
import com.smartdevicelink.proxy.rpc.enums.SystemAction;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * Keeps the head-unit UI state between callbacks: the cached Show screens for each feature, the
 * current HMI level, the screen the user is on, and the one-shot flags that gate first-run work.
 * The GPS request flag, the callback queue and the last GPS value are read and written under the
 * instance lock. The screen fields and the other flags are changed from the SDL callbacks and from
 * main-looper runnables without any lock.
 */
final class BaseFordSyncReceivedMessageHandler
        extends FordSyncReceivedMessageHandler {

    // Shown when permission is disallowed
    private static final int PERMISSION_NOTIFICATION_BUTTON_ID_CLOSE = 1600;

    // IDs for soft buttons menu
    private static final int MENU_PARKING_BUTTON_ID = 101;
    /**
     * The four interval buttons are routed together to changeSleepTime, which maps each ID to one
     * SleepAlertInterval value. They are added to the sleep screen only while the sleep alert
     * feature is enabled.
     */
    private static final int SLEEPING_1MIN_BUTTON_ID = 61;
    private static final int SLEEPING_3MIN_BUTTON_ID = 62;
    private static final int SLEEPING_5MIN_BUTTON_ID = 63;
    private static final int SLEEPING_10MIN_BUTTON_ID = 64;
    private static final int MENU_SLEEPING_BUTTON_ID = 102;
    private static final int MENU_SCHEDULE_BUTTON_ID = 103;
    /**
     * Every feature screen uses this same ID for its back button. onOnButtonPress sends it to
     * showMainLayout, which rebuilds the home layout and drops the cached feature screens.
     */
    private static final int BACK_TO_MAIN_ID = 105;
    /**
     * The three status button IDs sit at index 0 of their screen's soft-button list.
     * handleFeatureButtonStatus, voiceFeatureButtonStatus and setFeatureEnabledOnSYNC relabel the
     * button at get(0), so the enable/disable button has to stay first wherever these lists are
     * built.
     */
    private static final int PARKING_STATUS_BUTTON_ID = 104;
    private static final int SLEEPING_STATUS_BUTTON_ID = 106;
    private static final int SCHEDULE_STATUS_BUTTON_ID = 107;
    /**
     * The Today button opens the schedule with a delay of 0. The voice command and the auto-open
     * path go through the overload with the default of 3000.
     */
    private static final int SCHEDULE_TODAY_BUTTON_ID = 110;

    // IDS for voice menu
    private static final int VOICE_MENU_PARKING_ID = 1;
    /**
     * Voice command IDs arrive in onOnCommand as the command ID, not in onOnButtonPress as a
     * custom button name. Their values 1 to 7 are therefore read in a separate switch from the
     * soft-button IDs.
     */
    private static final int VOICE_MENU_SLEEPING_ID = 2;
    private static final int VOICE_MENU_SCHEDULE_ID = 3;
    /**
     * Enable and disable are spoken without naming a feature, so both act on mScreenContext. They
     * are ignored on the home screen, and they change nothing when the stored state already
     * matches what was said.
     */
    private static final int VOICE_MENU_ENABLE_ID = 4;
    private static final int VOICE_MENU_DISABLE_ID = 5;
    private static final int VOICE_MENU_BACK_ID = 6;
    private static final int VOICE_MENU_TODAY_ID = 7;

    /**
     * The close buttons for the alert schedule, the aborted schedule, the car service alert and
     * the permission alert have no case of their own in onOnButtonPress. A press on any of them
     * lands in the default branch, which only logs the button name.
     */
    private static final int ALERT_SCHEDULE_NOTIFICATION_BUTTON_ID_CLOSE = 1200;

    private static final int SCROLLABLE_SCHEDULE_ABORTED_NOTIFICATION_BUTTON_ID_CLOSE = 1500;

    /**
     * OK only lets the reminder alert close. ROUTE calls callNavigation, which reads
     * mCurrentReminder; getRemindEventNotificationButtons sets that field when the reminder alert
     * is built.
     */
    private static final int EVENT_REMINDER_NOTIFICATION_BUTTON_ID_OK = 1300;
    private static final int EVENT_REMINDER_NOTIFICATION_BUTTON_ID_ROUTE = 1301;

    /**
     * Both sleep-alert buttons go through handleSleepAlertNotificationButtonPressed, which reports
     * the dialog as closed by the user. Only DISABLE also switches the feature off.
     */
    private static final int SLEEP_ALERT_NOTIFICATION_BUTTON_ID_DISABLE = 1400;
    private static final int SLEEP_ALERT_NOTIFICATION_BUTTON_ID_NEXT = 1401;

    /**
     * These IDs are paired by array index with the option texts in
     * getKidsReminderNotificationButtons. The order DISABLE, NO, YES has to match on both sides.
     */
    private static final int KIDS_REMINDER_NOTIFICATION_BUTTON_ID_DISABLE = 1000;
    private static final int KIDS_REMINDER_NOTIFICATION_BUTTON_ID_NO_OPTION = 1001;
    private static final int KIDS_REMINDER_NOTIFICATION_BUTTON_ID_YES_OPTION = 1002;

    private static final int CAR_SERVICE_NOTIFICATION_BUTTON_ID_OK = 1100;

    /**
     * Callbacks waiting for the next GPS reply. A successful reply carrying mGetGpsDataCorrID
     * calls every queued callback and then clears the list; after a failed reply they stay queued
     * until a later successful one. getGPSData removes a callback before adding it, so a given
     * callback appears at most once and sits at the end.
     */
    private final List<GetGPSDataCallback> mGetGpsDataCallbacks = Collections
            .synchronizedList(new ArrayList<GetGPSDataCallback>());
    // Dynamic images files
    private List<String> mRemoteFiles;
    /**
     * Screens are built the first time they are visited and then reused, so one Show object keeps
     * its soft buttons from visit to visit. All four are cleared on disconnect and on locale
     * change, so their strings are rebuilt in the new language. showMainLayout clears the three
     * feature screens but keeps the main one.
     */
    private Show mMainScreen;
    private Show mParkingScreen;
    private Show mScheduleScreen;
    /**
     * Stored correlation IDs let each response callback tell its own reply from others of the same
     * type: GPS in onGetVehicleDataResponse, the app icon upload in onPutFileResponse, the
     * ListFiles request (held in mUploadImagesCorrId) in onListFilesResponse, and the auto-opened
     * alert schedule in onAlertResponse.
     */
    private int mGetGpsDataCorrID;
    private int mUploadAppIconCorrId;
    private int mUploadImagesCorrId;
    private int mScheduleCorrID;
    /**
     * Holds the last answer computed by isGraphicSupported, or false after
     * handleFirstRunLevelNone. Voice commands read this cached value, while soft-button presses
     * query the display again through callFeatureScreen.
     */
    private boolean mIsGraphicsSupported;
    /**
     * Set while a GPS GetVehicleData request is outstanding, so that further getGPSData calls only
     * queue a callback. It is cleared by the matched reply, on disconnect, on proxy close, and
     * whenever onOnHMIStatus takes its first branch.
     */
    private boolean mGetGpsDataInProgress;
    /**
     * Notified in the one-time branch of onOnHMIStatus, meaning the first NONE or BACKGROUND
     * status after a connection or a proxy close.
     */
    private OnFordSyncConnectionListener mOnFordSyncConnectionListener;
    /**
     * Lets showAutoOpenScrollableSchedule run once per connection. onAlertResponse also clears it
     * when the auto-opened alert schedule reports SUCCESS or ABORTED, so the scrollable schedule
     * is not auto-opened after the alert was already shown.
     */
    private boolean isFirstScheduleRun = true;
    /**
     * Makes the delayed alert schedule fire at most once per connection. Only the Bluetooth
     * disconnect listener resets it.
     */
    private boolean alertScheduleSent = false;
    /**
     * Set by a successful Speak response and consumed by the next ScrollableMessage response.
     * While it is set, an ABORTED scrollable message does not queue the schedule-aborted alert.
     */
    private boolean ttsSuccess = false;
    /**
     * Feature constant of the screen shown last: home, parking, sleep alert or schedule. The voice
     * commands enable, disable and today act on it.
     */
    private int mScreenContext = Feature.FEATURE_HOME;
    /**
     * Also gates the delayed alert schedule, which is posted only for a non-FULL status while this
     * flag is still set.
     */
    private boolean isFirstRun = true;
    /**
     * Allows one permission alert per connection when a GetVehicleData request is disallowed while
     * the app is in HMI_FULL. Reset on Bluetooth disconnect.
     */
    private boolean isFirstPermissionAlert = true;
    /**
     * Updated on every HMI status. HMI_FULL is required for the reminder's route button and for
     * the permission alert, and it stops the delayed alert schedule from being sent.
     */
    private HMILevel mCurrentHMILevel = HMILevel.HMI_NONE;
    /**
     * Used for resource strings, for the package manager and for starting the launcher activity.
     */
    private Context mContext;// always from application context
    /**
     * True until the one-time connection branch of onOnHMIStatus has run, which notifies the
     * connection listener and sends ListFiles. Disconnect and proxy close set it back to true.
     */
    private boolean mIsFirstNonHmiNone = true;
    /**
     * Telemetry requests, detail listeners and car-review checks are all handed to this
     * controller, which is built with this handler.
     */
    private TelemetryController mTelemetryController;

    /**
     * The sleep screen is the only cached screen whose whole button list is rebuilt on state
     * changes. Its interval buttons exist only while the feature is enabled, and they carry the
     * highlight of the stored interval.
     */
    private Show mSleepAlertScreen;

    /**
     * References to the interval buttons made by the latest getSoftButtonSleeping call.
     * changeSleepTime moves the highlight on these objects and then resends mSleepAlertScreen, so
     * they must be the ones held in that screen's list.
     */
    private SoftButton mSleep1min;
    private SoftButton mSleep3min;
    private SoftButton mSleep5min;
    private SoftButton mSleep10min;

    /**
     * Runs the periodic sleep alerts. It is started on every HMI status, stopped on disconnect or
     * when the feature is disabled, and restarted when the interval changes while the feature is
     * enabled.
     */
    private SleepAlertHandler mSleepAlertHandler;

    /**
     * The event reminder whose alert buttons were built last. callNavigation reads its address and
     * coordinates when ROUTE is pressed.
     */
    private AlertSyncNotification mCurrentReminder;
    /**
     * The notification most recently dequeued by SyncNotificationManager. Its ID is reported to
     * dialog listeners when a sleep-alert or kids-reminder button closes the alert.
     */
    private SyncNotification mCurrentNotification;

    /**
     * The GPS position captured after each driver-distraction notification and returned by
     * getLastSavedGPSData. It is null until the first successful reply, and null again after a
     * reply without a GPS block.
     */
    private volatile GPSDataBO mLastGpsDataFromDDNotification;

    /**
     * Add removes before it adds, so a listener registered twice is called once. The notify
     * methods iterate over a copy of the list.
     */
    private List<OnLockScreenNotificationListener> mOnLockScreenNotificationListeners =
            Collections.synchronizedList(new ArrayList<OnLockScreenNotificationListener>());
    
    /**
     * Only the sleep alert reacts to feature changes here. Enabling it starts the handler;
     * disabling it stops the handler and stores the default interval. The work is posted to the
     * main looper, so it runs after onChanged has returned and not on the caller's thread.
     */
    private final OnFeatureStateChangedListener mOnFeatureStateChangedListener =
            new OnFeatureStateChangedListener() {

        @Override
        public void onChanged(final int feature, final boolean enabled, final String source) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    switch (feature) {
                        case Feature.FEATURE_PARKING:
                        case Feature.FEATURE_SCHEDULE:
                        case Feature.FEATURE_HOME:
                        case Feature.FEATURE_KIDS_REMINDER:
                            break;

                        case Feature.FEATURE_SLEEP_ALERT:
                            if (enabled) {
                                mSleepAlertHandler.start();
                            } else {
                                mSleepAlertHandler.stop();

                                // Reset interval to default value
                                LogUtils.log("Sleep alert disabled. Setting interval to default value 1 minute...");
                                // Resetting the interval on disable means that re-enabling the
                                // feature starts from the first interval option, not from the last
                                // one picked.
                                SharedPreferencesManager.getInstance().setSleepAlertInterval(SleepAlertInterval.INTERVAL_01);
                            }
                            break;

                        default:
                            LogUtils.log("Unknown feature: " + feature);
                            break;
                    }
                }

            });
        }

    };

    /**
     * Receives onDialogClosed with the current notification's ID when the user answers a
     * sleep-alert or kids-reminder alert. The constructor adds SyncNotificationManager here.
     */
    private List<OnSyncNotificationDialogStateChangeListener> mOnSyncNotificationDialogStateChangeListeners =
            Collections.synchronizedList(new ArrayList<OnSyncNotificationDialogStateChangeListener>());


    /**
     * Rebuilds and resends the sleep screen's buttons so the highlight follows the new interval.
     * The alert timer is restarted only when the feature is on, so a disabled alert stays stopped.
     */
    private OnSleepAlertIntervalChangedListener mOnSleepAlertIntervalChangedListener =
			new OnSleepAlertIntervalChangedListener() {

		@Override
		public void onIntervalChanged(int interval) {
			updateSleepAlertInterval();
			// Example of the log text: an interval of 1 logs "1 minute", and 5 logs "5 minutes".
			LogUtils.log("Sleep alert interval set: "
					+ interval + (interval > 1 ? " minutes" : " minute"));

            if (SharedPreferencesManager.getInstance().isFeatureEnabled(Feature.FEATURE_SLEEP_ALERT)) {
                // Restart alert with new interval
                mSleepAlertHandler.restart();
            }
		}
	};

    /**
     * Reacts only to devices accepted by the SYNC device filter, so other Bluetooth connections
     * leave this state alone.
     */
    private OnBluetoothDeviceConnectionListener mOnBluetoothDeviceConnectionListener =
            new BaseOnBluetoothDeviceConnectionListener() {

        @Override
        public boolean onFilter(BluetoothDeviceDO device) {
            return DefaultFilters.syncDeviceFilter.doFilter(device);
        }

        @Override
        public void onDeviceConnected(BluetoothDeviceDO device) {
            // Clears the kids-reminder answer so that promptKidsReminder asks again on the next
            // HMI_FULL entry of this trip.
            SharedPreferencesManager.getInstance().setKidsReminderChosenOption(KidsReminderOption.NONE);

            // The weather fetch is tied to the location connect callback, so it runs only after
            // LocationManager reports that it is connected.
            LocationManager.getInstance().connect();
            LocationManager.getInstance().addOnConnectionListener(new OnConnectionListener() {
                @Override
                public void onConnected() {
                    WeatherManager.getInstance().getWeather();
                }
            });
        }

        // Tears down per-trip state. The sleep alert is turned off on the phone and on Gear, the
        // GPS and lock-screen flags are cleared, and the car-off time is stored. The one-shot
        // flags are reset so the next connection redoes its first-run work, and the cached screens
        // are dropped.
        @Override
        public void onDeviceDisconnected(BluetoothDeviceDO device) {
            // Stop Sleep Alert notifications
            mSleepAlertHandler.stop();

            // Disable Sleep Alert
            ServiceFacadeFactory.getInstance().getAndroidServiceFacade().setFeatureEnabled(
                    Feature.FEATURE_SLEEP_ALERT, false, FeatureStateChangeSource.SOURCE_ANDROID);

            // The Android facade call above is tagged SOURCE_ANDROID. The Gear facade is updated
            // separately so the watch side also shows the sleep alert as off.
            ServiceFacadeFactory.getInstance().getGearServiceFacade().setFeatureEnabled(
                    Feature.FEATURE_SLEEP_ALERT, false);

            // Reset flags
            setGetGpsDataInProgress(false);
            // Clears the sync-app-open flag so the next non-OFF lock-screen status counts as a
            // fresh transition in onOnLockScreenNotification.
            ServiceHelper.setSyncAppOpen(false);
            // Stores the disconnect time as epoch milliseconds taken from the device clock.
            saveCarOffDate();

            // Lock-screen listeners are told to hide even when the head unit sent no OFF status
            // before the link dropped.
            notifyLockScreenNotificationHide();

            LogUtils.log("Clear flags");
            isFirstScheduleRun = true;
            alertScheduleSent = false;
            mIsFirstNonHmiNone = true;
            isFirstPermissionAlert = true;
            isFirstRun = true;

            // When the kids-reminder feature is on, every SYNC disconnect sends the kids reminder
            // to Gear.
            notifyKidsReminderOnGear();
            // Dropping the screens here makes the next connection rebuild them from the current
            // preferences and strings.
            mMainScreen = null;
            mParkingScreen = null;
            mScheduleScreen = null;
            mSleepAlertScreen = null;
        }
    };

    /**
     * Drops the cached screens so they are rebuilt with strings in the new locale, and refreshes
     * the weather. A connected proxy is then reset so the session is cycled; if the proxy is not
     * connected, the change is only logged.
     */
    private OnLocaleChangeListener mOnLocaleChangeListener = new OnLocaleChangeListener() {

        @Override
        public void onChanged() {
            LogUtils.log("Locale changed.");

            mMainScreen = null;
            mParkingScreen = null;
            mScheduleScreen = null;
            mSleepAlertScreen = null;

            // Update weather
            WeatherManager.getInstance().getWeather();

            // Reset SYNC proxy
            if (mFordSyncService != null) {
                SdlProxyALM proxy = mFordSyncService.getSyncProxy();
                // resetProxy is attempted only while the proxy reports a connection. An
                // SdlException from it is logged and swallowed.
                if (proxy != null && proxy.getIsConnected()) {
                    try {
                        proxy.resetProxy();
                        LogUtils.logAndToast("Proxy reset by changing locale.");
                    } catch (SdlException e) {
                        LogUtils.log(e);
                    }
                } else {
                    LogUtils.log("Unable to reset proxy by changing locale. Sync app is not connected.");
                }
            }
        }

    };

    /**
     * Due calendar events are queued as event-remind notifications. They reach the head unit when
     * the manager dequeues them into buildAndSendEventRemindRequest.
     */
    private OnCalendarEventReminderListener mOnCalendarEventReminderListener = new OnCalendarEventReminderListener() {
        @Override
        public void onRemindEvents(List<CalendarEventBO> events) {
            SyncNotificationManager.getInstance().enqueueEventRemindNotifications(events);
        }
    };

    /**
     * Wires this handler to the preference, Bluetooth, locale, calendar and notification sources
     * when it is created. mSleepAlertHandler is created before mOnFeatureStateChangedListener is
     * registered, because that listener dereferences it.
     */
    BaseFordSyncReceivedMessageHandler() {
        // This separate listener clears the kids-reminder answer whenever that feature is toggled,
        // so the next HMI_FULL entry asks again.
        SharedPreferencesManager.getInstance().addOnFeatureStateChangedListener(new OnFeatureStateChangedListener() {
            @Override
            public void onChanged(int feature, boolean enabled, String source) {
                if (feature == Feature.FEATURE_KIDS_REMINDER) {
                    // Reset the chosen kids reminder option
                    SharedPreferencesManager.getInstance().setKidsReminderChosenOption(KidsReminderOption.NONE);
                }
            }
        });

        mSleepAlertHandler = new SleepAlertHandler();

        ServiceFacadeFactory.getInstance().getAndroidServiceFacade().addOnFeatureStateChangedListener(
                mOnFeatureStateChangedListener);

        // The context is fetched before the Bluetooth, locale and calendar listeners are
        // registered. Their callbacks build strings and screens through mContext.
        mContext = ServiceFacadeFactory.getInstance().getAndroidServiceFacade().getApplicationContext();

        BluetoothManager.addOnBluetoothDeviceConnectionListener(mOnBluetoothDeviceConnectionListener);
        FordApplication.getInstance().addOnLocaleChangeListener(mOnLocaleChangeListener);
        CalendarEventManager.getInstance().addOnCalendarEventReminderListener(mOnCalendarEventReminderListener);
        ServiceFacadeFactory.getInstance().getAndroidServiceFacade().addOnSleepAlertIntervalChangedListener(
                mOnSleepAlertIntervalChangedListener);

        // The controller is built with this handler before any telemetry request can arrive
        // through getTelemetry.
        mTelemetryController = new TelemetryController(this);

        // Register SyncNotificationManager to handle Sync messages and dialogs
        addOnSyncRPCMessageListener(SyncNotificationManager.getInstance());
        // SyncNotificationManager is both an RPC message listener and a dialog-state listener. It
        // calls back through onNotificationDequeued when a notification is due, and that callback
        // is where every alert in this class is sent.
        mOnSyncNotificationDialogStateChangeListeners.add(SyncNotificationManager.getInstance());
        SyncNotificationManager.getInstance().registerOnSyncNotificationListener(
                new OnSyncNotificationListener() {
                    @Override
                    public void onNotificationEnqueued(SyncNotification notification, Set<SyncNotification> scheduled,
                                                       String position) {
                    }

                    @Override
                    public void onNotificationDequeued(SyncNotification notification, Set<SyncNotification> scheduled,
                                                       String position) {
                        // Each dequeued notification becomes the current one before it is
                        // dispatched, so a later button press reports the right ID. The type picks
                        // the request builder, and the instanceof check skips a notification whose
                        // class doesn't match its type; an unknown type is only logged.
                        if (notification != null) {
                            mCurrentNotification = notification;
                            switch (notification.getType()) {
                                case SyncNotificationType.TYPE_SLEEP_ALERT:
                                    if (notification instanceof AlertSyncNotification) {
                                        buildAndSendSleepAlertRequest((AlertSyncNotification) notification);
                                    }
                                    break;

                                case SyncNotificationType.TYPE_EVENT_REMIND:
                                    if (notification instanceof AlertSyncNotification) {
                                        buildAndSendEventRemindRequest((AlertSyncNotification) notification);
                                    }
                                    break;

                                case SyncNotificationType.TYPE_SCROLLABLE_SCHEDULE:
                                    if (notification instanceof MessageSyncNotification) {
                                        buildAndSendScrollableScheduleRequest((MessageSyncNotification) notification);
                                    }
                                    break;

                                case SyncNotificationType.TYPE_ALERT_SCHEDULE:
                                    if (notification instanceof AlertSyncNotification) {
                                        buildAndSendAlertScheduleRequest((AlertSyncNotification) notification);
                                    }
                                    break;

                                case SyncNotificationType.TYPE_KIDS_REMIND:
                                    if (notification instanceof AlertSyncNotification) {
                                        buildAndSendKidsReminderRequest((AlertSyncNotification) notification);
                                    }
                                    break;

                                case SyncNotificationType.TYPE_SCHEDULE_ABORTED:
                                    if (notification instanceof AlertSyncNotification) {
                                        buildAndSendScheduleAbortedRequest((AlertSyncNotification) notification);
                                    }
                                    break;

                                case SyncNotificationType.TYPE_CAR_SERVICE:
                                    if (notification instanceof AlertSyncNotification) {
                                        buildAndSendCarServiceNotification((AlertSyncNotification) notification);
                                    }
                                    break;

                                case SyncNotificationType.TYPE_PERMISSION_ALERT:
                                    if (notification instanceof AlertSyncNotification) {
                                        buildAndSendPermissionRequest((AlertSyncNotification) notification);
                                    }
                                    break;

                                default:
                                    LogUtils.log("Unknown notification type: " + notification.getType());
                                    break;
                            }
                        }
                    }
                });
    }

    @Override
    public void setOnFordSyncConnectionListener(
            OnFordSyncConnectionListener listener) {
        this.mOnFordSyncConnectionListener = listener;
    }

    /**
     * Records when the car was switched off, called from the Bluetooth disconnect path.
     */
    private void saveCarOffDate() {
        SharedPreferencesManager
                .getInstance()
                .setLastCarOffDate(Calendar.getInstance().getTimeInMillis());
    }

    /**
     * Acts only when the sleep screen has been built during this session. Otherwise the new
     * highlight is applied the next time getSoftButtonSleeping runs.
     */
    private void updateSleepAlertInterval() {
    	if (mSleepAlertScreen != null) {
			mSleepAlertScreen.setSoftButtons(getSoftButtonSleeping());
	
	        // Save the changes
	        sendRequest(mSleepAlertScreen);
    	}
    }

    /**
     * Queues the callback and keeps at most one GPS request in flight. Example: an HMI_FULL status
     * and a driver-distraction notice both call this; the second call finds the flag set, only
     * queues its callback, and both callbacks run on the single reply.
     */
    @Override
    public synchronized void getGPSData(GetGPSDataCallback callback) {
        mGetGpsDataCallbacks.remove(callback);
        mGetGpsDataCallbacks.add(callback); // Make sure it's the last on the list

        if (isGetGpsDataInProgress()) {
            log("getGPSData already in progress");
        } else {
            setGetGpsDataInProgress(true);
            GetVehicleData getVehicleData = new GetVehicleData();
            getVehicleData.setGps(true);
            // The correlation ID is stored before sending, so onGetVehicleDataResponse can tell
            // this reply from other GetVehicleData replies.
            getVehicleData.setCorrelationID(mGetGpsDataCorrID = getNextCorrelationID());
            sendRequest(getVehicleData);
        }
    }

    /**
     * Delegates to the controller while holding this handler's lock, the same lock getGPSData
     * uses.
     */
    @Override
    public synchronized void getTelemetry(GetTelemetryCallback callback) {
        mTelemetryController.getTelemetry(callback);
    }

    @Override
    public synchronized void getTelemetryIndividual(GetTelemetryCallback callback) {
        mTelemetryController.getTelemetryIndividual(callback);
    }

    @Override
    public void getTelemetryIndividualDID(GetTelemetryCallback callback) {
        mTelemetryController.getTelemetryIndividualDID(callback);
    }

    /**
     * Reads the value under the instance lock, the same lock the driver-distraction callback
     * writes under.
     */
    @Override
    public GPSDataBO getLastSavedGPSData() {
        synchronized (this) {
            return mLastGpsDataFromDDNotification;
        }
    }

    /**
     * The flag accessors are synchronized so that callers outside synchronized methods, such as
     * onOnHMIStatus, onProxyClosed and the disconnect listener, read and write it under the
     * instance lock.
     */
    private synchronized boolean isGetGpsDataInProgress() {
        return mGetGpsDataInProgress;
    }

    private synchronized void setGetGpsDataInProgress(boolean inProgress) {
        mGetGpsDataInProgress = inProgress;
    }

    /**
     * Calls every queued callback with the same result, which is null if the reply had no GPS
     * block. The queue is then emptied so the next getGPSData starts a new round.
     */
    private synchronized void notifyGetGpsDataResult(GPSDataBO gpsData) {
        for (GetGPSDataCallback callback : mGetGpsDataCallbacks) {
            callback.onResult(gpsData);
        }

        mGetGpsDataCallbacks.clear();
    }

    /**
     * The icon upload's correlation ID is kept so that onPutFileResponse can send SetAppIcon once
     * this particular PutFile has been answered.
     */
    private void uploadAppIcon() throws SdlException {
        uploadImage(R.drawable.ic_launcher_app, FordSyncConstants.SYNC_ICON_FILE_NAME, mUploadAppIconCorrId = getNextCorrelationID(),
                true);
    }

    /**
     * Uploads the seven images that the screens refer to by file name. Each gets a fresh
     * correlation ID that no callback matches, so their PutFile replies are only logged.
     */
    private void uploadImagesToSync() throws SdlException {
        uploadImage(R.drawable.sync_graphic, FordSyncConstants.SYNC_GRAPHIC,
                getNextCorrelationID(), true);
        uploadImage(R.drawable.sync_parking, FordSyncConstants.SYNC_ICON_FILE_PARKING,
                getNextCorrelationID(), true);
        uploadImage(R.drawable.sync_sleeping, FordSyncConstants.SYNC_ICON_FILE_SLEEPING,
                getNextCorrelationID(), true);
        uploadImage(R.drawable.sync_agenda, FordSyncConstants.SYNC_ICON_FILE_AGENDA,
                getNextCorrelationID(), true);
        uploadImage(R.drawable.inside_parking, FordSyncConstants.SYNC_ICON_FILE_INSIDE_PARKING,
                getNextCorrelationID(), true);
        uploadImage(R.drawable.inside_sleeping, FordSyncConstants.SYNC_ICON_FILE_INSIDE_SLEEPING,
                getNextCorrelationID(), true);
        uploadImage(R.drawable.inside_agenda, FordSyncConstants.SYNC_ICON_FILE_INSIDE_AGENDA,
                getNextCorrelationID(), true);
    }

    /**
     * Sends one drawable as a PNG PutFile under the given SYNC file name. ResourceUtils reads the
     * resource bytes as the bulk data.
     */
    private void uploadImage(final int resource, final String imageName, final int correlationId,
                             final boolean isPersistent) {
        PutFile putFile = new PutFile();
        putFile.setFileType(FileType.GRAPHIC_PNG);
        putFile.setSdlFileName(imageName);
        putFile.setCorrelationID(correlationId);
        // Persistent files are kept by the head unit across sessions, which is how a later
        // ListFiles can already contain them and let onListFilesResponse skip the upload.
        putFile.setPersistentFile(isPersistent);
        putFile.setSystemFile(false);
        putFile.setBulkData(ResourceUtils.getContent(mContext, resource));
        sendRequest(putFile);
    }

    /**
     * Marks graphics as unsupported until isGraphicSupported next queries the display.
     */
    private void handleFirstRunLevelNone() throws SdlException {
        this.mIsGraphicsSupported = false;
    }

    /**
     * Voice commands are added only on the first HMI_FULL of a registration, from onOnHMIStatus.
     */
    private void handleFirstRunLevelFull() {
        // Register the voice commands
        addAllCommands();
    }

    /**
     * Returns to the home screen. It clears isFirstRun, resets the screen context so voice enable
     * and disable are ignored, and drops the feature screens so each one is rebuilt with current
     * button texts on its next visit.
     */
    private void showMainLayout() {
        log("show Main Layout");
        isFirstRun = false;
        mScreenContext = Feature.FEATURE_HOME; // initial screen.
        mSleepAlertScreen = null;
        mParkingScreen = null;
        mScheduleScreen = null;

        // The Gen3 layout is used when the connected display reports graphic support.
        // isGraphicSupported also caches that answer in mIsGraphicsSupported for the voice
        // commands.
        if (isGraphicSupported()) {
            initialShowForGen3();
        } else {
            initialShowToGen2();
        }
    }

    // Display info on Gen 2
    private void initialShowToGen2() {
        // The Gen2 main screen is built once and reused, with empty text fields so that no
        // previous text remains. The NON-MEDIA layout is requested before the Show is sent.
        if (mMainScreen == null) {
            mMainScreen = new Show();
            mMainScreen.setSoftButtons(getMenuSoftButtonGen2());
            mMainScreen.setMainField1("");
            mMainScreen.setMainField2("");
        }
        SetDisplayLayout setDisplayLayoutRequest = RPCRequestFactory
                .BuildSetDisplayLayout("NON-MEDIA", getNextCorrelationID());
        sendRequest(setDisplayLayoutRequest);
        log("Set display layout for gen2 requested.");

        // The cached Gen2 screen gets a new correlation ID each time it is shown.
        mMainScreen.setCorrelationID(getNextCorrelationID());
        sendRequest(mMainScreen);

        log("Show main layout for gen2 requested.");
    }

    /**
     * Unlike Gen2, the Show goes out before the TEXTBUTTONS_WITH_GRAPHIC layout request, and the
     * cached screen keeps the correlation ID it was built with.
     */
    private void initialShowForGen3() {

        // The graphic names the SYNC_GRAPHIC file uploaded by uploadImagesToSync. DYNAMIC marks it
        // as an app-uploaded file, so it displays only once that upload exists on the head unit.
        Image graphicImage = new Image();
        graphicImage.setValue(FordSyncConstants.SYNC_GRAPHIC);
        graphicImage.setImageType(ImageType.DYNAMIC);

        if (mMainScreen == null) {
            // Initial Screen
            mMainScreen = new Show();
            mMainScreen.setGraphic(graphicImage);
            mMainScreen.setSoftButtons(getMenuSoftButtonGen3());
            mMainScreen.setCorrelationID(getNextCorrelationID());
        }

        log("Show main layout for gen3 requested.");
        sendRequest(mMainScreen);

        SetDisplayLayout setDisplayLayoutRequest = RPCRequestFactory
                .BuildSetDisplayLayout("TEXTBUTTONS_WITH_GRAPHIC",
                        getNextCorrelationID());
        sendRequest(setDisplayLayoutRequest);
        log("Set display layout for gen3 requested.");
    }

    // Parking text + image button
    private Vector<SoftButton> getMenuSoftButtonGen3() {

        // Each menu button shows both text and an uploaded icon (SBT_BOTH). The button IDs match
        // the Gen2 menu, so onOnButtonPress handles both layouts the same way.
        SoftButton softButtonParking = new SoftButton();
        softButtonParking.setSoftButtonID(MENU_PARKING_BUTTON_ID);
        Image parkingImage = new Image();
        parkingImage.setValue(FordSyncConstants.SYNC_ICON_FILE_PARKING);
        parkingImage.setImageType(ImageType.DYNAMIC);
        softButtonParking.setImage(parkingImage);
        softButtonParking.setType(SoftButtonType.SBT_BOTH);
        softButtonParking.setText(mContext.getResources().getString(R.string.sync_parking_title));
        softButtonParking.setIsHighlighted(false);
        softButtonParking.setSystemAction(SystemAction.DEFAULT_ACTION);

        // Sleeping text + image button
        SoftButton softButtonSleeping = new SoftButton();
        softButtonSleeping.setSoftButtonID(MENU_SLEEPING_BUTTON_ID);
        Image sleepImage = new Image();
        sleepImage.setValue(FordSyncConstants.SYNC_ICON_FILE_SLEEPING);
        sleepImage.setImageType(ImageType.DYNAMIC);
        softButtonSleeping.setImage(sleepImage);
        softButtonSleeping.setText(mContext.getResources().getString(R.string.sync_sleeping_title));
        softButtonSleeping.setType(SoftButtonType.SBT_BOTH);
        softButtonSleeping.setIsHighlighted(false);
        softButtonSleeping.setSystemAction(SystemAction.DEFAULT_ACTION);

        // Agenda text + image button
        SoftButton softButtonAgenda = new SoftButton();
        softButtonAgenda.setSoftButtonID(MENU_SCHEDULE_BUTTON_ID);
        Image agendaImage = new Image();
        agendaImage.setValue(FordSyncConstants.SYNC_ICON_FILE_AGENDA);
        agendaImage.setImageType(ImageType.DYNAMIC);
        softButtonAgenda.setImage(agendaImage);
        softButtonAgenda.setText(mContext.getResources().getString(R.string.sync_agenda_title));
        softButtonAgenda.setType(SoftButtonType.SBT_BOTH);
        softButtonAgenda.setIsHighlighted(false);
        softButtonAgenda.setSystemAction(SystemAction.DEFAULT_ACTION);

        // Add soft buttons
        Vector<SoftButton> currentSoftButtons = new Vector<SoftButton>();
        currentSoftButtons.add(softButtonParking);
        currentSoftButtons.add(softButtonSleeping);
        currentSoftButtons.add(softButtonAgenda);

        return currentSoftButtons;
    }

    // Parking text button
    private Vector<SoftButton> getMenuSoftButtonGen2() {

        // Text-only buttons with the shorter Gen2 titles. They carry the same IDs as the Gen3
        // menu.
        SoftButton softButtonParking = new SoftButton();
        softButtonParking.setSoftButtonID(MENU_PARKING_BUTTON_ID);
        softButtonParking.setType(SoftButtonType.SBT_TEXT);
        softButtonParking.setText(mContext.getResources().getString(
                R.string.sync_parking_title_gen2));
        softButtonParking.setIsHighlighted(false);
        softButtonParking.setSystemAction(SystemAction.DEFAULT_ACTION);

        // Sleeping text button
        SoftButton softButtonSleeping = new SoftButton();
        softButtonSleeping.setSoftButtonID(MENU_SLEEPING_BUTTON_ID);
        softButtonSleeping.setText(mContext.getResources().getString(
                R.string.sync_sleeping_title_gen2));
        softButtonSleeping.setType(SoftButtonType.SBT_TEXT);
        softButtonSleeping.setIsHighlighted(false);
        softButtonSleeping.setSystemAction(SystemAction.DEFAULT_ACTION);

        // Agenda text button
        SoftButton softButtonAgenda = new SoftButton();
        softButtonAgenda.setSoftButtonID(MENU_SCHEDULE_BUTTON_ID);
        softButtonAgenda.setText(mContext.getResources().getString(
                R.string.sync_agenda_title_gen2));
        softButtonAgenda.setType(SoftButtonType.SBT_TEXT);
        softButtonAgenda.setIsHighlighted(false);
        softButtonAgenda.setSystemAction(SystemAction.DEFAULT_ACTION);

        // Add soft buttons
        Vector<SoftButton> currentSoftButtons = new Vector<SoftButton>();
        currentSoftButtons.add(softButtonParking);
        currentSoftButtons.add(softButtonSleeping);
        currentSoftButtons.add(softButtonAgenda);

        return currentSoftButtons;
    }

    /**
     * The status button comes first and the back button second. The status text shows the stored
     * parking state at the moment the screen is built, and later changes relabel index 0.
     */
    private Vector<SoftButton> getSoftButtonParking() {

        // Text Enable and Disable
        SoftButton enableButton = new SoftButton();
        enableButton.setSoftButtonID(PARKING_STATUS_BUTTON_ID);
        enableButton.setType(SoftButtonType.SBT_TEXT);
        enableButton.setText(getFeatureButtonStatus(MENU_PARKING_BUTTON_ID));
        enableButton.setIsHighlighted(false);
        enableButton.setSystemAction(SystemAction.DEFAULT_ACTION);

        // Text Back
        SoftButton exitButton = new SoftButton();
        exitButton.setSoftButtonID(BACK_TO_MAIN_ID);
        exitButton.setType(SoftButtonType.SBT_TEXT);
        exitButton
                .setText(mContext.getResources()
                        .getString(R.string.sync_button_back));
        exitButton.setIsHighlighted(false);
        exitButton.setSystemAction(SystemAction.DEFAULT_ACTION);

        // Add soft buttons
        Vector<SoftButton> currentSoftButtons = new Vector<SoftButton>();
        currentSoftButtons.add(enableButton);
        currentSoftButtons.add(exitButton);

        return currentSoftButtons;
    }

    /**
     * Creates new interval buttons on every call and keeps them in the mSleep fields. The stored
     * interval picks which one is highlighted, and an unknown value leaves all four unhighlighted.
     * Example: INTERVAL_05 highlights only "5 min".
     */
    private Vector<SoftButton> getSoftButtonSleeping() {
    	int interval = ServiceFacadeFactory.getInstance()
    			.getAndroidServiceFacade().getSleepAlertInterval();
    	
        // Text 1 min  Sleep
        mSleep1min = new SoftButton();
        mSleep1min.setSoftButtonID(SLEEPING_1MIN_BUTTON_ID);
        mSleep1min.setType(SoftButtonType.SBT_TEXT);
        mSleep1min.setText("1 min");
        mSleep1min.setIsHighlighted(false);

        // Text 3 min  Sleep
        mSleep3min = new SoftButton();
        mSleep3min.setSoftButtonID(SLEEPING_3MIN_BUTTON_ID);
        mSleep3min.setType(SoftButtonType.SBT_TEXT);
        mSleep3min.setText("3 min");
        mSleep3min.setIsHighlighted(false);

        // Text 5 min  Sleep
        mSleep5min = new SoftButton();
        mSleep5min.setSoftButtonID(SLEEPING_5MIN_BUTTON_ID);
        mSleep5min.setType(SoftButtonType.SBT_TEXT);
        mSleep5min.setText("5 min");
        mSleep5min.setIsHighlighted(false);

        // Text 10 min  Sleep
        mSleep10min = new SoftButton();
        mSleep10min.setSoftButtonID(SLEEPING_10MIN_BUTTON_ID);
        mSleep10min.setType(SoftButtonType.SBT_TEXT);
        mSleep10min.setText("10 min");
        mSleep10min.setIsHighlighted(false);
        
        // Highlights the current selected interval
        switch (interval) {
        	case SleepAlertInterval.INTERVAL_01:
        		mSleep1min.setIsHighlighted(true);
        		break;
        		
        	case SleepAlertInterval.INTERVAL_03:
        		mSleep3min.setIsHighlighted(true);
        		break;
        		
        	case SleepAlertInterval.INTERVAL_05:
        		mSleep5min.setIsHighlighted(true);
        		break;
        		
        	case SleepAlertInterval.INTERVAL_10:
        		mSleep10min.setIsHighlighted(true);
        		break;
        		
        	default:
        		LogUtils.log("Unknown interval: " + interval);
        		break;
        }

        // Text Enable and Disable
        SoftButton enableButton = new SoftButton();
        enableButton.setSoftButtonID(SLEEPING_STATUS_BUTTON_ID);
        enableButton.setType(SoftButtonType.SBT_TEXT);
        enableButton.setText(getFeatureButtonStatus(MENU_SLEEPING_BUTTON_ID));
        enableButton.setIsHighlighted(false);
        enableButton.setSystemAction(SystemAction.DEFAULT_ACTION);

        // Text Back
        SoftButton exitButton = new SoftButton();
        exitButton.setSoftButtonID(BACK_TO_MAIN_ID);
        exitButton.setType(SoftButtonType.SBT_TEXT);
        exitButton
                .setText(mContext.getResources()
                        .getString(R.string.sync_button_back));
        exitButton.setIsHighlighted(false);
        exitButton.setSystemAction(SystemAction.DEFAULT_ACTION);

        // Add soft buttons
        Vector<SoftButton> currentSoftButtons = new Vector<SoftButton>();
        currentSoftButtons.add(enableButton);
        currentSoftButtons.add(exitButton);

        // The interval choices are appended only while the sleep alert is enabled. The list
        // therefore holds 2 buttons when the feature is disabled and 6 when it is enabled.
        boolean featureEnable = SharedPreferencesManager.getInstance()
                .isFeatureEnabled(Feature.FEATURE_SLEEP_ALERT);

        if (featureEnable) {
            currentSoftButtons.add(mSleep1min);
            currentSoftButtons.add(mSleep3min);
            currentSoftButtons.add(mSleep5min);
            currentSoftButtons.add(mSleep10min);
        }

        return currentSoftButtons;
    }

    /**
     * The schedule screen is cached, so isGen3 counts only when it is first built. The Today
     * button gets the agenda icon only if graphics were supported at that moment.
     */
    private Vector<SoftButton> getSoftButtonSchedule(boolean isGen3) {

        // text Enable and Disable
        SoftButton enableButton = new SoftButton();
        enableButton.setSoftButtonID(SCHEDULE_STATUS_BUTTON_ID);
        enableButton.setType(SoftButtonType.SBT_TEXT);
        enableButton.setText(getFeatureButtonStatus(MENU_SCHEDULE_BUTTON_ID));
        enableButton.setIsHighlighted(false);
        enableButton.setSystemAction(SystemAction.DEFAULT_ACTION);

        // Text button Today
        SoftButton todayButton = new SoftButton();

        Image agendaImage = new Image();
        agendaImage.setValue(FordSyncConstants.SYNC_ICON_FILE_AGENDA);
        agendaImage.setImageType(ImageType.DYNAMIC);


        if (isGen3) {
            todayButton.setImage(agendaImage);
            todayButton.setType(SoftButtonType.SBT_BOTH);
        } else {
            todayButton.setType(SoftButtonType.SBT_TEXT);
        }

        todayButton.setSoftButtonID(SCHEDULE_TODAY_BUTTON_ID);
        todayButton.setText(mContext.getResources().getString(R.string.sync_schedule_button_today));
        todayButton.setIsHighlighted(false);
        todayButton.setSystemAction(SystemAction.DEFAULT_ACTION);

        // Text Back
        SoftButton exitButton = new SoftButton();
        exitButton.setSoftButtonID(BACK_TO_MAIN_ID);
        exitButton.setType(SoftButtonType.SBT_TEXT);
        exitButton
                .setText(mContext.getResources()
                        .getString(R.string.sync_button_back));
        exitButton.setIsHighlighted(false);
        exitButton.setSystemAction(SystemAction.DEFAULT_ACTION);

        // Add soft buttons
        Vector<SoftButton> currentSoftButtons = new Vector<SoftButton>();
        currentSoftButtons.add(enableButton);
        currentSoftButtons.add(todayButton);
        currentSoftButtons.add(exitButton);

        return currentSoftButtons;
    }

    private Vector<SoftButton> getRemindEventNotificationButtons(final AlertSyncNotification notification) {
        // Records the reminder here, when its alert is built, so that callNavigation routes to it
        // when ROUTE is pressed.
        mCurrentReminder = notification;

        SoftButton nextButton = new SoftButton();
        nextButton.setSoftButtonID(EVENT_REMINDER_NOTIFICATION_BUTTON_ID_OK);
        nextButton.setType(SoftButtonType.SBT_TEXT);
        nextButton.setText(mContext.getResources().getString(R.string.sync_schedule_remind_event_ok));
        nextButton.setSystemAction(SystemAction.DEFAULT_ACTION);

        Vector<SoftButton> currentSoftButtons = new Vector<SoftButton>();
        currentSoftButtons.add(nextButton);

        // Coordinates count as present when latitude plus longitude is not zero. For example
        // (-23.5, -46.6) sums to -70.1 and counts, while (0, 0) or a cancelling pair such as (5,
        // -5) sums to 0, and then a non-blank address is needed instead.
        boolean hasAddress = notification.getLatitude() + notification.getLongitude()
                != 0D
                || (notification.getAddress() != null && !notification.getAddress().trim().isEmpty());

        // The route button is offered only on graphic displays while the app is in HMI_FULL.
        // Otherwise the reminder alert has the OK button alone.
        if (hasAddress && isGraphicSupported() && mCurrentHMILevel == HMILevel.HMI_FULL) {
            SoftButton navButton = new SoftButton();
            navButton.setSoftButtonID(EVENT_REMINDER_NOTIFICATION_BUTTON_ID_ROUTE);
            navButton.setType(SoftButtonType.SBT_TEXT);
            navButton.setText(mContext.getResources().getString(R.string.sync_schedule_remind_event_route));
            navButton.setSystemAction(SystemAction.DEFAULT_ACTION);

            currentSoftButtons.add(navButton);
        }

        return currentSoftButtons;
    }

    /**
     * DISABLE comes first and NEXT second. Both IDs are handled by
     * handleSleepAlertNotificationButtonPressed.
     */
    private Vector<SoftButton> getSleepAlertNotificationButtons() {
        SoftButton disableButton = new SoftButton();
        disableButton.setSoftButtonID(SLEEP_ALERT_NOTIFICATION_BUTTON_ID_DISABLE);
        disableButton.setType(SoftButtonType.SBT_TEXT);
        disableButton.setText(mContext.getResources().getString(R.string.sync_sleep_button_disable));
        disableButton.setIsHighlighted(false);
        disableButton.setSystemAction(SystemAction.DEFAULT_ACTION);

        SoftButton nextButton = new SoftButton();
        nextButton.setSoftButtonID(SLEEP_ALERT_NOTIFICATION_BUTTON_ID_NEXT);
        nextButton.setType(SoftButtonType.SBT_TEXT);
        nextButton.setText(mContext.getResources().getString(R.string.sync_sleep_button_next));
        nextButton.setIsHighlighted(false);
        nextButton.setSystemAction(SystemAction.DEFAULT_ACTION);

        Vector<SoftButton> currentSoftButtons = new Vector<SoftButton>();
        currentSoftButtons.add(disableButton);
        currentSoftButtons.add(nextButton);

        return currentSoftButtons;
    }

    /**
     * Builds the list with an anonymous Vector and SoftButton subclass, each set up in an instance
     * initializer. Every call returns a new one-button list.
     */
    private Vector<SoftButton> getAlertScheduleNotificationButtons() {
        return new Vector<SoftButton>() {
            {
                add(new SoftButton() {
                    {
                        setSoftButtonID(ALERT_SCHEDULE_NOTIFICATION_BUTTON_ID_CLOSE);
                        setType(SoftButtonType.SBT_TEXT);
                        setText(mContext.getResources().getString(R.string.activity_close_button));
                        setIsHighlighted(false);
                        setSystemAction(SystemAction.DEFAULT_ACTION);
                    }
                });
            }
        };
    }

    private Vector<SoftButton> getScrollableScheduleAbortedNotificationButtons() {
        return new Vector<SoftButton>() {
            {
                add(new SoftButton() {
                    {
                        setSoftButtonID(SCROLLABLE_SCHEDULE_ABORTED_NOTIFICATION_BUTTON_ID_CLOSE);
                        setType(SoftButtonType.SBT_TEXT);
                        setText(mContext.getResources().getString(R.string.activity_close_button));
                        setIsHighlighted(false);
                        setSystemAction(SystemAction.DEFAULT_ACTION);
                    }
                });
            }
        };
    }

    private Vector<SoftButton> getPermissionNotificationButtons() {
        return new Vector<SoftButton>() {
            {
                add(new SoftButton() {
                    {
                        setSoftButtonID(PERMISSION_NOTIFICATION_BUTTON_ID_CLOSE);
                        setType(SoftButtonType.SBT_TEXT);
                        setText(mContext.getResources().getString(R.string.activity_close_button));
                        setIsHighlighted(false);
                        setSystemAction(SystemAction.DEFAULT_ACTION);
                    }
                });
            }
        };
    }

    /**
     * IDs and texts are paired by index, giving DISABLE, NO and YES in that order. Each text is
     * upper-cased using the device's default locale.
     */
    private Vector<SoftButton> getKidsReminderNotificationButtons() {
        final int[] buttonIDs = new int[]{KIDS_REMINDER_NOTIFICATION_BUTTON_ID_DISABLE,
                KIDS_REMINDER_NOTIFICATION_BUTTON_ID_NO_OPTION, KIDS_REMINDER_NOTIFICATION_BUTTON_ID_YES_OPTION};
        final String[] buttonTexts = new String[]{mContext.getString(R.string.kids_reminder_option_disable),
                mContext.getString(R.string.kids_reminder_option_no),
                mContext.getString(R.string.kids_reminder_option_yes)};
        final Vector<SoftButton> buttons = new Vector<SoftButton>();

        for (int i = 0; i < buttonIDs.length; i++) {
            SoftButton button = new SoftButton();
            button.setSoftButtonID(buttonIDs[i]);
            button.setType(SoftButtonType.SBT_TEXT);
            button.setText(buttonTexts[i].toUpperCase());
            button.setIsHighlighted(false);
            button.setSystemAction(SystemAction.DEFAULT_ACTION);
            buttons.add(button);
        }

        return buttons;
    }

    private Vector<SoftButton> getCarServiceNotificationButtons() {
        SoftButton button = new SoftButton();
        button.setSoftButtonID(CAR_SERVICE_NOTIFICATION_BUTTON_ID_OK);
        button.setType(SoftButtonType.SBT_TEXT);
        button.setText(mContext.getString(R.string.car_service_notification_button_ok));
        button.setIsHighlighted(false);
        button.setSystemAction(SystemAction.DEFAULT_ACTION);

        Vector<SoftButton> currentSoftButtons = new Vector<SoftButton>();
        currentSoftButtons.add(button);

        return currentSoftButtons;
    }

    /**
     * Brings the phone app to the front when the head unit first shows the app in HMI_FULL, unless
     * the app is already running.
     */
    private void launchApplication() {
        if (!FordApplication.getInstance().isRunning()) {
            Intent launchIntent = mContext.getPackageManager()
                    .getLaunchIntentForPackage(mContext.getPackageName());
            // Sets ACTION_MAIN on the launch intent returned for this package before the activity
            // is started from the application context.
            launchIntent.setAction(Intent.ACTION_MAIN);
            mContext.startActivity(launchIntent);
        }
    }

    /**
     * Registers seven voice commands. Only parking, sleep alert and schedule carry MenuParams and
     * so get a head-unit menu entry; back, disable, enable and today are voice-only.
     */
    private void addAllCommands() {
        addParkingCommand();
        addSleepCommand();
        addScheduleCommand();
        addBackCommand();
        addDisableCommand();
        addEnableCommand();
        addTodayCommand();
    }

    private void addParkingCommand() {
        AddCommand parking = new AddCommand();
        parking.setCmdID(VOICE_MENU_PARKING_ID);
        String menuName = mContext.getResources().getString(
                R.string.sync_parking_title);
        MenuParams menuParams = new MenuParams();
        menuParams.setMenuName(menuName);
        parking.setMenuParams(menuParams);
        Vector<String> vrCommands = new Vector<String>();
        // The recognized phrases are listed in Portuguese and English. Any of them delivers
        // VOICE_MENU_PARKING_ID to onOnCommand.
        vrCommands.add("estacionamento");
        vrCommands.add("estacionar");
        vrCommands.add("parking");
        parking.setVrCommands(vrCommands);
        parking.setCorrelationID(getNextCorrelationID());
        sendRequest(parking);
    }

    /**
     * Any of the four phrases opens the sleep screen through onOnCommand, which uses the cached
     * graphics flag.
     */
    private void addSleepCommand() {
        AddCommand sleep = new AddCommand();
        sleep.setCmdID(VOICE_MENU_SLEEPING_ID);
        String menuName = mContext.getResources().getString(
                R.string.sync_sleeping_title);
        MenuParams menuParams = new MenuParams();
        menuParams.setMenuName(menuName);
        sleep.setMenuParams(menuParams);
        Vector<String> vrCommands = new Vector<String>();
        vrCommands.add("alerta de sono");
        vrCommands.add("alerta");
        vrCommands.add("alert");
        vrCommands.add("sleep alert");
        sleep.setVrCommands(vrCommands);
        sleep.setCorrelationID(getNextCorrelationID());
        sendRequest(sleep);

    }

    /**
     * Opens the schedule screen. Its Today button is Gen3-styled only if graphics were supported
     * when that screen was first built.
     */
    private void addScheduleCommand() {
        AddCommand schedule = new AddCommand();
        schedule.setCmdID(VOICE_MENU_SCHEDULE_ID);
        String menuName = mContext.getResources().getString(
                R.string.sync_agenda_title);
        MenuParams menuParams = new MenuParams();
        menuParams.setMenuName(menuName);
        schedule.setMenuParams(menuParams);
        Vector<String> vrCommands = new Vector<String>();
        vrCommands.add("agenda");
        vrCommands.add("eventos");
        vrCommands.add("schedule");
        schedule.setVrCommands(vrCommands);
        schedule.setCorrelationID(getNextCorrelationID());
        sendRequest(schedule);
    }

    /**
     * A voice-only command. onOnCommand applies it to the feature in mScreenContext, and does
     * nothing on the home screen.
     */
    private void addEnableCommand() {
        AddCommand enable = new AddCommand();
        enable.setCmdID(VOICE_MENU_ENABLE_ID);
        Vector<String> vrCommands = new Vector<String>();
        vrCommands.add("ativar");
        vrCommands.add("habilitar");
        vrCommands.add("enable");
        enable.setVrCommands(vrCommands);
        enable.setCorrelationID(getNextCorrelationID());
        sendRequest(enable);
    }

    /**
     * The counterpart of enable. voiceFeatureButtonStatus returns early if the feature is already
     * off.
     */
    private void addDisableCommand() {
        AddCommand disable = new AddCommand();
        disable.setCmdID(VOICE_MENU_DISABLE_ID);
        Vector<String> vrCommands = new Vector<String>();
        vrCommands.add("inativo");
        vrCommands.add("desativar");
        vrCommands.add("disable");
        disable.setVrCommands(vrCommands);
        disable.setCorrelationID(getNextCorrelationID());
        sendRequest(disable);
    }

    /**
     * Acted on only while the schedule screen is current; on any other screen onOnCommand ignores
     * it.
     */
    private void addTodayCommand() {
        AddCommand today = new AddCommand();
        today.setCmdID(VOICE_MENU_TODAY_ID);
        Vector<String> vrCommands = new Vector<String>();
        vrCommands.add("hoje");
        vrCommands.add("eventos agora");
        vrCommands.add("today");
        today.setVrCommands(vrCommands);
        today.setCorrelationID(getNextCorrelationID());
        sendRequest(today);
    }

    /**
     * Returns to the main layout from any screen, the same as the back soft button.
     */
    private void addBackCommand() {
        AddCommand back = new AddCommand();
        back.setCmdID(VOICE_MENU_BACK_ID);
        Vector<String> vrCommands = new Vector<String>();
        vrCommands.add("voltar");
        vrCommands.add("principal");
        vrCommands.add("back");
        back.setVrCommands(vrCommands);
        back.setCorrelationID(getNextCorrelationID());
        sendRequest(back);
    }

    /**
     * Asks only when the kids-reminder feature is on and no answer is stored. The answer is
     * cleared on device connect and whenever the feature is toggled.
     */
    private void promptKidsReminder() {
        if (SharedPreferencesManager.getInstance().isFeatureEnabled(Feature.FEATURE_KIDS_REMINDER) &&
                SharedPreferencesManager.getInstance().getKidsReminderChosenOption() == KidsReminderOption.NONE) {
            SyncNotificationManager.getInstance().enqueueKidsReminderNotification();
        }
    }

    /**
     * Runs once per connection. Because autoOpen is true, showScrollableSchedule queues the
     * schedule only when the schedule feature is enabled.
     */
    private void showAutoOpenScrollableSchedule() {
        if (isFirstScheduleRun) {
            isFirstScheduleRun = false;
            showScrollableSchedule(true);
        }
    }

    private void showAutoOpenAlertSchedule() {
        // The HMI level is read again when the delayed runnable fires, so a switch to HMI_FULL
        // within the 4000 ms delay means the alert schedule is not sent.
        if (!alertScheduleSent && mCurrentHMILevel != HMILevel.HMI_FULL) {
            alertScheduleSent = true;
            showAlertSchedule();
        }
    }

    /**
     * Runs on every HMI status. It records the level and restarts the sleep alert and calendar
     * reminders. In HMI_FULL it does the first-run UI work; for other levels it posts the delayed
     * alert schedule. Finally it runs the one-time connection setup at the first NONE or
     * BACKGROUND status.
     */
    @Override
    public void onOnHMIStatus(OnHMIStatus notification) {
        super.onOnHMIStatus(notification);

        LogUtils.log("Current HMILevel: " + notification.getHmiLevel());
        LogUtils.log("mIsFirstNonHmiNone: " + mIsFirstNonHmiNone);

        /** Start Sleep Alert */
        mCurrentHMILevel = notification.getHmiLevel();
        // Called on every status, including repeats of the same level, so start runs many times
        // during one connection.
        mSleepAlertHandler.start();
        // The calendar reminder task is started on every status change as well, alongside the
        // sleep alert.
        CalendarEventManager.getInstance().startReminderTask();
        /** check if first time after proxy cycle **/
        if (notification.getHmiLevel() == HMILevel.HMI_NONE) {
            // HMI_NONE re-arms the first-run work, so the next entry into HMI_FULL shows the main
            // layout and may auto-open the schedule again.
            isFirstRun = true;
        }
        /** if HMI FULL check if first **/
        if (notification.getHmiLevel() == HMILevel.HMI_FULL) {
            // The SDL status marks the first HMI_FULL after the app registers as first run, so
            // voice commands are added and the phone app launched once per registration.
            if (notification.getFirstRun()) {
                handleFirstRunLevelFull();
                launchApplication();
            }
            LogUtils.log("response isFirst " + isFirstRun);
            // isFirstRun is set on HMI_NONE and on proxy close, and showMainLayout clears it. The main
            // layout and the auto-opened schedule are therefore pushed once per entry into
            // HMI_FULL after NONE, not on every FULL status.
            if (isFirstRun) {
                LogUtils.log("call scrollable schedule");
                showAutoOpenScrollableSchedule();
                promptKidsReminder();
                showMainLayout();
            }

            // A GPS read is requested on every FULL status. The reply doubles as a permission
            // probe: a DISALLOWED result leads to the permission alert in
            // onGetVehicleDataResponse.
            getGPSData(new GetGPSDataCallback() {

                @Override
                public void onResult(GPSDataBO gpsData) {
                    synchronized (BaseFordSyncReceivedMessageHandler.this) {
                        LogUtils.log("Request to check App permissions");
                    }
                }
            });
        }
        if ((notification.getHmiLevel() != HMILevel.HMI_FULL) && isFirstRun) {
            // Delayed 4000 ms on the main looper. isFirstRun is read when the status arrives,
            // while showAutoOpenAlertSchedule checks the level again when the delay ends.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtils.log("call alert schedule");
                    showAutoOpenAlertSchedule();
                }
            }, 4000);
        }
        // True for FULL and LIMITED on every status, and for any level once the one-time branch
        // has run. So the else branch runs once per connection, at the first NONE or BACKGROUND
        // status.
        if (((notification.getHmiLevel() != HMILevel.HMI_NONE) && (notification
                .getHmiLevel() != HMILevel.HMI_BACKGROUND))
                || !mIsFirstNonHmiNone) {
            // In HMI_FULL this runs right after getGPSData has set the flag, so the next
            // getGPSData call sends its own request instead of only queueing.
            setGetGpsDataInProgress(false);
            // Not on HMI_FULL: showMainLayout has just cached the display's graphics support there.
            if (notification.getFirstRun() && notification.getHmiLevel() != HMILevel.HMI_FULL) {
                try {
                    handleFirstRunLevelNone();
                } catch (SdlException e) {
                    LogUtils.log(e);
                }

            }
        } else {
            // The connection listener is told here, once per connection, before the file listing
            // is requested.
            if (mOnFordSyncConnectionListener != null) {
                mOnFordSyncConnectionListener.onConnectionEstablished();
            }

            // Requests the head unit's file list. onListFilesResponse matches this correlation ID
            // and uploads images only if one of the expected files is missing.
            sendRequest(RPCRequestFactory.buildListFiles(mUploadImagesCorrId = getNextCorrelationID()));

            mIsFirstNonHmiNone = false; // only executes once after every sync
            // connection.
        }
    }

    @Override
    public void addOnLockScreenNotificationListener(OnLockScreenNotificationListener listener) {
        // Remove then add keeps one entry per listener and moves it to the end of the notify
        // order.
        mOnLockScreenNotificationListeners.remove(listener);
        mOnLockScreenNotificationListeners.add(listener);
        
        log("Listener OnLockScreenNotificationListener has benn added.");
    }

    @Override
    public void removeOnLockScreenNotificationListener(OnLockScreenNotificationListener listener) {
        mOnLockScreenNotificationListeners.remove(listener);
    }

    /**
     * Resets the per-connection flags so the next connection redoes its first-run and one-time
     * work. The proxy is then reset unless the close came from a proxy cycle or from Bluetooth
     * being disabled.
     */
    @Override
    public void onProxyClosed(String sInfo, Exception e,
                              SdlDisconnectedReason reason) {
        super.onProxyClosed(sInfo, e, reason);
        mIsFirstNonHmiNone = true;// reset
        isFirstRun = true;
        setGetGpsDataInProgress(false);

        // The reset decision is made under the instance lock, the same lock the GPS methods and
        // getTelemetry use.
        synchronized (this) {
            /**
             * Do not reset when the SDL proxy is cycled or the
             * Bluetooth is disabled.
             */
            if (e instanceof SdlException) {
                // Any exception that is not an SdlException, including a null exception, falls to
                // the else branch and also resets the proxy.
                if (((SdlException) e).getSdlExceptionCause() != SdlExceptionCause.SDL_PROXY_CYCLED
                        && ((SdlException) e).getSdlExceptionCause() != SdlExceptionCause.BLUETOOTH_DISABLED) {
                    mFordSyncService.resetSyncProxy();
                }
            } else {
                mFordSyncService.resetSyncProxy();
            }
        }

    }

    @Override
    public void onError(String info, Exception e) {
        super.onError(info, e);
    }

    @Override
    public void onGenericResponse(GenericResponse response) {
        super.onGenericResponse(response);
    }

    /**
     * Voice commands use the cached mIsGraphicsSupported instead of querying the display again, as
     * the soft-button path does.
     */
    @Override
    public void onOnCommand(OnCommand notification) {
        super.onOnCommand(notification);

        int cmdID = notification.getCmdID();
        LogUtils.log("S onOnCommand: " + cmdID);

        switch (cmdID) {
            case VOICE_MENU_PARKING_ID:
                parkingScreen(mIsGraphicsSupported);
                break;

            case VOICE_MENU_SLEEPING_ID:
                sleepScreen(mIsGraphicsSupported);
                break;

            case VOICE_MENU_SCHEDULE_ID:
                scheduleScreen(mIsGraphicsSupported);
                break;

            case VOICE_MENU_ENABLE_ID:
                // Enable and disable are ignored on the home screen because there is no feature to
                // change there.
                if (mScreenContext != Feature.FEATURE_HOME) {
                    voiceFeatureButtonStatus(mScreenContext, true);
                }
                break;

            case VOICE_MENU_DISABLE_ID:
                if (mScreenContext != Feature.FEATURE_HOME) {
                    voiceFeatureButtonStatus(mScreenContext, false);
                }
                break;

            case VOICE_MENU_BACK_ID:
                showMainLayout();
                break;

            case VOICE_MENU_TODAY_ID:
                // Today acts only on the schedule screen. It uses the default 3000 ms delay,
                // unlike the Today button's 0.
                switch (mScreenContext) {
                    case Feature.FEATURE_SCHEDULE:
                        showScrollableSchedule(false);
                        break;
                }

                break;

            default:
                LogUtils.log("Unknown command: " + cmdID);
                break;
        }
    }

    @Override
    public void onAddCommandResponse(AddCommandResponse notification) {
        super.onAddCommandResponse(notification);
        LogUtils.log("addCommand Response: "
                + notification.getResultCode());
        LogUtils.log("addCommand Message: "
                + notification.getMessageType());
    }

    @Override
    public void onAddSubMenuResponse(AddSubMenuResponse notification) {
        super.onAddSubMenuResponse(notification);
    }

    @Override
    public void onCreateInteractionChoiceSetResponse(CreateInteractionChoiceSetResponse notification) {
        super.onCreateInteractionChoiceSetResponse(notification);
    }

    /**
     * Only the auto-opened alert schedule is matched here; its correlation ID is recorded when it
     * is queued. SUCCESS or ABORTED means the alert reached the user, so the scrollable schedule
     * is not auto-opened afterwards.
     */
    @Override
    public void onAlertResponse(AlertResponse response) {
        super.onAlertResponse(response);
        log("Alert response " + response.getResultCode() + " CorrelationID: " +
                response.getCorrelationID() + " AlertAgendaCorrID: " + mScheduleCorrID);

        if ((response.getResultCode() == Result.SUCCESS || response.getResultCode() == Result.ABORTED) &&
                response.getCorrelationID() == mScheduleCorrID) {
            isFirstScheduleRun = false;
        }
    }

    /**
     * A scrollable schedule that ends ABORTED without successful speech queues a schedule-aborted
     * alert. When speech succeeded, the flag is consumed instead. The base class is called last,
     * after any follow-up has been queued.
     */
    @Override
    public void onScrollableMessageResponse(ScrollableMessageResponse response) {
        log("onScrollableMessageResponse: " + response.getResultCode());

        if (ttsSuccess) {
            // If TTS was played, ignore response
            ttsSuccess = false;
        } else if (response.getResultCode() == Result.ABORTED) {
            SyncNotificationManager.getInstance().enqueueScheduleAbortedNotification();
        }

        super.onScrollableMessageResponse(response);
    }

    /**
     * Any successful Speak sets the flag, including speech that is not tied to a schedule. The
     * next scrollable message response then consumes it.
     */
    @Override
    public void onSpeakResponse(SpeakResponse response) {
        super.onSpeakResponse(response);
        LogUtils.log("Speak Response: " + response.getResultCode());
        if (response.getResultCode() == Result.SUCCESS) {
            ttsSuccess = true;
        }
    }

    /**
     * Only custom soft buttons are handled, and their ID arrives as the custom button name. Any
     * exception thrown by a handler is caught and logged, so it does not leave this callback.
     */
    @Override
    public void onOnButtonPress(OnButtonPress notification) {
        super.onOnButtonPress(notification);
        LogUtils.log("onOnButtonPress" + notification.getButtonName());

        if (notification.getButtonName() == ButtonName.CUSTOM_BUTTON) {
            LogUtils.log("onOnButtonPress custom: "
                    + notification.getCustomButtonName());
            try {
                // The interval, menu, status, back and Today cases act on the screens this class
                // builds. The notification cases act on alerts that SyncNotificationManager
                // dequeued.
                switch (notification.getCustomButtonName()) {
                    case SLEEPING_1MIN_BUTTON_ID:
                    case SLEEPING_3MIN_BUTTON_ID:
                    case SLEEPING_5MIN_BUTTON_ID:
                    case SLEEPING_10MIN_BUTTON_ID:
                        changeSleepTime(notification.getCustomButtonName());
                        break;
                    case MENU_PARKING_BUTTON_ID:
                        LogUtils.log("parking was pressed");
                        callFeatureScreen(MENU_PARKING_BUTTON_ID);
                        break;

                    case MENU_SLEEPING_BUTTON_ID:
                        LogUtils.log("sleep alert was pressed");
                        callFeatureScreen(MENU_SLEEPING_BUTTON_ID);
                        break;

                    case MENU_SCHEDULE_BUTTON_ID:
                        LogUtils.log("agenda was pressed");
                        callFeatureScreen(MENU_SCHEDULE_BUTTON_ID);
                        break;

                    // Feature IDs: 1 parking, 2 sleep alert, 3 schedule
                    case PARKING_STATUS_BUTTON_ID:
                        LogUtils.log("parking status was pressed");
                        handleFeatureButtonStatus(Feature.FEATURE_PARKING);
                        break;
                    case SLEEPING_STATUS_BUTTON_ID:
                        LogUtils.log("sleeping status was pressed");
                        handleFeatureButtonStatus(Feature.FEATURE_SLEEP_ALERT);
                        break;
                    case SCHEDULE_STATUS_BUTTON_ID:
                        LogUtils.log("schedule status was pressed");
                        handleFeatureButtonStatus(Feature.FEATURE_SCHEDULE);
                        break;
                    case BACK_TO_MAIN_ID:
                        LogUtils.log("parking status was pressed");
                        showMainLayout();
                        break;
                    case SCHEDULE_TODAY_BUTTON_ID:
                        // A delay of 0 queues the schedule for immediate display, and the feature
                        // check is skipped because autoOpen is false.
                        showScrollableSchedule(false, 0);
                        break;

                    case EVENT_REMINDER_NOTIFICATION_BUTTON_ID_OK:
                        /* No action, just dismiss alert. */
                        break;

                    // Routes to the reminder stored when its alert was built, which is the last
                    // reminder dequeued.
                    case EVENT_REMINDER_NOTIFICATION_BUTTON_ID_ROUTE:
                        callNavigation();
                        break;

                    case SLEEP_ALERT_NOTIFICATION_BUTTON_ID_DISABLE:
                    case SLEEP_ALERT_NOTIFICATION_BUTTON_ID_NEXT:
                        handleSleepAlertNotificationButtonPressed(notification.getCustomButtonName());
                        break;

                    case KIDS_REMINDER_NOTIFICATION_BUTTON_ID_DISABLE:
                    case KIDS_REMINDER_NOTIFICATION_BUTTON_ID_NO_OPTION:
                    case KIDS_REMINDER_NOTIFICATION_BUTTON_ID_YES_OPTION:
                        handleKidsReminderNotificationButtonPressed(notification.getCustomButtonName());
                        break;

                    default:
                        LogUtils.log("Unknown button: " + notification.getButtonName());
                        break;
                }
            } catch (Exception e) {
                LogUtils.log(e);
            }
        }
    }

    /**
     * Returns false when no proxy exists or when it reports no connection.
     */
    boolean isProxyConnected() {
        return mFordSyncService.getSyncProxy() != null
                && mFordSyncService.getSyncProxy().getIsConnected();
    }

    /**
     * Uses the stored coordinates when their sum is not zero. Otherwise it geocodes the reminder's
     * address through LocationManager. It then sends SendLocation with the address as the location
     * name.
     */
    private void callNavigation() {

        String address = mCurrentReminder.getAddress();

        double latitude;
        double longitude;

        // Uses the same zero-sum test as getRemindEventNotificationButtons, so the button's
        // presence and this branch agree on whether coordinates exist.
        if (mCurrentReminder.getLatitude() + mCurrentReminder.getLongitude() == 0) {
            LatLng newAddress = LocationManager.getInstance().getLocationFromAddress
                    (mCurrentReminder.getAddress());
            latitude = newAddress.latitude;
            longitude = newAddress.longitude;
        } else {
            latitude = mCurrentReminder.getLatitude();
            longitude = mCurrentReminder.getLongitude();
        }

        LogUtils.log("Address to route: " + mCurrentReminder.getAddress() +
                " latitude: " + latitude + " longitude: " + longitude);

        SendLocation msgSendLocation = new SendLocation();
        msgSendLocation.setCorrelationID(getNextCorrelationID());
        msgSendLocation.setLocationName(address);
        msgSendLocation.setLatitudeDegrees(latitude);
        msgSendLocation.setLongitudeDegrees(longitude);

        sendRequest(msgSendLocation);
    }

    /**
     * Moves the highlight onto the pressed button among the cached buttons and stores the matching
     * interval. It then resends the sleep screen and tells Gear that the interval changed. An
     * unknown ID is only logged, but the screen is still resent and Gear still notified.
     */
    private void changeSleepTime(int sleepSelection) {

        switch (sleepSelection) {
            case SLEEPING_1MIN_BUTTON_ID:
                removeAllHighLight();
                mSleep1min.setIsHighlighted(true);
                
                ServiceFacadeFactory.getInstance().getAndroidServiceFacade()
                		.setSleepAlertInterval(SleepAlertInterval.INTERVAL_01);
                break;

            case SLEEPING_3MIN_BUTTON_ID:
                removeAllHighLight();
                mSleep3min.setIsHighlighted(true);
                
                ServiceFacadeFactory.getInstance().getAndroidServiceFacade()
                		.setSleepAlertInterval(SleepAlertInterval.INTERVAL_03);
                break;

            case SLEEPING_5MIN_BUTTON_ID:
                removeAllHighLight();
                mSleep5min.setIsHighlighted(true);
                
                ServiceFacadeFactory.getInstance().getAndroidServiceFacade()
				        .setSleepAlertInterval(SleepAlertInterval.INTERVAL_05);
                break;

            case SLEEPING_10MIN_BUTTON_ID:
                removeAllHighLight();
                mSleep10min.setIsHighlighted(true);
                
                ServiceFacadeFactory.getInstance().getAndroidServiceFacade()
				        .setSleepAlertInterval(SleepAlertInterval.INTERVAL_10);
                break;
            
            default:
            	LogUtils.log("Unknown sleep time option: " + sleepSelection);
            	break;
        }

        // Save the changes
        sendRequest(mSleepAlertScreen);
        // Gear is told after the phone-side interval has been stored, so it reads the new value.
        ServiceFacadeFactory.getInstance().getGearServiceFacade().notifySleepIntervalChanged();
    }

    /**
     * Clears all four cached interval buttons before one is highlighted, so at most one shows as
     * selected.
     */
    private void removeAllHighLight() {
        mSleep1min.setIsHighlighted(false);
        mSleep3min.setIsHighlighted(false);
        mSleep5min.setIsHighlighted(false);
        mSleep10min.setIsHighlighted(false);
    }

    /**
     * Takes a menu button ID, not a Feature constant. An unknown ID counts as disabled and yields
     * the disable text.
     */
    private String getFeatureButtonStatus(int feature) {
        boolean featureEnable = false;
        switch (feature) {
            case MENU_PARKING_BUTTON_ID:
                featureEnable = SharedPreferencesManager.getInstance().isFeatureEnabled(Feature.FEATURE_PARKING);
                break;

            case MENU_SLEEPING_BUTTON_ID:
                featureEnable = SharedPreferencesManager.getInstance().isFeatureEnabled(Feature.FEATURE_SLEEP_ALERT);
                break;

            case MENU_SCHEDULE_BUTTON_ID:
                featureEnable = SharedPreferencesManager.getInstance().isFeatureEnabled(Feature.FEATURE_SCHEDULE);
                break;

            default:
                LogUtils.log("Unknown feature: " + feature);
                break;
        }

        String status;
        // The label shows the current state: an enabled feature shows the enable text.
        if (featureEnable) {
            status = mContext.getResources().getString(
                    R.string.sync_feature_status_enable);
        } else {
            status = mContext.getResources().getString(
                    R.string.sync_feature_status_disable);
        }

        return status;
    }

    /**
     * Toggles a feature from its status button. It reads the stored state, writes the opposite
     * through setFeatureEnabledOnGear, and relabels the button at index 0. The label shows the new
     * state, so a feature that was on shows the disable text. The feature's screen is cached here,
     * since the press came from that screen.
     */
    private void handleFeatureButtonStatus(int feature) {
        boolean isEnable = false;
        String state;
        Show featureShow = new Show();

        switch (feature) {
            case Feature.FEATURE_PARKING:
                isEnable = SharedPreferencesManager.getInstance().isFeatureEnabled(Feature.FEATURE_PARKING);
                break;

            case Feature.FEATURE_SLEEP_ALERT:
                isEnable = SharedPreferencesManager.getInstance().isFeatureEnabled(Feature.FEATURE_SLEEP_ALERT);
                break;

            case Feature.FEATURE_SCHEDULE:
                isEnable = SharedPreferencesManager.getInstance().isFeatureEnabled(Feature.FEATURE_SCHEDULE);
                break;

            default:
                LogUtils.log("Unknown feature: " + feature);
                break;
        }

        // The label is chosen from the state before the toggle. Example: parking was on, so it
        // becomes off and the button reads the disable text.
        if (isEnable) {
            state = mContext.getResources().getString(R.string.sync_feature_status_disable);
        } else {
            state = mContext.getResources().getString(
                    R.string.sync_feature_status_enable);
        }

        // Writes both the phone-side and the Gear-side state, tagged SOURCE_SYNC as the origin of
        // the change.
        setFeatureEnabledOnGear(feature, !isEnable);

        switch (feature) {
            case Feature.FEATURE_PARKING:
                mParkingScreen.getSoftButtons().get(0).setText(state);
                featureShow = mParkingScreen;
                break;

            case Feature.FEATURE_SLEEP_ALERT:
                // The sleep buttons are rebuilt first, and index 0 is then overwritten with the
                // computed label. The label therefore does not depend on whether the stored state
                // has already changed when getSoftButtonSleeping reads it.
                mSleepAlertScreen.setSoftButtons(getSoftButtonSleeping());
                mSleepAlertScreen.getSoftButtons().get(0).setText(state);
                featureShow = mSleepAlertScreen;
                break;

            case Feature.FEATURE_SCHEDULE:
                mScheduleScreen.getSoftButtons().get(0).setText(state);
                featureShow = mScheduleScreen;
                break;

            default:
                LogUtils.log("Unknown feature: " + feature);
                break;
        }

        // Save the changes
        sendRequest(featureShow);
    }

    /**
     * Works like handleFeatureButtonStatus but with a target state: it returns early when the
     * stored state already matches the command. Example: saying enable on an already enabled
     * parking screen sends nothing.
     */
    private void voiceFeatureButtonStatus(int feature, boolean isEnableCommand) {
        boolean isEnableButton = false;
        String state;
        Show featureShow = new Show();

        switch (feature) {
            case Feature.FEATURE_PARKING:
                isEnableButton = SharedPreferencesManager.getInstance().isFeatureEnabled(Feature.FEATURE_PARKING);
                break;

            case Feature.FEATURE_SLEEP_ALERT:
                isEnableButton = SharedPreferencesManager.getInstance().isFeatureEnabled(Feature.FEATURE_SLEEP_ALERT);
                break;

            case Feature.FEATURE_SCHEDULE:
                isEnableButton = SharedPreferencesManager.getInstance().isFeatureEnabled(Feature.FEATURE_SCHEDULE);
                break;

            default:
                LogUtils.log("Unknown feature: " + feature);
                break;
        }

        // Equivalent to isEnableButton == isEnableCommand, meaning there is nothing to change.
        if ((isEnableButton && isEnableCommand) || (!isEnableButton && !isEnableCommand)) {
            return;
        }

        if (isEnableButton) {
            state = mContext.getResources().getString(R.string.sync_feature_status_disable);
        } else {
            state = mContext.getResources().getString(
                    R.string.sync_feature_status_enable);
        }

        // From here on the logic matches the button toggle: the opposite state is written, and the
        // label reflects the new state.
        setFeatureEnabledOnGear(feature, !isEnableButton);

        switch (feature) {
            case Feature.FEATURE_PARKING:
                mParkingScreen.getSoftButtons().get(0).setText(state);
                featureShow = mParkingScreen;
                break;

            case Feature.FEATURE_SLEEP_ALERT:
                mSleepAlertScreen.setSoftButtons(getSoftButtonSleeping());
                mSleepAlertScreen.getSoftButtons().get(0).setText(state);
                featureShow = mSleepAlertScreen;
                break;

            case Feature.FEATURE_SCHEDULE:
                mScheduleScreen.getSoftButtons().get(0).setText(state);
                featureShow = mScheduleScreen;
                break;

            default:
                LogUtils.log("Unknown feature: " + feature);
                break;
        }

        // Save the changes
        sendRequest(featureShow);
    }

    /**
     * Maps a menu button ID to its screen. Unlike the voice path, it queries graphics support
     * again for each press.
     */
    private void callFeatureScreen(int feature) {

        switch (feature) {
            case MENU_PARKING_BUTTON_ID:
                parkingScreen(isGraphicSupported());
                break;

            case MENU_SLEEPING_BUTTON_ID:
                sleepScreen(isGraphicSupported());
                break;

            case MENU_SCHEDULE_BUTTON_ID:
                scheduleScreen(isGraphicSupported());
                break;

            default:
                LogUtils.log("Unknown feature: " + feature);
                break;
        }

    }

    /**
     * Sets the context first so that voice enable and disable act on this feature. The graphic and
     * text fields are set on every visit, on top of the cached buttons.
     */
    private void sleepScreen(boolean isGen3) {

        LogUtils.log("Show sleepAlert page");
        mScreenContext = Feature.FEATURE_SLEEP_ALERT;

        if (mSleepAlertScreen == null) {
            mSleepAlertScreen = new Show();
            mSleepAlertScreen.setCorrelationID(getNextCorrelationID());
            mSleepAlertScreen.setSoftButtons(getSoftButtonSleeping());
        }

        // Gen2 displays get no graphic, so the description is split across two main fields.
        if (isGen3) {
            Image sleepImage = new Image();
            sleepImage.setValue(FordSyncConstants.SYNC_ICON_FILE_INSIDE_SLEEPING);
            sleepImage.setImageType(ImageType.DYNAMIC);
            mSleepAlertScreen.setGraphic(sleepImage);
            mSleepAlertScreen.setMainField1(mContext.getResources().getString(R.string.sync_sleep_description));
        } else {
            mSleepAlertScreen.setMainField1(mContext.getResources().getString(R.string.sync_sleep_description_gen2p1));
            mSleepAlertScreen.setMainField2(mContext.getResources().getString(R.string.sync_sleep_description_gen2p2));

        }

        // The feature screens all use the NON-MEDIA layout, and the layout request is sent before
        // the Show.
        SetDisplayLayout setDisplayLayoutRequest = RPCRequestFactory
                .BuildSetDisplayLayout("NON-MEDIA",
                        getNextCorrelationID());
        sendRequest(setDisplayLayoutRequest);

        sendRequest(mSleepAlertScreen);

    }

    /**
     * Same flow as sleepScreen: set the context, build the screen if it is not cached, apply the
     * Gen3 or Gen2 fields, then send the layout followed by the Show.
     */
    private void parkingScreen(boolean isGen3) {
        LogUtils.log("Show parking page");

        mScreenContext = Feature.FEATURE_PARKING;

        if (mParkingScreen == null) {
            mParkingScreen = new Show();
            mParkingScreen.setCorrelationID(getNextCorrelationID());
            mParkingScreen.setSoftButtons(getSoftButtonParking());
        }

        // The INSIDE_PARKING image must already have been uploaded by uploadImagesToSync for the
        // dynamic graphic to display.
        if (isGen3) {
            Image parkingImage = new Image();
            parkingImage.setValue(FordSyncConstants.SYNC_ICON_FILE_INSIDE_PARKING);
            parkingImage.setImageType(ImageType.DYNAMIC);
            mParkingScreen.setGraphic(parkingImage);

            String mainMsg = mContext.getResources().getString(R.string.sync_parking_description);
            mParkingScreen.setMainField1(mainMsg);
        } else {
            String mainFild1 = mContext.getResources()
                    .getString(R.string.sync_parking_description_gen2p1);
            String mainFild2 = mContext.getResources()
                    .getString(R.string.sync_parking_description_gen2p2);
            mParkingScreen.setMainField1(mainFild1);
            mParkingScreen.setMainField2(mainFild2);

        }

        SetDisplayLayout setDisplayLayoutRequest = RPCRequestFactory
                .BuildSetDisplayLayout("NON-MEDIA",
                        getNextCorrelationID());
        sendRequest(setDisplayLayoutRequest);
        sendRequest(mParkingScreen);

    }

    /**
     * The schedule screen's Today button style is fixed when the screen is first built, while the
     * graphic and description are set again on every visit.
     */
    private void scheduleScreen(boolean isGen3) {
        LogUtils.log("Show schedule page");

        mScreenContext = Feature.FEATURE_SCHEDULE;

        if (mScheduleScreen == null) {
            mScheduleScreen = new Show();
            mScheduleScreen.setCorrelationID(getNextCorrelationID());
            mScheduleScreen.setSoftButtons(getSoftButtonSchedule(isGen3));
        }


        if (isGen3) {
            Image agendaImage = new Image();
            agendaImage.setValue(FordSyncConstants.SYNC_ICON_FILE_INSIDE_AGENDA);
            agendaImage.setImageType(ImageType.DYNAMIC);
            mScheduleScreen.setGraphic(agendaImage);
            mScheduleScreen.setMainField1(mContext.getResources().getString(R.string.sync_schedule_description));
        } else {
            mScheduleScreen.setMainField1(mContext.getResources().getString(R.string.sync_schedule_description_gen2p1));
            mScheduleScreen.setMainField2(mContext.getResources().getString(R.string.sync_schedule_description_gen2p2));
        }

        SetDisplayLayout setDisplayLayoutRequest = RPCRequestFactory
                .BuildSetDisplayLayout("NON-MEDIA",
                        getNextCorrelationID());
        sendRequest(setDisplayLayoutRequest);
        sendRequest(mScheduleScreen);

    }

    /**
     * Queues a sleep alert only when the feature is on and the proxy is connected; otherwise it
     * logs why and drops the alert.
     */
    @Override
    public void showSleepAlert() {
        // Check if Sleep Alert feature is disabled
        if (!SharedPreferencesManager.getInstance().isFeatureEnabled(Feature.FEATURE_SLEEP_ALERT)) {
            LogUtils.log("Unable to show alert on SYNC. Feature is disabled.");
        } else if (mFordSyncService.getSyncProxy() != null
                && mFordSyncService.getSyncProxy().getIsConnected()) {
            SyncNotificationManager.getInstance().enqueueSleepAlertNotification();
        } else {
            LogUtils.log("Unable to show alert on SYNC. App not connected.");
        }
    }

    /**
     * Correlation IDs for every request built here come from the base class counter through this
     * method.
     */
    @Override
    public int getNextCorrelationID() {
        return _getNextCorrelationID();
    }

    /**
     * The default delay of 3000 is used by auto-open and by the voice Today command.
     */
    private void showScrollableSchedule(boolean autoOpen) {
        this.showScrollableSchedule(autoOpen, 3000);
    }

    private void showScrollableSchedule(boolean autoOpen, int notificationDelay) {
        LogUtils.log("Show scrollable schedule");
        // Manual requests (autoOpen false) skip the feature check, so Today works even while the
        // schedule feature is off.
        if (SharedPreferencesManager.getInstance().isFeatureEnabled(Feature.FEATURE_SCHEDULE)
                || !autoOpen) {
            SyncNotificationManager.getInstance().enqueueScrollableScheduleNotification(isGraphicSupported(),
                    notificationDelay);
        }
    }

    /**
     * Records the correlation ID passed with the queued alert, so onAlertResponse can recognize
     * that alert's reply.
     */
    private void showAlertSchedule() {
        LogUtils.log("Show alert schedule");
        if (SharedPreferencesManager.getInstance().isFeatureEnabled(Feature.FEATURE_SCHEDULE)) {
            SyncNotificationManager.getInstance().enqueueAlertScheduleNotification(
                    mScheduleCorrID = getNextCorrelationID());
        }
    }

    /**
     * Queries the connected display's capabilities and caches the result. A missing proxy, a
     * disconnected proxy, a null graphic-supported flag or an SdlException all give false.
     */
    private boolean isGraphicSupported() {
        try {
            SdlProxyALM proxy = mFordSyncService.getSyncProxy();

            Boolean supported = null;
            if (proxy != null && proxy.getIsConnected()) {
                supported = mFordSyncService.getSyncProxy().getDisplayCapabilities()
                        .getGraphicSupported();
            }

            // Unboxes with a null check, so an unknown capability counts as unsupported.
            mIsGraphicsSupported = supported != null && supported;
        } catch (SdlException e) {
            mIsGraphicsSupported = false;
            LogUtils.log(e);
        }

        return mIsGraphicsSupported;
    }

    /**
     * Turns the sleep alert off on the phone and on Gear, tagged as a change coming from SYNC.
     */
    private void disableSleepAlert() {
        setFeatureEnabledOnGear(Feature.FEATURE_SLEEP_ALERT, false);
    }

    /**
     * Handles the GPS reply matched by correlation ID, and clears the in-progress flag whether the
     * reply succeeded or failed. Separately, a DISALLOWED or USER_DISALLOWED result on any
     * GetVehicleData reply while in HMI_FULL queues one permission alert per connection.
     */
    @Override
    public synchronized void onGetVehicleDataResponse(GetVehicleDataResponse response) {
        LogUtils.log("Checking SYNC permissions");
        super.onGetVehicleDataResponse(response);

        if (response.getCorrelationID() == mGetGpsDataCorrID) {
            if (response.getResultCode() == Result.SUCCESS) {
                GPSData gps = response.getGps();

                GPSDataBO gpsData = null;
                // Converts degrees into a GPSDataBO stamped with the current time and tagged SYNC.
                // A reply without a GPS block passes null to the callbacks.
                if (gps != null) {
                    gpsData = new GPSDataBO();
                    gpsData.setLatitude(gps.getLatitudeDegrees());
                    gpsData.setLongitude(gps.getLongitudeDegrees());
                    gpsData.setDate(DateUtils.getCurrentFormatted());
                    gpsData.setSource("SYNC");
                }

                notifyGetGpsDataResult(gpsData);
            } else {
                LogUtils.log("Error getting GPS data. Result code: " + response.getResultCode());
            }

            setGetGpsDataInProgress(false);
        }
        // isFirstPermissionAlert limits this alert to one per connection; only the Bluetooth
        // disconnect listener sets it back.
        if ((response.getResultCode() == Result.DISALLOWED ||
                response.getResultCode() == Result.USER_DISALLOWED) &&
                mCurrentHMILevel == HMILevel.HMI_FULL &&
                isFirstPermissionAlert) {
            LogUtils.log("Checking SYNC permissions - Send Permission Alert");
            SyncNotificationManager.getInstance().enqueuePermissionNotification(mIsGraphicsSupported);
            isFirstPermissionAlert = false;
        }
    }

    @Override
    public void onPutFileResponse(PutFileResponse response) {
        super.onPutFileResponse(response);
        LogUtils.log("onPutFile Response: " + response.getResultCode());
        // Reacts only to the app icon's PutFile and sets the icon whatever the result code. The
        // other image uploads are only logged.
        if (response.getCorrelationID() == mUploadAppIconCorrId) {
            setAppIcon();
        }
    }

    @Override
    public void onSendLocationResponse(SendLocationResponse response) {
        super.onSendLocationResponse(response);
        log("onSendLocationResponse: " + response.getResultCode());
    }

    /**
     * Points the head unit's app icon at the uploaded icon file, using a fresh correlation ID.
     */
    private void setAppIcon() {
        SetAppIcon msgSetIcon = new SetAppIcon();
        msgSetIcon.setSdlFileName(FordSyncConstants.SYNC_ICON_FILE_NAME);
        msgSetIcon.setCorrelationID(getNextCorrelationID());
        sendRequest(msgSetIcon);
    }

    /**
     * mRemoteFiles keeps the last successful listing. A failed listing leaves the previous value
     * in place.
     */
    @Override
    public void onListFilesResponse(ListFilesResponse response) {
        super.onListFilesResponse(response);
        log("onListFileResponse: " + response.getResultCode());
        if (response.getSuccess()) {
            mRemoteFiles = response.getFilenames();
        }

        if (response.getCorrelationID() == mUploadImagesCorrId) {
            // Uploads everything when the listing is unknown or lacks any of the eight expected
            // names, which are the seven images plus the app icon. Uploads happen only on graphic
            // displays. When all eight are present, only SetAppIcon is sent.
            if (mRemoteFiles == null
                    || !(mRemoteFiles.contains(FordSyncConstants.SYNC_ICON_FILE_AGENDA)
                    && mRemoteFiles.contains(FordSyncConstants.SYNC_ICON_FILE_PARKING)
                    && mRemoteFiles.contains(FordSyncConstants.SYNC_ICON_FILE_SLEEPING)
                    && mRemoteFiles.contains(FordSyncConstants.SYNC_ICON_FILE_INSIDE_AGENDA)
                    && mRemoteFiles.contains(FordSyncConstants.SYNC_ICON_FILE_INSIDE_PARKING)
                    && mRemoteFiles.contains(FordSyncConstants.SYNC_ICON_FILE_INSIDE_SLEEPING)
                    && mRemoteFiles.contains(FordSyncConstants.SYNC_GRAPHIC)
                    && mRemoteFiles.contains(FordSyncConstants.SYNC_ICON_FILE_NAME))) {
                log("onListFileResponse: LoadImages");
                try {
                    if (isGraphicSupported()) {
                        uploadAppIcon();
                        uploadImagesToSync();
                    }
                } catch (SdlException e) {
                    LogUtils.log(e);
                }
            } else {
                setAppIcon();
            }
        }

    }

    /**
     * Each driver-distraction notice triggers a GPS read, and the result is stored for
     * getLastSavedGPSData. If a read is already in flight, this callback waits for that reply.
     */
    @Override
    public void onOnDriverDistraction(
            OnDriverDistraction onDriverDistraction) {
        super.onOnDriverDistraction(onDriverDistraction);


        getGPSData(new GetGPSDataCallback() {
            @Override
            public void onResult(GPSDataBO gpsData) {
                synchronized (BaseFordSyncReceivedMessageHandler.this) {
                    mLastGpsDataFromDDNotification = gpsData;
                }
            }
        });
    }

    /**
     * Uses ServiceHelper's sync-app-open flag to report only transitions. Listeners get onShow
     * when the status moves from OFF to any other value and onHide on the way back; repeated
     * statuses are ignored.
     */
    @Override
    public void onOnLockScreenNotification(OnLockScreenStatus notification) {
        super.onOnLockScreenNotification(notification);

        if (notification.getShowLockScreen() != LockScreenStatus.OFF) {
            if (!ServiceHelper.isSyncAppOpen()) {
                ServiceHelper.setSyncAppOpen(true);
                notifyLockScreenNotificationShow();
            }
        } else {
            if (ServiceHelper.isSyncAppOpen()) {
                ServiceHelper.setSyncAppOpen(false);
                notifyLockScreenNotificationHide();
            }
        }
    }

    /**
     * Listeners run on the calling thread, in the order they were registered.
     */
    private void notifyLockScreenNotificationShow() {
        // Copies, taken under the list's lock, so listeners may be added or removed meanwhile.
        for (OnLockScreenNotificationListener listener : new ArrayList<>(mOnLockScreenNotificationListeners)) {
            listener.onShow();
        }
    }

    /**
     * Iterates over a copy of the list, like the show path, so listeners may register or
     * unregister while being notified.
     */
    private void notifyLockScreenNotificationHide() {
        for (OnLockScreenNotificationListener listener : new ArrayList<>(mOnLockScreenNotificationListeners)) {
            listener.onHide();
        }
    }

    /**
     * Reflects a feature change made elsewhere onto a cached SYNC screen. Nothing is sent when
     * that screen hasn't been built, or when the feature has no screen, as with home and kids
     * reminder. Unlike the toggle handlers, the label shows the given state directly.
     */
    @Override
    public void setFeatureEnabledOnSYNC(int featureID, boolean enable) {

        if (mFordSyncService != null) {

            String buttonState;
            Show featureShow = null;

            if (enable) {
                buttonState = mContext.getResources().getString(R.string.sync_feature_status_enable);
            } else {
                buttonState = mContext.getResources().getString(R.string.sync_feature_status_disable);
            }

            switch (featureID) {
                case Feature.FEATURE_HOME:
                    break;

                case Feature.FEATURE_PARKING:
                    if (mParkingScreen != null) {
                        mParkingScreen.getSoftButtons().get(0).setText(buttonState);
                        featureShow = mParkingScreen;
                    }
                    break;

                case Feature.FEATURE_SLEEP_ALERT:
                    if (mSleepAlertScreen != null) {
                        // The sleep buttons are rebuilt first so the interval choices match the
                        // stored state, then the label is set from the enable argument.
                        mSleepAlertScreen.setSoftButtons(getSoftButtonSleeping());
                        mSleepAlertScreen.getSoftButtons().get(0).setText(buttonState);
                        featureShow = mSleepAlertScreen;
                    }
                    break;

                case Feature.FEATURE_SCHEDULE:
                    if (mScheduleScreen != null) {
                        mScheduleScreen.getSoftButtons().get(0).setText(buttonState);
                        featureShow = mScheduleScreen;
                    }
                    break;

                case Feature.FEATURE_KIDS_REMINDER:
                    break;

                default:
                    LogUtils.log("Unknown feature: " + featureID);
                    break;
            }

            // A request is sent only when a cached screen was updated.
            if (featureShow != null) {
                sendRequest(featureShow);
            }

        }
    }

    /**
     * Detail listeners are kept by the telemetry controller, not by this handler.
     */
    @Override
    public void addOnTelemetryResponseDetailListener(
            OnTelemetryResponseDetailListener listener) {
        mTelemetryController.addOnTelemetryResponseDetailListener(listener);
    }

    @Override
    public void checkCarReviewNotifications() {
        mTelemetryController.checkCarReviewNotifications();
    }

    /**
     * Builds a Gear notification whose sub-header joins the subtitle and the SYNC body text with a
     * blank line between them.
     */
    private void notifyKidsReminderOnGear() {
        if (SharedPreferencesManager.getInstance().isFeatureEnabled(Feature.FEATURE_KIDS_REMINDER)) {

            GearNotification richNotification = new GearNotification.GearNotificationBuilder(
                    GearNotificationType.TYPE_KIDS_REMINDER)
                    .title(mContext.getResources().getString(R.string.rich_notification_kids_reminder_title))
                    .icon(R.drawable.logo_notifications)
                    .primaryTemplate(new PrimaryTemplate.PrimaryTemplateBuilder()
                    .subHeader(mContext.getResources().getString(R.string.rich_notification_kids_reminder_subtitle)
                    + "\n\n" + mContext.getResources().getString(R.string.sync_notification_kids_reminder_body))
                    .build()).build();

            GearNotificationManager.getInstance().sendNotification(richNotification);
        }
    }

    /**
     * Updates the phone-side setting, tagged SOURCE_SYNC as the origin, and then the Gear side.
     */
    private void setFeatureEnabledOnGear(int featureID, boolean enabled) {
        ServiceFacadeFactory.getInstance().getAndroidServiceFacade()
                .setFeatureEnabled(featureID, enabled, FeatureStateChangeSource.SOURCE_SYNC);
        ServiceFacadeFactory.getInstance().getGearServiceFacade().setFeatureEnabled(featureID, enabled);

    }

    /**
     * Each alert uses the notification's ID as its correlation ID, so an AlertResponse can be tied
     * back to the queued notification.
     */
    private void buildAndSendSleepAlertRequest(AlertSyncNotification notification) {
        Alert alertRequest = new Alert();
        alertRequest.setCorrelationID(notification.getID());
        alertRequest.setAlertText1(notification.getMainText());
        alertRequest.setAlertText2(notification.getSubText1());
        alertRequest.setSoftButtons(getSleepAlertNotificationButtons());
        alertRequest.setTtsChunks(TTSChunkFactory.createSimpleTTSChunks(notification.getTts()));
        alertRequest.setPlayTone(notification.isPlayTone());
        sendRequest(alertRequest);
    }

    /**
     * The spoken schedule is sent only when sendRequest returns true for the ScrollableMessage.
     * The Speak request gets its own correlation ID, and a successful reply sets ttsSuccess.
     */
    private void buildAndSendScrollableScheduleRequest(MessageSyncNotification notification) {
        ScrollableMessage scrollableRequest = new ScrollableMessage();
        scrollableRequest.setScrollableMessageBody(notification.getMainText());
        scrollableRequest.setTimeout(notification.getTimeout());
        scrollableRequest.setCorrelationID(notification.getID());

        if (sendRequest(scrollableRequest)) {
            Speak scheduleSpeakRequest = RPCRequestFactory.buildSpeak(
                    notification.getTts(), getNextCorrelationID());
            sendRequest(scheduleSpeakRequest);
        }
    }

    /**
     * The alert schedule is a single text line with one close button, plus speech and an optional
     * tone.
     */
    private void buildAndSendAlertScheduleRequest(AlertSyncNotification notification) {
        Alert alertRequest = new Alert();
        alertRequest.setCorrelationID(notification.getID());
        alertRequest.setAlertText1(notification.getMainText());
        alertRequest.setSoftButtons(getAlertScheduleNotificationButtons());
        alertRequest.setTtsChunks(TTSChunkFactory.createSimpleTTSChunks(notification.getTts()));
        alertRequest.setPlayTone(notification.isPlayTone());
        sendRequest(alertRequest);
    }

    /**
     * Unlike most alerts here, no play-tone value is set on this request.
     */
    private void buildAndSendScheduleAbortedRequest(AlertSyncNotification notification) {
        Alert alertRequest = new Alert();
        alertRequest.setCorrelationID(notification.getID());
        alertRequest.setAlertText1(notification.getMainText());
        alertRequest.setSoftButtons(getScrollableScheduleAbortedNotificationButtons());
        alertRequest.setTtsChunks(TTSChunkFactory.createSimpleTTSChunks(notification.getTts()));
        sendRequest(alertRequest);
    }

    /**
     * The permission alert shows two text lines with one close button and, unlike most alerts
     * here, sets no tone.
     */
    private void buildAndSendPermissionRequest(AlertSyncNotification notification) {
        Alert alertRequest = new Alert();
        alertRequest.setCorrelationID(notification.getID());
        alertRequest.setAlertText1(notification.getMainText());
        alertRequest.setAlertText2(notification.getSubText1());
        alertRequest.setSoftButtons(getPermissionNotificationButtons());
        alertRequest.setTtsChunks(TTSChunkFactory.createSimpleTTSChunks(notification.getTts()));
        sendRequest(alertRequest);
    }

    /**
     * Three text lines. Building the buttons also records this notification as mCurrentReminder
     * for the ROUTE button.
     */
    private void buildAndSendEventRemindRequest(AlertSyncNotification notification) {
        Alert alertRequest = new Alert();
        alertRequest.setCorrelationID(notification.getID());
        alertRequest.setAlertText1(notification.getMainText());
        alertRequest.setAlertText2(notification.getSubText1());
        alertRequest.setAlertText3(notification.getSubText2());
        alertRequest.setSoftButtons(getRemindEventNotificationButtons(notification));
        alertRequest.setTtsChunks(TTSChunkFactory.createSimpleTTSChunks(notification.getTts()));
        alertRequest.setPlayTone(notification.isPlayTone());
        sendRequest(alertRequest);
    }

    /**
     * One text line with the three option buttons built by getKidsReminderNotificationButtons.
     */
    private void buildAndSendKidsReminderRequest(AlertSyncNotification notification) {
        Alert alertRequest = new Alert();
        alertRequest.setCorrelationID(notification.getID());
        alertRequest.setAlertText1(notification.getMainText());
        alertRequest.setSoftButtons(getKidsReminderNotificationButtons());
        alertRequest.setTtsChunks(TTSChunkFactory.createSimpleTTSChunks(notification.getTts()));
        alertRequest.setPlayTone(notification.isPlayTone());
        sendRequest(alertRequest);
    }

    /**
     * Two text lines and a single OK button, with speech and an optional tone.
     */
    private void buildAndSendCarServiceNotification(AlertSyncNotification notification) {
        Alert alertRequest = new Alert();
        alertRequest.setCorrelationID(notification.getID());
        alertRequest.setAlertText1(notification.getMainText());
        alertRequest.setAlertText2(notification.getSubText1());
        alertRequest.setSoftButtons(getCarServiceNotificationButtons());
        alertRequest.setTtsChunks(TTSChunkFactory.createSimpleTTSChunks(notification.getTts()));
        alertRequest.setPlayTone(notification.isPlayTone());
        sendRequest(alertRequest);
    }

    /**
     * Both buttons report the dialog as closed by the user. Only DISABLE turns the sleep alert off
     * on the phone and on Gear; NEXT changes nothing else.
     */
    private void handleSleepAlertNotificationButtonPressed(Integer buttonID) {
        switch (buttonID) {
            case SLEEP_ALERT_NOTIFICATION_BUTTON_ID_DISABLE:
                disableSleepAlert();
                LogUtils.log("Sleep alert notification button pressed: DISABLE");
                break;

            case SLEEP_ALERT_NOTIFICATION_BUTTON_ID_NEXT:
                LogUtils.log("Sleep alert notification button pressed: NEXT");
                break;

            default:
                LogUtils.log("Unknown sleep alert notification button: " + buttonID);
                break;
        }

        notifySyncNotificationDialogClosed(true);
    }

    /**
     * DISABLE writes through SharedPreferencesManager and the Gear facade. NO and YES store the
     * answer, so promptKidsReminder won't ask again until the answer is cleared.
     */
    private void handleKidsReminderNotificationButtonPressed(Integer buttonID) {
        if (buttonID == KIDS_REMINDER_NOTIFICATION_BUTTON_ID_DISABLE) {
            SharedPreferencesManager.getInstance().setFeatureEnabled(Feature.FEATURE_KIDS_REMINDER, false,
                    FeatureStateChangeSource.SOURCE_SYNC);
            ServiceFacadeFactory.getInstance().getGearServiceFacade().setFeatureEnabled(Feature.FEATURE_KIDS_REMINDER, false);
            LogUtils.log("Kids reminder notification button pressed: DISABLE");
        } else if (buttonID == KIDS_REMINDER_NOTIFICATION_BUTTON_ID_NO_OPTION) {
            SharedPreferencesManager.getInstance().setKidsReminderChosenOption(KidsReminderOption.NO);
            LogUtils.log("Kids reminder notification button pressed: NO");
        } else if (buttonID == KIDS_REMINDER_NOTIFICATION_BUTTON_ID_YES_OPTION) {
            SharedPreferencesManager.getInstance().setKidsReminderChosenOption(KidsReminderOption.YES);
            LogUtils.log("Kids reminder notification button pressed: YES");
        } else {
            LogUtils.log("Unknown kids reminder notification button: " + buttonID);
        }

        notifySyncNotificationDialogClosed(true);
    }

    /**
     * Reports the ID of mCurrentNotification, the last notification dequeued, to every registered
     * listener.
     */
    private void notifySyncNotificationDialogClosed(boolean closedByUser) {
        for (OnSyncNotificationDialogStateChangeListener listener : mOnSyncNotificationDialogStateChangeListeners) {
            listener.onDialogClosed(mCurrentNotification.getID(), closedByUser);
        }
    }

}
