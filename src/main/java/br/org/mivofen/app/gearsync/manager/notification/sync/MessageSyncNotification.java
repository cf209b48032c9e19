package br.org.mivofen.app.gearsync.manager.notification.sync;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * The MessageSyncNotification class represents a Synchronization of Message Notification to Samsung Gear.
 *
 * @see SyncNotification
 */
public class MessageSyncNotification extends SyncNotification {
    private Integer timeout;

    /**
     * Constructor method.
     *
     * @param type         The notification's GearNotificationType.
     * @param mainText     The main text for the Message Notification.
     * @param tts          The text-to-speech feature for the Message Notification.
     * @param priority     The priority for this notification.
     * @param id           The id for this notification.
     * @param timeout      The timeout for this notification.
     * @param extraParams  The Map with extra parameters.
     * @param delay        The delay time for sending this notification.
     */
    public MessageSyncNotification(@NonNull String type, String mainText, String tts, @NotificationPriority int priority,
                                   int id, Integer timeout, Map<String, String> extraParams, int delay) {
        super(type, mainText, tts, priority, id, extraParams, delay);
        this.timeout = timeout;
    }

    public Integer getTimeout() {
        return timeout;
    }

    public static class MessageSyncNotificationBuilder {
        private Integer timeout;

        private String type;
        private String mainText;
        private String tts;
        private int priority;
        private int id;
        int delay = DEFAULT_DELAY;
        private Map<String, String> extraParams = new HashMap<>();

        /**
         * Constructor method.
         *
         * @param type         The notification's GearNotificationType.
         * @param mainText     The main text for the Message Notification.
         * @param tts          The text-to-speech feature for the Message Notification.
         * @param priority     The priority for this notification.
         * @param id           The id for this notification.
         */
        public MessageSyncNotificationBuilder(@NonNull String type, String mainText, String tts,
                                              @NotificationPriority int priority, int id) {
            this.type = type;
            this.mainText = mainText;
            this.tts = tts;
            this.priority = priority;
            this.id = id;
        }

        public MessageSyncNotificationBuilder timeout(Integer timeout) {
            this.timeout = timeout;
            return this;
        }

        public MessageSyncNotificationBuilder extraParam(String paramName, String value) {
            if (null != paramName && paramName.trim().length() > 0 && null != value && value.trim().length() > 0) {
                extraParams.put(paramName, value);
            }
            return this;
        }

        public MessageSyncNotificationBuilder delay(int delay) {
            this.delay = (delay >= 0) ? delay : DEFAULT_DELAY;
            return this;
        }

        public MessageSyncNotification build() {
            return new MessageSyncNotification(type, mainText, tts, priority, id, timeout, extraParams, delay);
        }
    }
}
