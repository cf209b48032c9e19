/*
 * Supplies one-shot device positions and geocoding on top of a single Google Play services API
 * client. getParkingLocation asks getGPSData for a position, which prefers the last GPS data saved
 * by the service facade and requests a fresh high-accuracy fix only when none is saved, the system
 * location mode is high accuracy and a network is connected. A fresh fix arrives in
 * onLocationChanged, which hands it to the one pending callback in mGetGPSDataCallback under the
 * instance lock and then stops updates. The client must be connected before a fresh fix can be
 * requested, and onConnected notifies every registered OnConnectionListener.
 */
package br.org.mivofen.app.gearsync.manager.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import br.org.mivofen.app.gearsync.R;
import br.org.mivofen.app.gearsync.activity.ContextHelper;
import br.org.mivofen.app.gearsync.manager.permission.PermissionManager;
import br.org.mivofen.app.gearsync.model.GPSDataBO;
import br.org.mivofen.app.gearsync.model.ParkingLocationBO;
import br.org.mivofen.app.gearsync.service.facade.impl.ServiceFacadeFactory;
import br.org.mivofen.app.gearsync.service.system.GetGPSDataCallback;
import br.org.mivofen.app.gearsync.util.DateUtils;
import br.org.mivofen.app.gearsync.util.LogUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Singleton that is itself the connection callback, failure listener and location listener given
 * to the API client, so every request and removal of updates refers to this one instance.
 */
public final class LocationManager implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Listeners told about each successful connection; addOnConnectionListener keeps each listener
     * in the list at most once.
     */
    private List<OnConnectionListener> connectionListeners = Collections.synchronizedList(new ArrayList<OnConnectionListener>());

    private Context mContext;
    private GoogleApiClient mGoogleApiClient;
    /**
     * The only pending receiver of a fresh fix; it is set, read and cleared inside synchronized
     * (this), so a fix is delivered at most once and a newer request discards an older one.
     */
    private GetGPSDataCallback mGetGPSDataCallback;

    private LocationManager() {
        // The application context is used because the instance lives in a static holder for the
        // rest of the process.
        mContext = ServiceFacadeFactory.getInstance().getAndroidServiceFacade().getApplicationContext();
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
    }

    /**
     * The instance is created on the first getInstance call, and class initialization makes that
     * creation happen once.
     */
    private static class InstanceHolder {
        @SuppressLint("StaticFieldLeak")
        private static final LocationManager INSTANCE = new LocationManager();
    }

    public static LocationManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void connect() {
        LogUtils.log("Google connect request");
        // Connecting is asynchronous; the outcome arrives later in onConnected or
        // onConnectionFailed.
        mGoogleApiClient.connect();
    }

    public void disconnect() {
        mGoogleApiClient.disconnect();
    }

    /**
     * Asks for exactly one high-accuracy update, with updates no faster than every 2000 ms and
     * batching held for at most 10000 ms.
     */
    private LocationRequest createLocationRequest() {
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setMaxWaitTime(10000);
        locationRequest.setNumUpdates(1);
        locationRequest.setFastestInterval(2000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        return locationRequest;
    }

    /**
     * Returns true only when the update request was registered. If the client is not connected it
     * starts connecting and returns false, so this call yields no fix, and a later call can
     * succeed once onConnected has fired.
     */
    private boolean requestCurrentLocation() {
        if (!mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
            LogUtils.logAndToast("Google API Client no connected.");
            return false;
        }

        try {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, createLocationRequest(), this);
            return true;
        } catch (SecurityException se) {
            // Both failure paths remove this listener and return false, so getGPSData reports
            // null; a missing location permission also triggers the permission check on the
            // current activity.
            stopLocationUpdates();
            LogUtils.log(se);
            LogUtils.logAndToast("Cannot request android device location. Permission not granted.");
            PermissionManager.getInstance().checkAllPermissions(ContextHelper.getInstance().getCurrentActivity());
        } catch (Exception e) {
            stopLocationUpdates();
            LogUtils.log(e);
            LogUtils.logAndToast("Cannot request android device location. " + e.getMessage());
        }
        return false;
    }

    /**
     * Removal errors are only logged, so callers never see an exception from here.
     */
    private void stopLocationUpdates() {
        try {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        } catch (Exception e) {
            LogUtils.log(e);
        }
    }

    private void getGPSData(GetGPSDataCallback getGPSDataCallback) {
        // Dropping the earlier callback first means a fix still in flight from a previous request
        // is not delivered to it.
        synchronized (this) { mGetGPSDataCallback = null; } // Cleaning last callback (if any)

        GPSDataBO gpsData = ServiceFacadeFactory.getInstance().getFordSyncServiceFacade().getLastSavedGPSData();
        // Saved data wins: a fresh fix is requested only when nothing is saved, location mode is
        // high accuracy and a network is connected; in every other case the saved value, possibly
        // null, goes straight to the callback.
        if (gpsData == null && isValidLocationMode() && isNetworkConnected()) {
            synchronized (this) { mGetGPSDataCallback = getGPSDataCallback; } // Defining the new callback
            // The callback is registered before the request so a fix that arrives quickly finds
            // it; when the request is not made the callback is cleared and null is reported
            // synchronously.
            if (!requestCurrentLocation()) {
                synchronized (this) { mGetGPSDataCallback = null; } // Cleaning the callback (if android location request fail)
                getGPSDataCallback.onResult(null);
            }
        } else {
            getGPSDataCallback.onResult(gpsData);
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        LogUtils.log("Google connected");

        // Listeners are told in the order they were added.
        for (OnConnectionListener listener : connectionListeners) {
            listener.onConnected();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        LogUtils.logAndToast("onConnectionSuspended: " + i);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        LogUtils.logAndToast("Error connecting Google API Client. Message: " + connectionResult.getErrorMessage());
    }

    @Override
    public void onLocationChanged(Location location) {
        // Only the first fix after a request reaches the callback; clearing it inside the lock
        // stops a second delivery, and updates are removed even when no callback was waiting.
        synchronized (this) {
            if (mGetGPSDataCallback != null) {
                LogUtils.log("Provider for the returned location: " + location.getProvider());
                // A fresh fix is tagged with the source "ANDROID_REQUESTED" and the current
                // formatted time.
                mGetGPSDataCallback.onResult(new GPSDataBO(location.getLatitude(), location.getLongitude(),
                        DateUtils.getCurrentFormatted(), "ANDROID_REQUESTED"));
                mGetGPSDataCallback = null;
            }
        }
        stopLocationUpdates();
    }

    /**
     * Wraps each position result in a ParkingLocationBO stamped with the current formatted time:
     * with no position both position and address are null, otherwise the address is geocoded
     * synchronously on the thread that delivered the position.
     */
    public void getParkingLocation(final GetParkingLocationCallback callback) {
        getGPSData(new GetGPSDataCallback() {
            @Override
            public void onResult(GPSDataBO gpsDataBO) {
                if (gpsDataBO == null) {
                    callback.onResult(new ParkingLocationBO(null, null, DateUtils.getCurrentFormatted()));
                } else {
                    callback.onResult(new ParkingLocationBO(gpsDataBO, getAddress(gpsDataBO),
                            DateUtils.getCurrentFormatted()));
                }
            }
        });
    }

    /**
     * Uses the first geocoder match's first address line, trimmed. A line of up to 55 characters
     * is returned as is; a 60-character line becomes its first 52 characters plus "...", 55 in
     * all. A null or blank line, no match or a geocoder error gives the location_no_address
     * string.
     */
    private String getAddress(GPSDataBO gpsData) {
        try {
            Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
            List<Address> listAddresses = geocoder.getFromLocation(gpsData.getLatitude(), gpsData.getLongitude(), 1);
            if (listAddresses != null && listAddresses.size() > 0) {
                Address address = listAddresses.get(0);
                String addressString = address.getAddressLine(0);
                if (addressString != null && addressString.trim().length() > 0 && addressString.trim().length() <= 55) {
                    return addressString.trim();
                } else if (addressString != null && addressString.trim().length() > 55) {
                    return addressString.trim().substring(0, 52) + "...";
                }
            }
        } catch (Exception e) {
            LogUtils.log(e);
        }

        return mContext.getString(R.string.location_no_address);
    }

    /**
     * Looks up to five matches for a free-text address and uses the first; a null list, an empty
     * list (get(0) throws and the catch absorbs it) or a geocoder failure leave the result at
     * (0.0, 0.0).
     */
    public LatLng getLocationFromAddress(String strAddress){

        Geocoder coder = new Geocoder(mContext);
        List<Address> address;
        LatLng geoAddress = new LatLng(0.0, 0.0);

        try {
            address = coder.getFromLocationName(strAddress,5);
            if (address != null) {
                Address location = address.get(0);
                geoAddress = new LatLng(location.getLatitude(), location.getLongitude());
            }
        } catch (Exception e) {
            LogUtils.log(e);
        }

        return geoAddress;
    }

    private
    @LocationMode
    int getSystemLocationMode() {
        // A missing setting is read as location off.
        int locationMode = Settings.Secure.getInt(mContext.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_OFF);
        LogUtils.log("System location mode: " + locationMode);
        return locationMode;
    }

    private boolean isValidLocationMode() {
        // Only high-accuracy mode counts; battery-saving or sensors-only mode makes getGPSData
        // skip the fresh request.
        return getSystemLocationMode() == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
    }

    private boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager)
                mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // No active network, or one not yet connected, gives false.
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * Source-only annotation limiting getSystemLocationMode's int to the four system location
     * modes; lint checks it, nothing checks it at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({Settings.Secure.LOCATION_MODE_HIGH_ACCURACY, Settings.Secure.LOCATION_MODE_BATTERY_SAVING,
            Settings.Secure.LOCATION_MODE_SENSORS_ONLY, Settings.Secure.LOCATION_MODE_OFF})
    public @interface LocationMode {
    }

    public void addOnConnectionListener(OnConnectionListener onConnectionListener) {
        // Removing first keeps a listener from being registered twice; re-adding one already
        // present moves it to the end of the notification order.
        connectionListeners.remove(onConnectionListener);
        connectionListeners.add(onConnectionListener);
    }

    public void removeOnConnectionListener(OnConnectionListener onConnectionListener) {
        connectionListeners.remove(onConnectionListener);
    }

}
