// Stand-in for Google Play services (an app on the phone): only what this app calls.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands requests on to Android's LocationManager (GPS provider, main looper) and delivers each
 * location to the Play services listener, up to the request's number of updates.
 */
public final class FusedLocationProviderApi {
    private final Map<LocationListener, Relay> relays = new HashMap<>();

    FusedLocationProviderApi() {
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        removeLocationUpdates(client, listener);
        Relay relay = new Relay(client, request.numUpdates, listener);
        synchronized (relays) {
            relays.put(listener, relay);
        }
        // Only Android's GPS provider is asked here, with the fastest interval as the minimum time
        // and no minimum distance. Play services instead fuses several location sources and weighs
        // the request's priority and interval.
        relay.manager.requestLocationUpdates(android.location.LocationManager.GPS_PROVIDER,
                request.fastestInterval, 0f, relay, Looper.getMainLooper());
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        Relay relay;
        synchronized (relays) {
            relay = relays.remove(listener);
        }
        if (relay != null) {
            relay.manager.removeUpdates(relay);
        }
    }

    private final class Relay implements android.location.LocationListener {
        final GoogleApiClient client;
        final android.location.LocationManager manager;
        final LocationListener listener;
        int updatesLeft;

        Relay(GoogleApiClient client, int numUpdates, LocationListener listener) {
            this.client = client;
            this.manager = (android.location.LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
            this.updatesLeft = numUpdates;
            this.listener = listener;
        }

        @Override
        public void onLocationChanged(Location location) {
            boolean current;
            synchronized (relays) {
                current = relays.get(listener) == this;
            }
            if (!current || !client.isConnected()) {
                // Removed, replaced or disconnected since: drop it, and stop Android's updates.
                removeIfCurrent();
                return;
            }
            if (--updatesLeft <= 0) {
                removeIfCurrent();
            }
            listener.onLocationChanged(location);
        }

        private void removeIfCurrent() {
            synchronized (relays) {
                if (relays.get(listener) == this) {
                    relays.remove(listener);
                }
            }
            manager.removeUpdates(this);
        }
    }
}
