/*
 * Callback that CalendarChangeReceiver calls, with no arguments, on each received broadcast.
 */
package br.org.mivofen.app.gearsync.service.receiver;

public interface OnCalendarChangeListener {

	public void onChanged();
}
