/*
 * Callback handed one of four Status values covering Gear connection and app installation.
 */
package br.org.mivofen.app.gearsync.service.system;

public interface CheckGearStatusCallback {
	
	public static enum Status {
		GEAR_STATUS_NOT_CONNECTED,
		GEAR_STATUS_APP_INSTALLED,
		GEAR_STATUS_APP_NOT_INSTALLED,
		GEAR_STATUS_APP_CONNECTED
	}
	
	public void onResult(Status status);
}
