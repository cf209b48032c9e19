/*
 * Runs app-wide startup and shutdown. On creation it binds ApplicationService, and only once that
 * binding connects does it bind GearLaunchService; it then starts both services and polls every
 * 500 ms until both report started, at which point status listeners are told. Listeners for
 * service status, locale change and termination are kept in lists without duplicates. A nested
 * lifecycle counter ends the process when the last live activity is destroyed and is not being
 * recreated for a configuration change.
 */
package br.org.mivofen.app.gearsync;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Process;
import android.support.multidex.MultiDexApplication;

import br.org.mivofen.app.gearsync.manager.bluetooth.BluetoothManager;
import br.org.mivofen.app.gearsync.manager.font.FontManager;
import br.org.mivofen.app.gearsync.service.system.ApplicationService;
import br.org.mivofen.app.gearsync.service.system.GearLaunchService;
import br.org.mivofen.app.gearsync.service.system.OnApplicationServiceStatusListener;
import br.org.mivofen.app.gearsync.service.system.OnTerminateApplicationListener;
import br.org.mivofen.app.gearsync.util.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Application object that binds ApplicationService, then GearLaunchService, starts both, and tells
 * status listeners once both report started. It kills its own process when the last activity is
 * destroyed other than for a configuration change.
 */
public final class FordApplication extends MultiDexApplication implements IFordApplication {

    /**
     * Set in onCreate and cleared on termination. Reads and writes both lock on the
     * IFordApplication class, so getInstance returns null before creation and after terminate.
     */
    private static volatile IFordApplication mInstance;
    /**
     * Each list is wrapped so that single add and remove calls are synchronized.
     */
    private final List<OnTerminateApplicationListener> mOnTerminateApplicationListeners = Collections.synchronizedList(new ArrayList<OnTerminateApplicationListener>());
    private final List<OnApplicationServiceStatusListener> mOnApplicationServiceStatusListeners = Collections.synchronizedList(new ArrayList<OnApplicationServiceStatusListener>());
    private final List<OnLocaleChangeListener> mOnLocaleChangeListeners = Collections.synchronizedList(new ArrayList<OnLocaleChangeListener>());
    /**
     * Assigned in onCreate, and isRunning reads it, so isRunning depends on onCreate having run
     * first.
     */
    private FordLifecycleHandler mLifecycleHandler;

    /**
     * This is the first link of the binding chain. GearLaunchService is bound only from inside
     * this callback, so it is never bound before ApplicationService connects.
     */
    private final ServiceConnection mProviderConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            bindService(new Intent(FordApplication.this.getApplicationContext(), GearLaunchService.class),
                    mConsumerConnection, Context.BIND_AUTO_CREATE);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * This is the second link. When GearLaunchService connects, both bindings exist and
     * onServicesBound starts the services.
     */
    private final ServiceConnection mConsumerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            onServicesBound();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    // Polls until both services report started, then notifies listeners
    private Handler mAllServicesStartedHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each message checks both started flags, and if either is false the check posts
            // itself again after 500 ms. For example, if startup takes 1.2 s, checks run at 0,
            // 500, 1000 and 1500 ms, and listeners are told on the fourth.
            if (ApplicationService.getInstance().isStarted() && GearLaunchService.getInstance().isStarted()) {
                notifyServicesStarted();
            } else {
                sendEmptyMessageDelayed(0, 500L);
            }
        }
    };

    private void onServicesBound() {
        // The first check is queued before the services are started, so it usually finds them not
        // started and simply begins the 500 ms polling.
        mAllServicesStartedHandler.sendEmptyMessage(0);

        LogUtils.log("Starting Gear provider and Ford SYNC services.");

        Intent serviceIntent = new Intent(getApplicationContext(),
                ApplicationService.class);
        getApplicationContext().startService(serviceIntent);

        LogUtils.log("Starting launcher service.");

        serviceIntent = new Intent(getApplicationContext(),
                GearLaunchService.class);
        getApplicationContext().startService(serviceIntent);
    }

    private void notifyServicesStarted() {
        for (OnApplicationServiceStatusListener listener : mOnApplicationServiceStatusListeners) {
            listener.onStarted();
        }
    }

    @Override
    public void addOnApplicationServiceStatusListener(OnApplicationServiceStatusListener listener) {
        // Removing first keeps a listener from being registered twice and moves it to the end of
        // the notification order.
        mOnApplicationServiceStatusListeners.remove(listener);
        mOnApplicationServiceStatusListeners.add(listener);

        // The null checks come first because either service singleton may not exist yet. If both
        // services exist and are started, the new listener is told at once; otherwise
        // startServices requests the ApplicationService binding again.
        if (ApplicationService.getInstance() != null
                && GearLaunchService.getInstance() != null
                && ApplicationService.getInstance().isStarted()
                && GearLaunchService.getInstance().isStarted()) {
            listener.onStarted();
        } else {
            startServices();
        }
    }

    @Override
    public void removeOnApplicationServiceStatusListener(OnApplicationServiceStatusListener listener) {
        mOnApplicationServiceStatusListeners.remove(listener);
    }

    @Override
    public void addOnLocaleChangeListener(OnLocaleChangeListener listener) {
        mOnLocaleChangeListeners.remove(listener);
        mOnLocaleChangeListeners.add(listener);
    }

    @Override
    public void notifyLocaleChanged() {
        for (OnLocaleChangeListener listener : mOnLocaleChangeListeners) {
            listener.onChanged();
        }
    }

    public static IFordApplication getInstance() {
        synchronized (IFordApplication.class) {
            return mInstance;
        }
    }

    private static void setInstance(IFordApplication instance) {
        synchronized (IFordApplication.class) {
            mInstance = instance;
        }
    }

    private void startServices() {
        try {
            // Binding failures are logged and swallowed, so the caller sees no error and the start
            // chain does not go on.
            bindService(new Intent(getApplicationContext(), ApplicationService.class),
                    mProviderConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception ex) {
            LogUtils.log(ex);
        }
    }

    @Override
    public void addOnTerminateApplicationListener(OnTerminateApplicationListener listener) {
        mOnTerminateApplicationListeners.remove(listener);
        mOnTerminateApplicationListeners.add(listener);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance is published before fonts, lifecycle callbacks and the Bluetooth receiver
        // are set up, and services are bound last.
        setInstance(this);
        FontManager.init(getApplicationContext().getAssets());
        registerActivityLifecycleCallbacks(mLifecycleHandler = new FordLifecycleHandler());
        BluetoothManager.registerBluetoothReceiver();
        startServices();
        LogUtils.log("Ford application created.");
    }

    private void notifyOnTerminateApplication() {
        for (OnTerminateApplicationListener listener : mOnTerminateApplicationListeners) {
            listener.onTerminate();
        }
    }

    private void onTerminateApp() {
        // Listeners run before the static instance is cleared, so during onTerminate they can
        // still reach it through getInstance.
        notifyOnTerminateApplication();
        setInstance(null);
    }

    @Override
    public boolean isRunning() {
        return mLifecycleHandler.isAppRunning();
    }

    @Override
    public void terminate() {
        LogUtils.log("Terminating app...");
        onTerminateApp();
        LogUtils.log("Ford application terminated.");
        // Killing its own process ends the app's activities and services together, and nothing
        // after this call runs.
        Process.killProcess(Process.myPid());
    }

    /**
     * Counts activity lifecycle events. When the number of live activities drops back to zero, the
     * whole application terminates, unless the last one is only being recreated for a configuration
     * change such as a rotation.
     */
    class FordLifecycleHandler implements ActivityLifecycleCallbacks {

        /**
         * created goes up on each creation and down on each destruction, so it counts live
         * activities. resumed and stopped only ever increase.
         */
        private int created;
        private int resumed;
        private int stopped;

        @Override
        public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            logActivityState(activity, "created");
            created++;
        }

        @Override
        public synchronized void onActivityDestroyed(Activity activity) {
            logActivityState(activity, "destroyed");
            created--;
            // A rotation destroys the last activity with isChangingConfigurations true, so created
            // briefly reaches 0 without terminating, and the new instance raises it back to 1.
            if (created == 0 && !activity.isChangingConfigurations()) {
                terminate();
            }
        }

        @Override
        public synchronized void onActivityResumed(Activity activity) {
            logActivityState(activity, "resumed");
            resumed++;
        }

        @Override
        public synchronized void onActivityPaused(Activity activity) {
            logActivityState(activity, "paused");
        }

        @Override
        public synchronized void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public synchronized void onActivityStarted(Activity activity) {
            logActivityState(activity, "started");
        }

        @Override
        public synchronized void onActivityStopped(Activity activity) {
            logActivityState(activity, "stopped");
            stopped++;
            // This compares lifetime totals. For example, 3 resumes and 3 stops log true, while 3
            // resumes and 2 stops log false.
            LogUtils.log("Application is being backgrounded: " + (resumed == stopped));
        }

        public synchronized boolean isAppRunning() {
            // True while at least one activity exists.
            return created > 0;
        }

        private void logActivityState(Activity activity, String state) {
            LogUtils.log("Activity " + state + ": " + activity.getComponentName().getClassName());
        }
    }
}
