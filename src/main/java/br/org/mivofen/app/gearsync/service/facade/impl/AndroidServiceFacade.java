/*
 * Routes application-level and stored-state requests to three singletons: the application object
 * for the context and termination listeners, the shared preferences manager for parking location,
 * feature flags, the sleep alert interval and their change listeners, and the calendar manager for
 * today's events. Each method fetches its singleton through getInstance() on every call instead of
 * caching it, so it reaches whatever instance that method returns at the time. No method adds
 * logic of its own, so results and failures pass through unchanged.
 */
package br.org.mivofen.app.gearsync.service.facade.impl;

import android.content.Context;

import br.org.mivofen.app.gearsync.FordApplication;
import br.org.mivofen.app.gearsync.manager.calendar.CalendarEventManager;
import br.org.mivofen.app.gearsync.manager.preference.OnFeatureStateChangedListener;
import br.org.mivofen.app.gearsync.manager.preference.OnSleepAlertIntervalChangedListener;
import br.org.mivofen.app.gearsync.manager.preference.SharedPreferencesManager;
import br.org.mivofen.app.gearsync.model.CalendarEventBO;
import br.org.mivofen.app.gearsync.model.ParkingLocationBO;
import br.org.mivofen.app.gearsync.service.facade.IAndroidServiceFacade;
import br.org.mivofen.app.gearsync.service.system.OnTerminateApplicationListener;

import java.util.List;

/**
 * Provides access to all services that use the Android API
 */
final class AndroidServiceFacade implements IAndroidServiceFacade {

    @Override
    public void addOnTerminateApplicationListener(final OnTerminateApplicationListener listener) {
        FordApplication.getInstance().addOnTerminateApplicationListener(listener);
    }

    @Override
    public Context getApplicationContext() {
        return FordApplication.getInstance().getApplicationContext();
    }

    @Override
    public void persistParkingLocation(final ParkingLocationBO parkingLocationBO) {
        // Saving, reading (retrieveParkingLocation) and clearing (clearParkingLocation) the
        // parking location all use the same preferences manager, which keeps the stored value in
        // one place.
        SharedPreferencesManager.getInstance().setSavedParkingLocation(parkingLocationBO);
    }

    @Override
    public ParkingLocationBO retrieveParkingLocation() {
        return SharedPreferencesManager.getInstance().getSavedParkingLocation();
    }

    @Override
    public void clearParkingLocation() {
        SharedPreferencesManager.getInstance().clearParkingLocation();
    }

    @Override
    public boolean isFeatureEnabled(final int feature) {
        return SharedPreferencesManager.getInstance().isFeatureEnabled(feature);
    }

    @Override
    public void setFeatureEnabled(final int feature, final boolean enabled,
                                  final String device) {
        // Records the flag in preferences and passes the device string along. Pushing the change
        // to SYNC or to the watch is done through the other facades' setFeatureEnabled, which take
        // no device argument.
        SharedPreferencesManager.getInstance().setFeatureEnabled(feature, enabled, device);
    }

    @Override
    public int getSleepAlertInterval() {
        return SharedPreferencesManager.getInstance().getSleepAlertInterval();
    }

    @Override
    public void setSleepAlertInterval(final int minutes) {
        SharedPreferencesManager.getInstance().setSleepAlertInterval(minutes);
    }

    @Override
    public void addOnFeatureStateChangedListener(final OnFeatureStateChangedListener listener) {
        SharedPreferencesManager.getInstance().addOnFeatureStateChangedListener(listener);
    }

    @Override
    public void removeOnFeatureStateChangedListener(final OnFeatureStateChangedListener listener) {
        SharedPreferencesManager.getInstance().removeOnFeatureStateChangedListener(listener);
    }

    @Override
    public List<CalendarEventBO> getTodayEvents() {
        // Calendar events come from a separate manager, not from preferences.
        return CalendarEventManager.getInstance().getTodayEvents();
    }

    @Override
    public void addOnSleepAlertIntervalChangedListener(
        final OnSleepAlertIntervalChangedListener listener) {
        SharedPreferencesManager.getInstance()
            .addOnSleepAlertIntervalChangedListener(listener);
    }
}
