/*
 * Source-only int constants for the kids-reminder choice. NONE (0) is what preferences return
 * before any choice is saved.
 */
package br.org.mivofen.app.gearsync.manager.preference;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@IntDef({KidsReminderOption.NONE, KidsReminderOption.NO, KidsReminderOption.YES})
public @interface KidsReminderOption {
    int NONE = 0;
    int NO = 1;
    int YES = 2;
}
