/*
 * Carries the user's settings: on/off flags for parking, sleep alert, schedule and kids reminder,
 * an int reminder time and an optional telemetry snapshot. Fields take Java defaults, so a fresh
 * object has every feature off, reminder time 0 and no telemetry. Flags exist for four of the five
 * Feature constants; FEATURE_HOME has none here. Setters store values without checking them.
 */
package br.org.mivofen.app.gearsync.model;

public class PreferencesBO extends BusinessObject {

    private boolean parkingFeatureEnabled;
    private boolean sleepAlertFeatureEnabled;
    private boolean scheduleFeatureEnabled;
    private boolean kidsReminderFeatureEnabled;
    /**
     * Defaults to 0, the same value as EventReminderTimeOption.REMINDER_DISABLED, but the field is
     * a plain int and the setter does not limit it to those options.
     */
    private int eventReminderTime;
    /**
     * Starts null, unlike the eagerly built parts inside GearTelemetrySummaryBO, so callers must
     * check it before reading telemetry.
     */
    private GearTelemetrySummaryBO telemetryData;

    public boolean isParkingFeatureEnabled() {
        return parkingFeatureEnabled;
    }

    public void setParkingFeatureEnabled(boolean parkingFeatureEnabled) {
        this.parkingFeatureEnabled = parkingFeatureEnabled;
    }

    public boolean isSleepAlertFeatureEnabled() {
        return sleepAlertFeatureEnabled;
    }

    public void setSleepAlertFeatureEnabled(boolean sleepAlertFeatureEnabled) {
        this.sleepAlertFeatureEnabled = sleepAlertFeatureEnabled;
    }

    public boolean isScheduleFeatureEnabled() {
        return scheduleFeatureEnabled;
    }

    public void setScheduleFeatureEnabled(boolean scheduleFeatureEnabled) {
        this.scheduleFeatureEnabled = scheduleFeatureEnabled;
    }

    public int getEventReminderTime() {
        return eventReminderTime;
    }

    public void setEventReminderTime(int eventReminderTime) {
        this.eventReminderTime = eventReminderTime;
    }

    public boolean isKidsReminderFeatureEnabled() {
        return kidsReminderFeatureEnabled;
    }

    public void setKidsReminderFeatureEnabled(boolean kidsReminderFeatureEnabled) {
        this.kidsReminderFeatureEnabled = kidsReminderFeatureEnabled;
    }

    public GearTelemetrySummaryBO getTelemetryData() {
        return telemetryData;
    }

    public void setTelemetryData(GearTelemetrySummaryBO telemetryData) {
        this.telemetryData = telemetryData;
    }

    @Override
    public String toString() {
        // Telemetry prints through GearTelemetrySummaryBO's nested toString, or as "null" when
        // unset; unlike ParkingLocationBO, the superclass's string is not appended.
        return "PreferencesBO{" +
                "parkingFeatureEnabled=" + parkingFeatureEnabled +
                ", sleepAlertFeatureEnabled=" + sleepAlertFeatureEnabled +
                ", scheduleFeatureEnabled=" + scheduleFeatureEnabled +
                ", kidsReminderFeatureEnabled=" + kidsReminderFeatureEnabled +
                ", eventReminderTime=" + eventReminderTime +
                ", telemetryData=" + telemetryData +
                '}';
    }
}
