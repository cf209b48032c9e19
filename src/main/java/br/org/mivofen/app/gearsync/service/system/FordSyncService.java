/*
 * Sits between GearProviderService and ApplicationService. It registers Bluetooth state and SYNC
 * device listeners with BluetoothManager in onCreate, keeps its SdlProxyALM in one field built
 * around the message handler from MessageHandlerFactory, and forwards GPS, telemetry, lock screen,
 * feature and sleep alert calls to that handler. Proxy start attempts run as messages on
 * StartProxyHandler, one at a time on the looper thread that created the service. Most forwarding
 * methods use the handler without a null check, so onBind or onStartCommand must have fetched it
 * first.
 */
package br.org.mivofen.app.gearsync.service.system;

import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import br.org.mivofen.app.gearsync.constants.FordSyncConstants;
import br.org.mivofen.app.gearsync.manager.bluetooth.BaseOnBluetoothDeviceConnectionListener;
import br.org.mivofen.app.gearsync.manager.bluetooth.BaseOnBluetoothStateChangedListener;
import br.org.mivofen.app.gearsync.manager.bluetooth.BluetoothManager;
import br.org.mivofen.app.gearsync.manager.bluetooth.DefaultFilters;
import br.org.mivofen.app.gearsync.manager.bluetooth.OnBluetoothDeviceConnectionListener;
import br.org.mivofen.app.gearsync.manager.bluetooth.OnBluetoothStateChangedListener;
import br.org.mivofen.app.gearsync.manager.bluetooth.dataobject.BluetoothDeviceDO;
import br.org.mivofen.app.gearsync.manager.calendar.CalendarEventManager;
import br.org.mivofen.app.gearsync.model.GPSDataBO;
import br.org.mivofen.app.gearsync.service.handler.IFordSyncReceivedMessageHandler;
import br.org.mivofen.app.gearsync.service.handler.impl.MessageHandlerFactory;
import br.org.mivofen.app.gearsync.util.LogUtils;

import com.smartdevicelink.exception.SdlException;
import com.smartdevicelink.proxy.SdlProxyALM;
import com.smartdevicelink.proxy.rpc.enums.Language;

/**
 * Owns the SmartDeviceLink proxy. The proxy starts on bind or when Bluetooth turns on, and start
 * is retried every 5 seconds while construction throws. It is disposed when Bluetooth turns off or
 * the service is destroyed, which also ends the retries and the Bluetooth listeners.
 */
class FordSyncService extends GearProviderService implements IFordSyncService {

	/**
	 * Message handler given to the proxy as its listener; fetched in onBind and onStartCommand,
	 * and lazily in addOnLockScreenNotificationListener.
	 */
	private IFordSyncReceivedMessageHandler mSdlProxyListener;
	/**
	 * Null while no proxy exists; startProxy builds one only when null, and disposeProxy sets it
	 * back to null.
	 */
	private SdlProxyALM mProxy;
	/**
	 * Handler's no-argument constructor binds it to the looper of the thread creating the service,
	 * so start attempts and retries run there.
	 */
	private StartProxyHandler mStartProxyHandler = new StartProxyHandler(this);
	/**
	 * Written from the device callbacks and read by isSyncConnected, always under the
	 * FordSyncService.class lock.
	 */
	private boolean mSyncConnected;

	private final OnBluetoothStateChangedListener mOnBluetoothStateChangedListener = new BaseOnBluetoothStateChangedListener() {

		@Override
		public void onBluetoothOn() {
			tryStartSyncProxy();
		}

		@Override
		public void onBluetoothOff() {
			disposeProxy("Bluetooth turned off.");
		}
	};

	private final OnBluetoothDeviceConnectionListener mOnBluetoothDeviceConnectionListener = new BaseOnBluetoothDeviceConnectionListener() {

		@Override
		public boolean onFilter(BluetoothDeviceDO device) {
			// Decides which devices this listener reports, using the shared SYNC device filter.
			return DefaultFilters.syncDeviceFilter.doFilter(device);
		}

		@Override
		public void onDeviceConnected(BluetoothDeviceDO device) {
			synchronized (FordSyncService.class) {
				mSyncConnected = true;
			}
			LogUtils.logAndToast("SYNC connected :)");
		}

		@Override
		public void onDeviceDisconnected(BluetoothDeviceDO device) {
			synchronized (FordSyncService.class) {
				mSyncConnected = false;
			}
			LogUtils.logAndToast("SYNC disconnected :(");
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();

		BluetoothManager.addOnBluetoothStateChangedListener(mOnBluetoothStateChangedListener);
		BluetoothManager.addOnBluetoothDeviceConnectionListener(mOnBluetoothDeviceConnectionListener);

		LogUtils.log("Service created.");
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Fetched before the start attempt is queued, so the proxy is built with a non-null
		// listener.
		mSdlProxyListener = MessageHandlerFactory.getInstance().getFordSyncMessageHandler();
		
		tryStartSyncProxy();

		return super.onBind(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mSdlProxyListener = MessageHandlerFactory.getInstance().getFordSyncMessageHandler();
		
		LogUtils.log("Service started");

		super.onStartCommand(intent, flags, startId);

		return Service.START_STICKY;
	}

	@Override
	public void onDestroy() {
		CalendarEventManager.getInstance().cancelReminderTask();

		// A destroyed service neither starts a proxy again nor follows Bluetooth any longer.
		mStartProxyHandler.removeMessages(StartProxyHandler.COMMAND_TRY_START_PROXY);
		BluetoothManager.removeOnBluetoothStateChangedListener(mOnBluetoothStateChangedListener);
		BluetoothManager.removeOnBluetoothDeviceConnectionListener(mOnBluetoothDeviceConnectionListener);
		disposeProxy("Service destroyed.");

		LogUtils.log("Service destroyed.");
		super.onDestroy();
	}

	private void tryStartSyncProxy() {
		// Queues an attempt only when none is pending, including a delayed retry. Bluetooth
		// turning on during a 5 second wait therefore adds no second attempt, and at most one
		// attempt is ever queued.
		if (!mStartProxyHandler.hasMessages(StartProxyHandler.COMMAND_TRY_START_PROXY)) {
			mStartProxyHandler.sendEmptyMessage(StartProxyHandler.COMMAND_TRY_START_PROXY);
		}
	}

	private static class StartProxyHandler extends Handler {

		static final int COMMAND_TRY_START_PROXY = 0x1;
		FordSyncService mFordSyncService;

		StartProxyHandler(FordSyncService fordSyncService) {
			mFordSyncService = fordSyncService;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case COMMAND_TRY_START_PROXY: {
				// startProxy returns false only when the proxy constructor throws SdlException;
				// with Bluetooth off it returns true, and nothing is retried until onBluetoothOn.
				if (!mFordSyncService.startProxy()) {
					LogUtils.log("Retrying start SYNC proxy in 5 seconds...");
					sendEmptyMessageDelayed(COMMAND_TRY_START_PROXY, 5000L);
				}
			}
				break;
			default:
				LogUtils.log("Unknown message: " + msg.what);
				break;
			}
		}
	}

	/**
	 * Matches the device locale to a Language constant by name, for example en_US becomes EN_US.
	 * With no constant of that exact name it returns null, and null is passed to the proxy.
	 */
	private static Language getLanguage() {
		// Uses the system resources, so the device locale counts, not any per-app configuration.
		final java.util.Locale androidLocale = Resources.getSystem().getConfiguration().locale;
		final String androidLanguageName = androidLocale.toString().toUpperCase();

		LogUtils.log("Android language: " + androidLanguageName);

		Language result = null;
		for (Language l : Language.values()) {
			if (androidLanguageName.equals(l.name())) {
				result = l;
				break;
			}
		}

		LogUtils.log("SYNC language: " + result);

		return result;
	}

	private boolean startProxy() {
		LogUtils.log("startProxy()");

		try {
			if (mProxy == null) {
				if (BluetoothManager.isBluetoothEnabled()) {
					Language language = getLanguage();
					// The same language goes to both language arguments, and false is the
					// media-app flag.
					mProxy = new SdlProxyALM(mSdlProxyListener, FordSyncConstants.SYNC_APP_NAME, false, language, language, "YOUR_SDL_APP_ID");

					LogUtils.log("SYNC proxy started.");
				} else {
					LogUtils.log("Unable to start SYNC proxy. Bluetooth is disabled.");
				}
			}

			// True also when a proxy already exists or Bluetooth is off, since neither case needs
			// a retry.
			return true;
		} catch (SdlException e) {
			LogUtils.log(e);
		}

		return false;
	}

	public void disposeProxy(String reason) {
		// No-op when no proxy exists, so repeated calls from Bluetooth off and onDestroy do
		// nothing more.
		if (mProxy != null) {
			try {
				mProxy.dispose();
			} catch (SdlException e) {
				LogUtils.log(e);
			}
			// Cleared even if dispose threw, so the next start attempt builds a fresh proxy.
			mProxy = null;

			LogUtils.logAndToast("SYNC proxy disposed. Reason: " + reason);
		}
	}

	public void resetSyncProxy() {
		LogUtils.logAndToast("Resetting SYNC proxy...");
		if (mProxy != null) {
			try {
				// Resets the existing proxy object in place; the field keeps the same reference.
				mProxy.resetProxy();

				LogUtils.logAndToast("SYNC reset :))");
			} catch (SdlException e) {
				LogUtils.log(e);

				// Force proxy to start again
				mProxy = null;
				tryStartSyncProxy();
			}
		} else {
			// With no proxy, a reset is just a start attempt.
			tryStartSyncProxy();
		}
	}

	public boolean isSyncConnected() {
		synchronized (FordSyncService.class) {
			return mSyncConnected;
		}
	}

	public SdlProxyALM getSyncProxy() {
		// Null when no proxy is running.
		return mProxy;
	}

	// ///////////////////////////////////////////////////////
	//
	// GPS data
	//
	// ///////////////////////////////////////////////////////

	@Override
	public void getGPSData(GetGPSDataCallback getGPSDataCallback) {
		mSdlProxyListener.getGPSData(getGPSDataCallback);
	}

	// ///////////////////////////////////////////////////////
	//
	// Telemetry
	//
	// ///////////////////////////////////////////////////////

	@Override
	public void getTelemetry(final GetTelemetryCallback callback) {
		mSdlProxyListener.getTelemetry(callback);
	}

	@Override
	public void getTelemetryIndividual(final GetTelemetryCallback callback) {
		mSdlProxyListener.getTelemetryIndividual(callback);
	}

	@Override
	public void getTelemetryIndividualDID(GetTelemetryCallback callback) {
		mSdlProxyListener.getTelemetryIndividualDID(callback);
	}

	@Override
	public GPSDataBO getLastSavedGPSData() {
		return mSdlProxyListener.getLastSavedGPSData();
	}

	@Override
	public void addOnLockScreenNotificationListener(OnLockScreenNotificationListener listener) {
		// Fetched here if needed, so a listener can be added before onBind or onStartCommand has
		// run.
		if (mSdlProxyListener == null) {
			mSdlProxyListener = MessageHandlerFactory.getInstance().getFordSyncMessageHandler();
		}
		mSdlProxyListener.addOnLockScreenNotificationListener(listener);
	}

	@Override
	public void removeOnLockScreenNotificationListener(OnLockScreenNotificationListener listener) {
		if (mSdlProxyListener != null) {
			mSdlProxyListener.removeOnLockScreenNotificationListener(listener);
		}
	}

	@Override
	public void setFeatureEnabledOnSYNC(int feature, boolean enabled) {
		// Exceptions from the handler are logged and toasted, not passed to the caller; a null
		// handler makes the call do nothing.
		try {
			if (mSdlProxyListener != null) {
				mSdlProxyListener.setFeatureEnabledOnSYNC(feature, enabled);
			}
		} catch (Exception e) {
			LogUtils.log(e);
			LogUtils.logAndToast("FORD SDL UNAVAILABLE");
		}
	}

	@Override
	public void showSleepAlertOnSYNC() {
		try {
			if (mSdlProxyListener != null) {
				mSdlProxyListener.showSleepAlert();
			}
		} catch (Exception e) {
			LogUtils.log(e);
			LogUtils.logAndToast("FORD SDL UNAVAILABLE");
		}
	}

	@Override
	public int getNextCorrelationID() {
		return mSdlProxyListener.getNextCorrelationID();
	}

	@Override
	public void addOnTelemetryResponseDetailListener(OnTelemetryResponseDetailListener listener) {
		mSdlProxyListener.addOnTelemetryResponseDetailListener(listener);
	}

	@Override
	public void checkCarReviewNotifications() {
		mSdlProxyListener.checkCarReviewNotifications();
	}
}
