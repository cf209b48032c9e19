/*
 * Source-retained annotation whose int constants 1, 3, 5 and 10 are the selectable sleep alert
 * intervals.
 */
package br.org.mivofen.app.gearsync.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface SleepAlertInterval {
    int INTERVAL_01 = 1;
    int INTERVAL_03 = 3;
    int INTERVAL_05 = 5;
    int INTERVAL_10 = 10;
}
