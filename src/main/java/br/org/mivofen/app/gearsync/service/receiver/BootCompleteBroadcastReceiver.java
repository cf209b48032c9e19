/*
 * Starts two services on every broadcast it receives, whatever the intent's action:
 * ApplicationService, logged as the provider, and then GearLaunchService, logged as the consumer,
 * each through an explicit intent naming its class.
 */
package br.org.mivofen.app.gearsync.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.org.mivofen.app.gearsync.service.system.ApplicationService;
import br.org.mivofen.app.gearsync.service.system.GearLaunchService;
import br.org.mivofen.app.gearsync.util.LogUtils;

public final class BootCompleteBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtils.log("Starting provider service.");

		Intent serviceIntent = new Intent(context, ApplicationService.class);
		context.startService(serviceIntent);
		
		LogUtils.log("Starting consumer service.");
		serviceIntent = new Intent(context, GearLaunchService.class);
		context.startService(serviceIntent);
	}
}
