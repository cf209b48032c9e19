/*
 * Source-retained annotation listing the int reminder options. 0 turns the reminder off, and 15,
 * 30, 45 and 60 are the other choices.
 */
package br.org.mivofen.app.gearsync.model;

import android.support.annotation.IdRes;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface EventReminderTimeOption {
    @IdRes int REMINDER_DISABLED = 0;
    @IdRes int REMINDER_15 = 15;
    @IdRes int REMINDER_30 = 30;
    @IdRes int REMINDER_45 = 45;
    @IdRes int REMINDER_60 = 60;
}
