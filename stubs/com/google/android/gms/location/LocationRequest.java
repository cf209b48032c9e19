// Stand-in for Google Play services (an app on the phone): only what this app calls.
package com.google.android.gms.location;

/** Read by FusedLocationProviderApi: the fastest interval and the number of updates are honoured. */
public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 1;

    long maxWaitTime;
    int numUpdates = Integer.MAX_VALUE;
    long fastestInterval;
    int priority = PRIORITY_HIGH_ACCURACY;

    public LocationRequest setMaxWaitTime(long millis) {
        maxWaitTime = millis;
        return this;
    }

    public LocationRequest setNumUpdates(int numUpdates) {
        if (numUpdates <= 0) {
            throw new IllegalArgumentException("numUpdates must be positive: " + numUpdates);
        }
        this.numUpdates = numUpdates;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }
}
