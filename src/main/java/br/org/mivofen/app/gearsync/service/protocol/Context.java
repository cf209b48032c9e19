/*
 * Integer context codes from 0x0 to 0x7: zero for none, one for any, then one value per feature
 * area named by the constants.
 */
package br.org.mivofen.app.gearsync.service.protocol;

public interface Context {

	public static final int CONTEXT_NONE = 0x0;
	public static final int CONTEXT_ANY = 0x1;
	public static final int CONTEXT_PARKING = 0x2;
	public static final int CONTEXT_SLEEP_ALERT = 0x3;
	public static final int CONTEXT_SCHEDULE = 0x4;
	public static final int CONTEXT_HOME = 0x5;
	public static final int CONTEXT_TELEMETRY = 0x6;
	public static final int CONTEXT_KIDS_REMINDER = 0x7;
}
