/*
 * String constants naming where a feature on/off change came from; with SOURCE retention only lint
 * uses them, and nothing remains at run time.
 */
package br.org.mivofen.app.gearsync.manager.preference;

import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@StringDef({FeatureStateChangeSource.SOURCE_ANDROID, FeatureStateChangeSource.SOURCE_GEAR,
        FeatureStateChangeSource.SOURCE_SYNC})
public @interface FeatureStateChangeSource {
    String SOURCE_ANDROID = "ANDROID";
    String SOURCE_GEAR = "GEAR";
    String SOURCE_SYNC = "SYNC";
}
