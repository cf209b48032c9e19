package br.org.mivofen.app.gearsync.manager.notification.sync;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * The SyncNotification class represents a abstract Synchronization of Notification to Samsung Gear.
 *
 * @see Comparable
 */
public abstract class SyncNotification implements Comparable<SyncNotification> {
    public final static int DEFAULT_DELAY = 3000;
    private String type;
    private String mainText;
    private String tts;
    private int priority = NotificationPriority.P0;
    private int id;
    private Map<String, String> extraParams;
    private int delay = DEFAULT_DELAY;

    public SyncNotification(@NonNull String type, @NonNull String mainText, String tts, int priority, int id,
                            Map<String, String> extraParams, int delay) {
        this.type = type;
        this.mainText = mainText;
        this.tts = tts;
        this.priority = priority;
        this.id = id;

        this.extraParams = new HashMap<>();
        this.extraParams.putAll(extraParams);

        this.delay = delay;
    }

    public String getType() {
        return type;
    }

    public String getMainText() {
        return mainText;
    }

    public String getTts() {
        return tts;
    }

    public int getPriority() {
        return priority;
    }

    public int getID() {
        return id;
    }

    public String getExtraParam(String paramName) {
        return extraParams.get(paramName);
    }

    public int getDelay() {
        return delay;
    }

    @Override
    public String toString() {
        String preview = (null != mainText && mainText.length() > 0) ?
                ", " + ((mainText.length() > 10) ? mainText.substring(0, 10) : mainText.substring(0, mainText.length())) + "..." : "";
        return type.substring(5) + "(P" + priority + ", " + id + preview + ")";
    }

    /**
     * Orders by priority first and by id when the priorities are equal.
     *
     * @param n The SyncNotification to compare this object.
     * @return int A negative integer, zero, or a positive integer as this object is less than, equal to, or
     * greater than the specified object
     */
    @Override
    public int compareTo(@NonNull SyncNotification n) {
        int result = priority - n.priority;
        if (result == 0) {
            result = id - n.id;
        }
        return result;
    }
}
