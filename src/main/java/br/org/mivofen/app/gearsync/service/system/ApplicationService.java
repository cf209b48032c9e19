/*
 * Concrete service at the end of the chain GearProviderService, FordSyncService,
 * ApplicationService. It is published in a static volatile field from onCreate until onDestroy, so
 * getInstance returns null outside that span. isStarted also requires onStartCommand to have run,
 * and both interface views return this same object.
 */
package br.org.mivofen.app.gearsync.service.system;

import android.app.Service;
import android.content.Intent;

import br.org.mivofen.app.gearsync.util.LogUtils;

public class ApplicationService extends FordSyncService implements IApplicationService {

	private boolean mStarted;
	private static volatile IApplicationService mInstance;
	
	public static IApplicationService getInstance() {
		synchronized (ApplicationService.class) {
			return mInstance;
		}
	}
	
	private static void setInstance(final IApplicationService instance) {
		synchronized (IApplicationService.class) {
			mInstance = instance;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();

		setInstance(this);

		LogUtils.log("Service created.");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtils.log("Service started.");

		super.onStartCommand(intent, flags, startId);

		// Locks this, the same lock the synchronized isStarted uses.
		synchronized (this) {
			mStarted = true;
		}
		
		// START_STICKY asks the system to recreate the service after it is killed; the new
		// instance sets mStarted again when its onStartCommand runs.
		return Service.START_STICKY;
	}
	
	@Override
	public void onDestroy() {
		setInstance(null);
		
		LogUtils.log("Service destroyed.");
		super.onDestroy();
	}
	
	@Override
	public IGearProviderService asGearProviderService() {
		return this;
	}
	
	@Override
	public IFordSyncService asFordSyncService() {
		return this;
	}

	@Override
	public synchronized boolean isStarted() {
		return getInstance() != null && mStarted;
	}
}
