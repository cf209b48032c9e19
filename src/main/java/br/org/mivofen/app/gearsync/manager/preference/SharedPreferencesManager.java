/*
 * Stores the app's settings and saved state in one private SharedPreferences file. It notifies
 * registered listeners when a feature toggle changes or the sleep-alert interval is set. Simple
 * values are stored directly, while parking location, telemetry and other objects are stored as
 * Gson JSON strings and rebuilt on each read. Keys for features and maintenance notifications are
 * chosen from int type codes by private switch helpers. Most writes use commit(), so the value is
 * written to storage before the setter returns. One instance is created lazily on the first
 * getInstance call, and FordApplication must be available at that time.
 */
package br.org.mivofen.app.gearsync.manager.preference;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import br.org.mivofen.app.gearsync.FordApplication;
import br.org.mivofen.app.gearsync.model.EventReminderTimeOption;
import br.org.mivofen.app.gearsync.model.Feature;
import br.org.mivofen.app.gearsync.model.ParkingLocationBO;
import br.org.mivofen.app.gearsync.model.SleepAlertInterval;
import br.org.mivofen.app.gearsync.model.TelemetryBO;
import br.org.mivofen.app.gearsync.util.DateUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public final class SharedPreferencesManager {

    /**
     * Every key below lives in this one file. Renaming the file or a key leaves previously saved
     * values unreachable.
     */
    private static final String PREFS_NAME = "gear_sync_prefs";
    private static final String PREF_FIRST_USE = "PREF_FIRST_USE";
    private static final String PREF_PARKING_FEATURE_ENABLED = "PREF_PARKING_FEATURE_ENABLED";
    private static final String PREF_SLEEP_ALERT_FEATURE_ENABLED =
            "PREF_SLEEP_ALERT_FEATURE_ENABLED";
    private static final String PREF_SCHEDULE_FEATURE_ENABLED = "PREF_SCHEDULE_FEATURE_ENABLED";
    private static final String PREF_KIDS_REMINDER_FEATURE_ENABLED =
            "PREF_KIDS_REMINDER_FEATURE_ENABLED";
    private static final String PREF_SAVED_PARKING_LOCATION = "PREF_SAVED_PARKING_LOCATION";
    private static final String PREF_SLEEP_ALERT_INTERVAL = "PREF_SLEEP_ALERT_INTERVAL";
    private static final String PREF_LAST_SAVED_INDOOR_ADDRESS = "PREF_LAST_SAVED_INDOOR_ADDRESS";
    private static final String PREF_EVENT_REMINDER_TIME = "PREF_EVENT_REMINDER_TIME";
    private static final String PREF_TELEMETRY_DATA = "PREF_TELEMETRY_DATA";
    private static final String PREF_KIDS_REMINDER_CHOSEN_OPTION = "PREF_KIDS_REMINDER_CHOSEN_OPTION";
    private static final String PREF_WAS_CAR_SERVICE_NOTIFIED_ON_SYNC =
            "PREF_WAS_CAR_SERVICE_NOTIFIED_ON_SYNC";
    private static final String PREF_WAS_CAR_SERVICE_NOTIFIED_ON_GEAR =
            "PREF_WAS_CAR_SERVICE_NOTIFIED_ON_GEAR";
    private static final String PREF_WAS_CAR_OIL_CHANGE_NOTIFIED_ON_SYNC =
            "PREF_WAS_CAR_OIL_CHANGE_NOTIFIED_ON_SYNC";
    private static final String PREF_WAS_CAR_OIL_CHANGE_NOTIFIED_ON_GEAR =
            "PREF_WAS_CAR_OIL_CHANGE_NOTIFIED_ON_GEAR";
    private static final String PREF_WAS_CAR_ALIGNMENT_NOTIFIED_ON_SYNC =
            "PREF_WAS_CAR_ALIGNMENT_NOTIFIED_ON_SYNC";
    private static final String PREF_WAS_CAR_ALIGNMENT_NOTIFIED_ON_GEAR =
            "PREF_WAS_CAR_ALIGNMENT_NOTIFIED_ON_GEAR";
    private static final String PREF_LAST_CAR_OFF_DATE = "PREF_LAST_CAR_OFF_DATE";
    private static final String PREF_HAS_DELAYED_GEAR_NOTIFICATIONS =
            "PREF_HAS_DELAYED_GEAR_NOTIFICATIONS";
    private static final String PREF_WAS_S3_DEVICE_REBOOT_ALERTED =
            "PREF_WAS_S3_DEVICE_REBOOT_ALERTED";

    /**
     * Both listener lists are synchronized wrappers that guard add, remove and the copy taken
     * before notifying. The listeners themselves run while holding no list lock.
     */
    private final List<OnFeatureStateChangedListener> mOnFeatureStateChangedListeners =
            Collections.synchronizedList(new ArrayList<OnFeatureStateChangedListener>());
    private final List<OnSleepAlertIntervalChangedListener> mOnSleepAlertIntervalChangedListeners =
            Collections.synchronizedList(
                    new ArrayList<OnSleepAlertIntervalChangedListener>());

    private SharedPreferences mSharedPreferences;

    /**
     * Runs only once, from the holder, and reads the context through
     * FordApplication.getInstance(), which must already return the running application.
     */
    private SharedPreferencesManager() {

        this.mSharedPreferences =
                FordApplication.getInstance().getApplicationContext().getSharedPreferences(PREFS_NAME,
                        Context.MODE_PRIVATE);
    }

    public static SharedPreferencesManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * A missing key counts as first use, so a fresh install reports true until setFirstUse(false)
     * is stored.
     */
    public boolean isFirstUse() {
        return this.mSharedPreferences.getBoolean(PREF_FIRST_USE, true);
    }

    @SuppressLint("CommitPrefEdits")
    public void setFirstUse(boolean isFirstUse) {
        // Compares against the effective value, including the default, so setFirstUse(true) on a
        // fresh install writes nothing.
        if (isFirstUse != isFirstUse()) {
            this.mSharedPreferences.edit().putBoolean(PREF_FIRST_USE, isFirstUse).commit();
        }
    }

    /**
     * Maps a Feature constant to the key for its enabled flag. Any other type leaves prefName at
     * its initial value.
     */
    private static String getFeaturePrefName(int type) {
        String prefName = "";
        switch (type) {
            case Feature.FEATURE_PARKING:
                prefName = PREF_PARKING_FEATURE_ENABLED;
                break;
            case Feature.FEATURE_SLEEP_ALERT:
                prefName = PREF_SLEEP_ALERT_FEATURE_ENABLED;
                break;
            case Feature.FEATURE_SCHEDULE:
                prefName = PREF_SCHEDULE_FEATURE_ENABLED;
                break;
            case Feature.FEATURE_KIDS_REMINDER:
                prefName = PREF_KIDS_REMINDER_FEATURE_ENABLED;
                break;
            default:
                // Ignore
        }
        return prefName;
    }

    /**
     * Picks, for each maintenance type, the flag recording whether the SYNC side was notified.
     * Together with the Gear helper, 3 types × 2 destinations give six separate keys.
     */
    private static String getPrefNameForNotifiedOnSync(@CarMaintenanceType int type) {
        String prefName = "";
        switch (type) {
            case CarMaintenanceType.TYPE_REVIEW:
                prefName = PREF_WAS_CAR_SERVICE_NOTIFIED_ON_SYNC;
                break;
            case CarMaintenanceType.TYPE_OIL:
                prefName = PREF_WAS_CAR_OIL_CHANGE_NOTIFIED_ON_SYNC;
                break;
            case CarMaintenanceType.TYPE_ALIGNMENT:
                prefName = PREF_WAS_CAR_ALIGNMENT_NOTIFIED_ON_SYNC;
                break;
            default:
                // Ignore
        }
        return prefName;
    }

    /**
     * Same mapping as the SYNC helper, but for the separate flags recording whether the Gear side
     * was notified.
     */
    private static String getPrefNameForNotifiedOnGear(@CarMaintenanceType int type) {
        String prefName = "";
        switch (type) {
            case CarMaintenanceType.TYPE_REVIEW:
                prefName = PREF_WAS_CAR_SERVICE_NOTIFIED_ON_GEAR;
                break;
            case CarMaintenanceType.TYPE_OIL:
                prefName = PREF_WAS_CAR_OIL_CHANGE_NOTIFIED_ON_GEAR;
                break;
            case CarMaintenanceType.TYPE_ALIGNMENT:
                prefName = PREF_WAS_CAR_ALIGNMENT_NOTIFIED_ON_GEAR;
                break;
            default:
                // Ignore
        }
        return prefName;
    }

    @SuppressLint("CommitPrefEdits")
    public void setFeatureEnabled(int type, boolean enabled,
                                  @FeatureStateChangeSource String source) {
        // Reads through isFeatureEnabled so that per-feature defaults count. For example,
        // setFeatureEnabled(FEATURE_PARKING, true, ...) on a fresh install finds true already,
        // writes nothing and notifies no one.
        boolean wasEnabled = isFeatureEnabled(type);
        if (enabled != wasEnabled) {
            this.mSharedPreferences.edit().putBoolean(getFeaturePrefName(type), enabled).commit();
            // Listeners run only after commit has returned, on the caller's thread, so a listener
            // that reads isFeatureEnabled sees the new value.
            notifyFeatureStateChanged(type, enabled, source);
        }
    }

    /**
     * A missing key means enabled for parking, schedule and kids reminder, and disabled for every
     * other type, including sleep alert.
     */
    public boolean isFeatureEnabled(int type) {
        switch (type) {
            case Feature.FEATURE_PARKING:
            case Feature.FEATURE_SCHEDULE:
            case Feature.FEATURE_KIDS_REMINDER:
                return this.mSharedPreferences.getBoolean(getFeaturePrefName(type), true);
            default:
                return this.mSharedPreferences.getBoolean(getFeaturePrefName(type), false);
        }
    }

    /**
     * Removes the stored location, so getSavedParkingLocation returns null afterwards. The
     * separately kept last indoor address is left as it was.
     */
    public void clearParkingLocation() {
        setSavedParkingLocation(null);
    }

    /**
     * Rebuilds the location from JSON and then replaces its last indoor address with the
     * separately stored one. That field therefore reflects the most recent indoor save, not what
     * was serialized. Returns null when nothing is stored.
     */
    public synchronized ParkingLocationBO getSavedParkingLocation() {
        ParkingLocationBO parkingLocationBO = null;
        String savedLocation = this.mSharedPreferences.getString(PREF_SAVED_PARKING_LOCATION, null);
        if (savedLocation != null) {
            parkingLocationBO = new Gson().fromJson(savedLocation, ParkingLocationBO.class);
        }
        if (parkingLocationBO != null) {
            parkingLocationBO.setLastIndoorAddress(getLastSavedIndoorAddress());
        }
        return parkingLocationBO;
    }

    @SuppressLint("CommitPrefEdits")
    public void setSavedParkingLocation(ParkingLocationBO parkingLocation) {
        // For a null argument this puts null, which SharedPreferences treats as removing the key.
        this.mSharedPreferences.edit().putString(PREF_SAVED_PARKING_LOCATION,
                parkingLocation == null ? null : new Gson().toJson(parkingLocation)).commit();
        // Only indoor saves update the indoor-address key. An outdoor save or a clear keeps the
        // earlier indoor address, which getSavedParkingLocation then attaches.
        if (parkingLocation != null && parkingLocation.getState() == ParkingLocationBO.TYPE_STATE_SAVED_INDOOR) {
            // Keep the address of the last indoor parking
            setLastSavedIndoorAddress(parkingLocation.getAddress());
        }
    }

    /**
     * Defaults to 1 minute until an interval is set.
     */
    public int getSleepAlertInterval() {
        return mSharedPreferences.getInt(PREF_SLEEP_ALERT_INTERVAL, SleepAlertInterval.INTERVAL_01);
    }

    @SuppressLint("CommitPrefEdits")
    public void setSleepAlertInterval(int minuteInterval) {
        // Unlike setFeatureEnabled, there is no comparison with the old value, and the commit
        // finishes before listeners run.
        this.mSharedPreferences.edit().putInt(PREF_SLEEP_ALERT_INTERVAL, minuteInterval).commit();
        notifySleepAlertIntervalChanged(minuteInterval);
    }

    /**
     * Removing first keeps each listener in the list at most once and moves a re-added one to the
     * end. For example, adding A, then B, then A again gives the notification order B, A.
     */
    public void addOnFeatureStateChangedListener(OnFeatureStateChangedListener listener) {
        this.mOnFeatureStateChangedListeners.remove(listener);
        this.mOnFeatureStateChangedListeners.add(listener);
    }

    public void removeOnFeatureStateChangedListener(OnFeatureStateChangedListener listener) {
        this.mOnFeatureStateChangedListeners.remove(listener);
    }

    public void addOnSleepAlertIntervalChangedListener(
            OnSleepAlertIntervalChangedListener listener) {
        // Same de-duplication and reordering as for feature-state listeners.
        this.mOnSleepAlertIntervalChangedListeners.remove(listener);
        this.mOnSleepAlertIntervalChangedListeners.add(listener);
    }

    private void notifyFeatureStateChanged(int type, boolean enabled,
                                           @FeatureStateChangeSource String source) {
        // A copy, taken under the list's lock, so another thread may add a listener meanwhile.
        for (OnFeatureStateChangedListener listener : new ArrayList<>(this.mOnFeatureStateChangedListeners)) {
            // Because the loop iterates over the copy, a listener can unregister itself inside
            // onChanged without causing a ConcurrentModificationException.
            listener.onChanged(type, enabled, source);
        }
    }

    private void notifySleepAlertIntervalChanged(int minuteInterval) {
        // Iterates over a snapshot for the same reason as notifyFeatureStateChanged.
        for (OnSleepAlertIntervalChangedListener listener : new ArrayList<>(this.mOnSleepAlertIntervalChangedListeners)) {
            listener.onIntervalChanged(minuteInterval);
        }
    }

    private synchronized void setLastSavedIndoorAddress(String address) {
        // This write uses apply() instead of commit(). The in-memory value changes immediately, so
        // a following getSavedParkingLocation sees it, while the disk write happens in the
        // background.
        this.mSharedPreferences.edit().putString(PREF_LAST_SAVED_INDOOR_ADDRESS, address).apply();
    }

    private synchronized String getLastSavedIndoorAddress() {
        return this.mSharedPreferences.getString(PREF_LAST_SAVED_INDOOR_ADDRESS, null);
    }

    @SuppressLint("CommitPrefEdits")
    public synchronized void setEventReminderTime(int preEventReminderTimeMinutes) {
        this.mSharedPreferences.edit()
                .putInt(PREF_EVENT_REMINDER_TIME, preEventReminderTimeMinutes).commit();
    }

    public synchronized int getEventReminderTime() {
        // Returns the EventReminderTimeOption.REMINDER_30 constant until a value has been stored.
        return this.mSharedPreferences.getInt(PREF_EVENT_REMINDER_TIME, EventReminderTimeOption.REMINDER_30);
    }

    /**
     * Never returns null. Stored telemetry comes back tagged with LAST_SAVED as its source, and
     * when nothing is stored a new TelemetryBO is returned. The read goes through getInstance(),
     * which is this same object.
     */
    public TelemetryBO retrieveTelemetry() {
        TelemetryBO retrievedTelemetry =
                SharedPreferencesManager.getInstance().retrieveObject(PREF_TELEMETRY_DATA,
                        TelemetryBO.class);
        if (retrievedTelemetry != null) {
            // saveTelemetry clears the source before storing, so the source is set here on every
            // read to mark the data as restored.
            retrievedTelemetry.getDataInfo().setDataSource(TelemetryBO.TelemetryDataSource.LAST_SAVED);
        } else {
            retrievedTelemetry = new TelemetryBO();
        }
        return retrievedTelemetry;
    }

    @SuppressLint("CommitPrefEdits")
    public void saveTelemetry(TelemetryBO telemetryBO) {
        // A null argument is ignored. Otherwise the caller's own object is changed: its source is
        // cleared so none is stored, and lastUpdate is set to the current time formatted by
        // DateUtils, before it is serialized.
        if (telemetryBO != null) {
            telemetryBO.getDataInfo().setDataSource(null);
            telemetryBO.getDataInfo()
                    .setLastUpdate(DateUtils.formatDateTime(Calendar.getInstance().getTimeInMillis()));
            SharedPreferencesManager.getInstance().saveObject(PREF_TELEMETRY_DATA, telemetryBO);
        }
    }

    @SuppressLint("CommitPrefEdits")
    public void setKidsReminderChosenOption(@KidsReminderOption int chosenOption) {
        this.mSharedPreferences.edit()
                .putInt(PREF_KIDS_REMINDER_CHOSEN_OPTION, chosenOption).commit();
    }

    @KidsReminderOption
    public int getKidsReminderChosenOption() {
        // Returns NONE until an option has been chosen.
        return this.mSharedPreferences.getInt(PREF_KIDS_REMINDER_CHOSEN_OPTION, KidsReminderOption.NONE);
    }

    /**
     * Returns null when the key is missing; otherwise Gson builds an instance of classOfT from the
     * stored JSON. The method locks the manager, as saveObject does.
     */
    public synchronized <T> T retrieveObject(String sharedPreferenceKey, Class<T> classOfT) {
        T retrievedObject = null;
        String retrievedObjectString =
                this.mSharedPreferences.getString(sharedPreferenceKey, null);
        if (retrievedObjectString != null) {
            retrievedObject = new Gson().fromJson(retrievedObjectString, classOfT);
        }
        return retrievedObject;
    }

    @SuppressLint("CommitPrefEdits")
    public synchronized void saveObject(String sharedPreferenceKey, Object object) {
        // A null object is skipped rather than stored, so this method cannot clear a key and any
        // earlier value stays in place.
        if (object != null) {
            this.mSharedPreferences.edit().putString(sharedPreferenceKey, new Gson().toJson(object)).commit();
        }
    }

    public synchronized boolean wasCarMaintenanceNotifiedOnSync(@CarMaintenanceType int type) {
        // Each maintenance type's flag reads false until it is set. The SYNC and Gear flags are
        // independent of each other.
        return this.mSharedPreferences.getBoolean(getPrefNameForNotifiedOnSync(type), false);
    }

    @SuppressLint("CommitPrefEdits")
    public synchronized void setCarMaintenanceNotifiedOnSync(@CarMaintenanceType int type,
                                                             boolean wasNotified) {
        this.mSharedPreferences.edit()
                .putBoolean(getPrefNameForNotifiedOnSync(type), wasNotified).commit();
    }

    public synchronized boolean wasCarMaintenanceNotifiedOnGear(@CarMaintenanceType int type) {
        return this.mSharedPreferences.getBoolean(getPrefNameForNotifiedOnGear(type), false);
    }

    @SuppressLint("CommitPrefEdits")
    public synchronized void setCarMaintenanceNotifiedOnGear(@CarMaintenanceType int type,
                                                             boolean wasNotified) {
        this.mSharedPreferences.edit()
                .putBoolean(getPrefNameForNotifiedOnGear(type), wasNotified).commit();
    }

    public synchronized long getLastCarOffDate() {
        // -1 means no car-off date has ever been stored, so callers need to test for it before
        // using the value.
        return this.mSharedPreferences.getLong(PREF_LAST_CAR_OFF_DATE, -1);
    }

    @SuppressLint("CommitPrefEdits")
    public synchronized void setLastCarOffDate(long lastCarOffDate) {
        this.mSharedPreferences.edit()
                .putLong(PREF_LAST_CAR_OFF_DATE, lastCarOffDate).commit();
    }

    public synchronized boolean hasDelayedGearNotifications() {
        // Reads false until set.
        return this.mSharedPreferences.getBoolean(PREF_HAS_DELAYED_GEAR_NOTIFICATIONS, false);
    }

    @SuppressLint("CommitPrefEdits")
    public synchronized void setHasDelayedGearNotifications(boolean hasDelayedGearNotifications) {
        this.mSharedPreferences.edit()
                .putBoolean(PREF_HAS_DELAYED_GEAR_NOTIFICATIONS, hasDelayedGearNotifications).commit();
    }

    public synchronized boolean wasS3DeviceRebootAlerted() {
        // Reads false until set.
        return this.mSharedPreferences.getBoolean(PREF_WAS_S3_DEVICE_REBOOT_ALERTED, false);
    }

    @SuppressLint("CommitPrefEdits")
    public synchronized void setWasS3DeviceRebootAlerted(boolean wasAlerted) {
        this.mSharedPreferences.edit()
                .putBoolean(PREF_WAS_S3_DEVICE_REBOOT_ALERTED, wasAlerted).commit();
    }

    /**
     * Lazy holder: the instance is built on the first getInstance call, and class initialization
     * makes this thread-safe.
     */
    private static class InstanceHolder {
        @SuppressLint("StaticFieldLeak") private static final SharedPreferencesManager INSTANCE =
                new SharedPreferencesManager();
    }
}
