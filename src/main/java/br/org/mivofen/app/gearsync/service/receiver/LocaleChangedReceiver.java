/*
 * Logs and toasts a locale change and forwards it to the application object's notifyLocaleChanged;
 * when FordApplication.getInstance returns null, the broadcast is only logged.
 */
package br.org.mivofen.app.gearsync.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.org.mivofen.app.gearsync.FordApplication;
import br.org.mivofen.app.gearsync.IFordApplication;
import br.org.mivofen.app.gearsync.util.LogUtils;

public class LocaleChangedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtils.logAndToast("Locale changed.");
		
		final IFordApplication fordApplication = FordApplication.getInstance();
		if (fordApplication != null) {
			fordApplication.notifyLocaleChanged();
		}
	}
}
