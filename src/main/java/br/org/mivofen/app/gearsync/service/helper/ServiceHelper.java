/*
 * Holds three process-wide flags in static fields, read and written only through static
 * synchronized methods, so every access locks the ServiceHelper class and a write on one thread is
 * seen by later reads on any other. The opened-by-user flag starts true; the other two start
 * false.
 */
package br.org.mivofen.app.gearsync.service.helper;

public final class ServiceHelper {

	private static boolean mGearAppOpenByUser = true;
	private static boolean mSyncAppOpen = false;
	private static boolean mTelemetryDataFromSyncIgnored = false;
	
	private ServiceHelper() {}

	public static synchronized boolean isGearAppOpenByUser() {
		return mGearAppOpenByUser;
	}
	
	public static synchronized void setGearAppOpenByUser(final boolean openByUser) {
		mGearAppOpenByUser = openByUser;
	}

	public static synchronized boolean isSyncAppOpen() {
		return mSyncAppOpen;
	}

	public static synchronized void setSyncAppOpen(boolean mSyncAppOpen) {
		ServiceHelper.mSyncAppOpen = mSyncAppOpen;
	}

	public static synchronized boolean isTelemetryDataFromSyncIgnored() {
		return mTelemetryDataFromSyncIgnored;
	}

	public static synchronized void setTelemetryDataFromSyncIgnored(boolean mTelemetryDataFromSyncIgnored) {
		ServiceHelper.mTelemetryDataFromSyncIgnored = mTelemetryDataFromSyncIgnored;
	}
}
