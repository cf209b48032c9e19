/*
 * Keeps a static, process-wide list of calendar listeners and calls each one's onChanged whenever
 * a broadcast arrives, whatever its contents. notifyCalendarChanged is static synchronized, so two
 * broadcasts arriving at once run their listener passes one after the other.
 */
package br.org.mivofen.app.gearsync.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.org.mivofen.app.gearsync.util.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CalendarChangeReceiver extends BroadcastReceiver {

	private static final List<OnCalendarChangeListener> mListenerList = Collections
			.synchronizedList(new ArrayList<OnCalendarChangeListener>());
	
	public static void addOnCalendarChangeListener(final OnCalendarChangeListener listener) {
		// Removing first makes registration idempotent: adding the same listener twice leaves one
		// entry, moved to the end of the call order.
		mListenerList.remove(listener);
		mListenerList.add(listener);
	}
	
	/**
	 * Listeners run synchronously on the thread calling onReceive, in registration order, from a
	 * copy taken under the list's lock.
	 */
	private static synchronized void notifyCalendarChanged() {
		for (final OnCalendarChangeListener onCalendarChangeListener : new ArrayList<>(mListenerList)) {
			onCalendarChangeListener.onChanged();
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtils.log("Calendar changed.");
		
		notifyCalendarChanged();
	}
}
