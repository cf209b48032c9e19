/*
 * Compile-time switches and timings shared by the app: debug and simulated-telemetry flags, a
 * touch count and a delay count, a permission request code, and animation durations.
 */
package br.org.mivofen.app.gearsync.constants;

public interface AndroidConstants {
    public static final boolean DEBUG_MODE_ENABLED = false;
    public static final boolean TEST_MODE_ENABLE_SIMULATED_TELEMETRY = true;
    public static final boolean ENABLE_TELEMETRY = false;
    public static final int TOUCH_COUNT_TO_ENABLE_SIMULATED_TELEMETRY = 4;
    public static final int SECONDS_UNTIL_LAUNCH_GEAR_APP = 5;
    public static final int PERMISSIONS_REQUEST_ALL_PERMISSIONS = 1;

    public static final int SPLASH_DURATION = 1000;
    public static final int SPLASH_SLIDE_OUT_DURATION = 500;
    public static final int DEFAULT_SCREEN_SLIDE_IN_DURATION = 300;
    public static final int DEFAULT_SCREEN_SLIDE_OUT_DURATION = 300;
    /**
     * The lock screen reuses the default slide durations, so changing
     * DEFAULT_SCREEN_SLIDE_IN_DURATION or its slide-out twin also changes these two.
     */
    public static final int LOCK_SCREEN_SLIDE_IN_DURATION = DEFAULT_SCREEN_SLIDE_IN_DURATION;
    public static final int LOCK_SCREEN_SLIDE_OUT_DURATION = DEFAULT_SCREEN_SLIDE_OUT_DURATION;
}
