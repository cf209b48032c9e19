// Stand-in for Google Play services (an app on the phone): only what this app calls.
package com.google.android.gms.common.api;

/** A service a GoogleApiClient can be built for, such as LocationServices.API. */
public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
