package br.org.mivofen.app.gearsync.service.facade;

import android.content.Context;

import br.org.mivofen.app.gearsync.manager.preference.OnFeatureStateChangedListener;
import br.org.mivofen.app.gearsync.manager.preference.OnSleepAlertIntervalChangedListener;
import br.org.mivofen.app.gearsync.model.CalendarEventBO;
import br.org.mivofen.app.gearsync.model.ParkingLocationBO;
import br.org.mivofen.app.gearsync.service.system.OnTerminateApplicationListener;

import java.util.List;

/**
 * Facade for Android OS system services.
 *
 */
public interface IAndroidServiceFacade {

    /**
     * Gets the application context.
     */
    public Context getApplicationContext();

    /**
     * Adds a trigger listener for features on/off notifications. Triggered whenever a feature is
     * turned on or turned off.
     */
    public void addOnFeatureStateChangedListener(OnFeatureStateChangedListener
                                                         onFeatureStateChangedListener);

    public void removeOnFeatureStateChangedListener(OnFeatureStateChangedListener
                                                            onFeatureStateChangedListener);

    /**
     * Checks if the give feature is enabled.
     */
    public boolean isFeatureEnabled(int feature);

    /**
     * Sets a feature state (enabled/disabled).
     */
    public void setFeatureEnabled(int feature, boolean enabled, String source);

    /**
     * Adds a trigger listener for sleep interval updates notifications. Triggered whenever a new
     * sleep interval has been set.
     */
    public void addOnSleepAlertIntervalChangedListener(OnSleepAlertIntervalChangedListener
                                                               listener);

    /**
     * Gets the sleep alert interval: the minutes between two sleep alerts while driving.
     */
    public int getSleepAlertInterval();

    /**
     * Sets the sleep alert interval: the minutes between two sleep alerts while driving.
     */
    public void setSleepAlertInterval(int interval);

    /**
     * Request calendar data to the default calendar account on Android OS for all events in the
     * current day.
     */
    public List<CalendarEventBO> getTodayEvents();

    /**
     * Persists the parking location details in internal memory.
     */
    public void persistParkingLocation(ParkingLocationBO parkingLocation);

    /**
     * Retrieves the saved parking location from internal memory.
     */
    public ParkingLocationBO retrieveParkingLocation();

    /**
     * Clears the saved parking location from internal memory.
     */
    public void clearParkingLocation();

    /**
     * Adds a trigger listener for notifications when the OS attempts to terminate the application.
     * Triggered whenever application on terminate callback is called.
     */
    public void addOnTerminateApplicationListener(OnTerminateApplicationListener
                                                          listener);

}
