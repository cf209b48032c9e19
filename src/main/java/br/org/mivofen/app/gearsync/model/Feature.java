/*
 * Source-retained annotation whose int constants 1 to 5 identify the app's individually switchable
 * features.
 */
package br.org.mivofen.app.gearsync.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface Feature {
    int FEATURE_PARKING = 1;
    int FEATURE_SLEEP_ALERT = 2;
    int FEATURE_SCHEDULE = 3;
    int FEATURE_HOME = 4;
    int FEATURE_KIDS_REMINDER = 5;
}
