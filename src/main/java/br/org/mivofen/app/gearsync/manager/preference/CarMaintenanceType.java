/*
 * Source-only int constants for the car maintenance kinds, letting lint check int parameters that
 * carry this annotation.
 */
package br.org.mivofen.app.gearsync.manager.preference;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@IntDef({CarMaintenanceType.TYPE_REVIEW, CarMaintenanceType.TYPE_OIL,
        CarMaintenanceType.TYPE_ALIGNMENT})
public @interface CarMaintenanceType {
    int TYPE_REVIEW = 1;
    int TYPE_OIL = 2;
    int TYPE_ALIGNMENT = 3;
}
