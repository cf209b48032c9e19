/*
 * Immutable value object describing one watch notification: a required type string, a title, a
 * drawable icon, optional primary and secondary templates, and string extras. Instances come from
 * the nested builder, whose setters chain and whose build() hands every collected field to the
 * constructor. GearNotificationManager then reads them through the getters to fill a rich
 * notification.
 */
package br.org.mivofen.app.gearsync.manager.notification.gear;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * The GearNotification class represents a Notification object for sending to notification panel in Samsung Gear devices.
 */
public class GearNotification {
    private String type;
    private String title;
    /**
     * Stays -1 only if the builder's icon() is never called; the manager decodes this value as a
     * drawable id.
     */
    private int icon = -1;
    private PrimaryTemplate primaryTemplate;
    private SecondaryTemplate secondaryTemplate;
    private Map<String, String> extraParams;

    public GearNotification(@NonNull String type, String title, int icon,
                            PrimaryTemplate primaryTemplate, SecondaryTemplate secondaryTemplate,
                            Map<String, String> extraParams) {
        this.type = type;
        this.title = title;
        this.icon = icon;
        this.primaryTemplate = primaryTemplate;
        this.secondaryTemplate = secondaryTemplate;
        // Copies into a fresh map, so later addExtraParam calls on the builder do not change a
        // notification already built; extraParams must not be null, which the builder guarantees
        // by starting from an empty map.
        this.extraParams = new HashMap<>();
        this.extraParams.putAll(extraParams);
    }

    public String getTitle() {
        return title;
    }

    @DrawableRes
    public int getIcon() {
        return icon;
    }

    public String getType() {
        return type;
    }

    public PrimaryTemplate getPrimaryTemplate() {
        return primaryTemplate;
    }

    public SecondaryTemplate getSecondaryTemplate() {
        return secondaryTemplate;
    }

    /**
     * Returns null for any name never added, including names the builder dropped as blank.
     */
    public String getExtraParam(String paramName) {
        return extraParams.get(paramName);
    }

    public static class GearNotificationBuilder {
        private String type;
        private String title;
        private int icon = -1;
        private PrimaryTemplate primaryTemplate;
        private SecondaryTemplate secondaryTemplate;
        private Map<String, String> extraParams = new HashMap<>();

        public GearNotificationBuilder(@NonNull String type) {
            this.type = type;
        }


        public GearNotificationBuilder title(String title) {
            this.title = title;
            return this;
        }

        public GearNotificationBuilder icon(@DrawableRes int icon) {
            this.icon = icon;
            return this;
        }

        public GearNotificationBuilder primaryTemplate(PrimaryTemplate primaryTemplate) {
            this.primaryTemplate = primaryTemplate;
            return this;
        }

        public GearNotificationBuilder secondaryTemplate(SecondaryTemplate secondaryTemplate) {
            this.secondaryTemplate = secondaryTemplate;
            return this;
        }

        public GearNotificationBuilder addExtraParam(String paramName, String value) {
            // Null or whitespace-only names and values are dropped without notice, so a value of "
            // " never reaches the map; a repeated name overwrites the earlier value.
            if (null != paramName && paramName.trim().length() > 0 && null != value && value.trim().length() > 0) {
                extraParams.put(paramName, value);
            }
            return this;
        }

        /**
         * Can be called more than once; each call yields a separate notification with its own copy
         * of the extras.
         */
        public GearNotification build() {
            return new GearNotification(type, title, icon, primaryTemplate, secondaryTemplate, extraParams);
        }
    }
}
