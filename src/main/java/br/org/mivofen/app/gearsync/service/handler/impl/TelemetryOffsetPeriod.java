/*
 * Source-only annotation whose two int constants give periods of 6 and 12 months.
 */
package br.org.mivofen.app.gearsync.service.handler.impl;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface TelemetryOffsetPeriod {

    int MONTHS_06 = 6;
    int MONTHS_12 = 12;

}
