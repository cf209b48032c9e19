// Stand-in for Google Play services (an app on the phone): only what this app calls.
package com.google.android.gms.common;

/** Why a GoogleApiClient could not connect. */
public final class ConnectionResult {
    private final int errorCode;
    private final String errorMessage;

    public ConnectionResult(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + errorCode + ", errorMessage=" + errorMessage + "}";
    }
}
