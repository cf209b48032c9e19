/*
 * Defines the integer action codes as interface constants, numbered without gaps from 0x0 to 0x1A,
 * with name prefixes grouping them by feature: parking, sleep alert, schedule and telemetry, plus
 * general ones.
 */
package br.org.mivofen.app.gearsync.service.protocol;

public interface Action {

	public static final int ACTION_NONE = 0x0;
	public static final int ACTION_REQUEST_CURRENT_STATE = 0x1;
	public static final int ACTION_BACK_PRESSED = 0x2;
	public static final int ACTION_PARKING_SAVE_INDOOR_LOCATION = 0x3;
	public static final int ACTION_PARKING_SAVE_OUTDOOR_LOCATION = 0x4;
	public static final int ACTION_PARKING_GET_CAR_LOCATION = 0x5;
	public static final int ACTION_PARKING_CHOOSE = 0x6;
	public static final int ACTION_RESOLVE_INITIAL_SCREEN = 0x7;
	public static final int ACTION_SHOW_SPLASH_SCREEN = 0x8;
	public static final int ACTION_ENABLE_FEATURE = 0x9;
	public static final int ACTION_DISABLE_FEATURE = 0xA;
	public static final int ACTION_SLEEP_ALERT_SET_INTERVAL = 0xB;
	public static final int ACTION_SLEEP_ALERT_GET_INTERVAL = 0xC;
	public static final int ACTION_PARKING_RESET_LOCATION = 0xD;
	public static final int ACTION_SHOW_SLEEP_ALERT = 0xE;
	public static final int ACTION_SCHEDULE_GET_EVENTS = 0xF;
	public static final int ACTION_NOTIFY_SYNC_APP_OPEN = 0x10;
	public static final int ACTION_TELEMETRY_GET_DATA = 0x11;
	public static final int ACTION_TELEMETRY_SET_NEXT_OIL_CHANGE_DISTANCE = 0x12;
	public static final int ACTION_TELEMETRY_SET_NEXT_TIRES_ALIGNMENT_DISTANCE = 0x13;
	public static final int ACTION_TELEMETRY_SET_NEXT_CAR_REVIEW = 0x14;
	public static final int ACTION_SCHEDULE_SET_EVENT_REMINDER_TIME = 0x15;
	public static final int ACTION_SCHEDULE_GET_EVENT_REMINDER_TIME = 0x16;
	/**
	 * The delete codes 0x17 to 0x19 follow the set codes 0x12 to 0x14 in the same order: oil
	 * change, tire alignment, car review.
	 */
	public static final int ACTION_TELEMETRY_DELETE_NEXT_OIL_CHANGE_DISTANCE = 0x17;
	public static final int ACTION_TELEMETRY_DELETE_NEXT_TIRES_ALIGNMENT_DISTANCE = 0x18;
	public static final int ACTION_TELEMETRY_DELETE_NEXT_CAR_REVIEW = 0x19;
	/**
	 * Highest code; values are not grouped by feature, so one feature's codes are spread across
	 * the range, for example schedule at 0xF, 0x15 and 0x16.
	 */
	public static final int ACTION_IS_FEATURE_ENABLED = 0x1A;
}
