/*
 * Callback that receives the events due for a reminder on a tick.
 */
package br.org.mivofen.app.gearsync.manager.calendar;

import br.org.mivofen.app.gearsync.model.CalendarEventBO;

import java.util.List;

public interface OnCalendarEventReminderListener {
    void onRemindEvents(List<CalendarEventBO> remindEvents);
}
