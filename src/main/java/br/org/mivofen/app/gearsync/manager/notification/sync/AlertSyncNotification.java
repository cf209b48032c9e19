package br.org.mivofen.app.gearsync.manager.notification.sync;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * The AlertSyncNotification class represents a Synchronization of Alert Notification to Samsung Gear.
 *
 * @see SyncNotification
 */
public class AlertSyncNotification extends SyncNotification {
    private String subText1;
    private String subText2;
    private boolean playTone;
    private double latitude;
    private double longitude;
    private String address;

    /**
     * Constructor method.
     *
     * @param type         The notification's GearNotificationType.
     * @param mainText     The main text for the Alert Notification.
     * @param tts          The text-to-speech feature for the Alert Notification.
     * @param priority     The priority for this notification.
     * @param id           The id for this notification.
     * @param subText1     The first subtext for the Alert Notification.
     * @param subText2     The second subtext for the Alert Notification.
     * @param playTone     Flag for playing tone or not when it's shown in Samsung Gear devices.
     * @param latitude     The location latitude for the Alert Notification.
     * @param longitude    The location longitude for the Alert Notification.
     * @param address      The location address for the Alert Notification.
     * @param extraParams  The Map with extra parameters.
     * @param delay        The delay time for sending this notification.
     */
    public AlertSyncNotification(@NonNull String type, String mainText, String tts, @NotificationPriority int priority,
                                 int id, String subText1, String subText2, boolean playTone, double latitude,
                                 double longitude, String address, Map<String, String> extraParams, int delay) {
        super(type, mainText, tts, priority, id, extraParams, delay);
        this.subText1 = subText1;
        this.subText2 = subText2;
        this.playTone = playTone;
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
    }


    public String getSubText1() {
        return subText1;
    }

    public String getSubText2() {
        return subText2;
    }

    public boolean isPlayTone() {
        return playTone;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddress() {
        return address;
    }

    public static class AlertSyncNotificationBuilder {
        private String subText1;
        private String subText2;
        private boolean playTone;
        private double latitude;
        private double longitude;
        private String address;

        private String type;
        private String mainText;
        private String tts;
        private int priority;
        private int id;
        private int delay = DEFAULT_DELAY;
        private Map<String, String> extraParams = new HashMap<>();

        /**
         * Constructor method.
         *
         * @param type         The notification's GearNotificationType.
         * @param mainText     The main text for the Alert Notification.
         * @param tts          The text-to-speech feature for the Alert Notification.
         * @param priority     The priority for this notification.
         * @param id           The id for this notification.
         */
        public AlertSyncNotificationBuilder(@NonNull String type, String mainText, String tts,
                                            @NotificationPriority int priority, int id) {
            this.type = type;
            this.mainText = mainText;
            this.tts = tts;
            this.priority = priority;
            this.id = id;
        }

        public AlertSyncNotificationBuilder subText1(String subText1) {
            this.subText1 = subText1;
            return this;
        }

        public AlertSyncNotificationBuilder subText2(String subText2) {
            this.subText2 = subText2;
            return this;
        }

        public AlertSyncNotificationBuilder playTone(boolean playTone) {
            this.playTone = playTone;
            return this;
        }

        public AlertSyncNotificationBuilder latitude(double latitude) {
            this.latitude = latitude;
            return this;
        }

        public AlertSyncNotificationBuilder longitude(double longitude) {
            this.longitude = longitude;
            return this;
        }

        public AlertSyncNotificationBuilder address(String address) {
            this.address = address;
            return this;
        }

        public AlertSyncNotificationBuilder extraParam(String paramName, String value) {
            if (null != paramName && paramName.trim().length() > 0 && null != value && value.trim().length() > 0) {
                extraParams.put(paramName, value);
            }
            return this;
        }

        public AlertSyncNotificationBuilder delay(int delay) {
            this.delay = (delay > 0) ? delay : DEFAULT_DELAY;
            return this;
        }

        public AlertSyncNotification build() {
            return new AlertSyncNotification(type, mainText, tts, priority, id, subText1, subText2,
                    playTone, latitude, longitude, address, extraParams, delay);
        }
    }
}
