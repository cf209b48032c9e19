/*
 * Source-retained annotation grouping the allowed type strings; each value equals its constant
 * name and begins with TYPE_.
 */
package br.org.mivofen.app.gearsync.manager.notification.gear;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface GearNotificationType {
    String TYPE_ALIGNMENT = "TYPE_ALIGNMENT";
    String TYPE_OIL_CHANGE = "TYPE_OIL_CHANGE";
    String TYPE_KIDS_REMINDER = "TYPE_KIDS_REMINDER";
    String TYPE_CAR_SERVICE = "TYPE_CAR_SERVICE";
}
