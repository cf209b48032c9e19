/*
 * Runs the app's main screen: a splash, a tutorial pager, about and simulator panels, a lock
 * screen and a view for installing the Gear app. onCreate and onResume each post a message to a
 * handler that re-polls every 500 ms until onApplicationServicesStarted sets mAllServicesStarted,
 * and only then run doCreate or doResume. onApplicationServicesStarted records the Gear status and
 * registers listeners with the service facades, BluetoothManager and LocationManager; onDestroy
 * removes them again. When a sync device disconnects and parking is enabled,
 * prepareToLaunchGearApp looks up and persists the parking location, checks the Gear status, and
 * launchGearApp opens the Gear app after a delay. The synchronized mPreparingToLaunchGearApp flag
 * keeps a second launch from starting while one is pending.
 */
package br.org.mivofen.app.gearsync.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import br.org.mivofen.app.gearsync.R;
import br.org.mivofen.app.gearsync.activity.adapter.TutorialPagerAdapter;
import br.org.mivofen.app.gearsync.activity.custom.view.BaseOnPageChangeListener;
import br.org.mivofen.app.gearsync.activity.custom.view.CustomViewPager;
import br.org.mivofen.app.gearsync.activity.custom.view.LockScreenProgress;
import br.org.mivofen.app.gearsync.activity.custom.view.PageIndicator;
import br.org.mivofen.app.gearsync.activity.util.ActivityUtils;
import br.org.mivofen.app.gearsync.activity.util.AnimationUtils;
import br.org.mivofen.app.gearsync.activity.util.BaseAnimationListener;
import br.org.mivofen.app.gearsync.constants.AndroidConstants;
import br.org.mivofen.app.gearsync.manager.bluetooth.BaseOnBluetoothDeviceConnectionListener;
import br.org.mivofen.app.gearsync.manager.bluetooth.BluetoothManager;
import br.org.mivofen.app.gearsync.manager.bluetooth.DefaultFilters;
import br.org.mivofen.app.gearsync.manager.bluetooth.dataobject.BluetoothDeviceDO;
import br.org.mivofen.app.gearsync.manager.location.GetParkingLocationCallback;
import br.org.mivofen.app.gearsync.manager.location.LocationManager;
import br.org.mivofen.app.gearsync.manager.location.OnConnectionListener;
import br.org.mivofen.app.gearsync.manager.location.WeatherManager;
import br.org.mivofen.app.gearsync.manager.permission.PermissionManager;
import br.org.mivofen.app.gearsync.manager.preference.FeatureStateChangeSource;
import br.org.mivofen.app.gearsync.manager.preference.OnFeatureStateChangedListener;
import br.org.mivofen.app.gearsync.manager.preference.SharedPreferencesManager;
import br.org.mivofen.app.gearsync.model.Feature;
import br.org.mivofen.app.gearsync.model.ParkingLocationBO;
import br.org.mivofen.app.gearsync.service.facade.impl.ServiceFacadeFactory;
import br.org.mivofen.app.gearsync.service.helper.ServiceHelper;
import br.org.mivofen.app.gearsync.service.system.CheckGearStatusCallback;
import br.org.mivofen.app.gearsync.service.system.OnLockScreenNotificationListener;
import br.org.mivofen.app.gearsync.util.LogUtils;

public class TutorialActivity extends BaseActivity {

	/**
	 * Set only by onApplicationServicesStarted. Both polling handlers wait on it, and onDestroy
	 * uses it to decide whether there are listeners to remove.
	 */
	private boolean mAllServicesStarted;
    /**
     * True until the first doResume has run. That first run skips the Gear status check, because
     * doCreate's delayed task already sets up the install view from mGearStatus.
     */
    private boolean mFirstResume = true;
    /**
     * Written from the checkGearStatus callback and read in doCreate's delayed task, both under
     * the activity's monitor. It stays null until the callback arrives, and then the install view
     * is not configured.
     */
    private CheckGearStatusCallback.Status mGearStatus;
	private DebugOptionViewHelper mDebugOptionViewHelper;

    /**
     * Receives lock screen notifications from the sync service facade. Both paths animate, and
     * onShow also notifies the Gear side through showLockScreen(true).
     */
    private final OnLockScreenNotificationListener mOnLockScreenNotificationListener =
    		new OnLockScreenNotificationListener() {

				@Override
				public void onShow() {
					showLockScreen(true);
				}

				@Override
				public void onHide() {
					hideLockScreen(true);
				}
    };

    /**
     * Read and written only through the synchronized getter and setter, because Bluetooth,
     * location and Gear status callbacks all touch it.
     */
    private boolean mPreparingToLaunchGearApp;

    private OnConnectionListener mOnConnectionListener;
    /**
     * Null until configureViewToInstallGearApp has run.
     */
    private BaseOnBluetoothDeviceConnectionListener mInstallGearAppBluetoothListener;

    /**
     * Reacts only to devices accepted by syncDeviceFilter. A connect resets parking on both sides.
     * A disconnect hides the lock screen, turns sleep alert off and may start the Gear app launch.
     */
    private BaseOnBluetoothDeviceConnectionListener mSyncDeviceConnectionListener =
            new BaseOnBluetoothDeviceConnectionListener() {

        @Override
        public boolean onFilter(BluetoothDeviceDO device) {
            return DefaultFilters.syncDeviceFilter.doFilter(device);
        }

        @Override
        public void onDeviceConnected(BluetoothDeviceDO device) {
            // The work is posted to the main looper, so it runs on the UI thread whatever thread
            // delivers the callback.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Clearing the flag lets the next disconnect start a fresh launch even while
                    // an earlier delayed launch is still waiting.
                    setPreparingToLaunchGearApp(false);

                    ServiceFacadeFactory
                            .getInstance()
                            .getAndroidServiceFacade()
                            .clearParkingLocation();

                    ServiceFacadeFactory
                            .getInstance()
                            .getGearServiceFacade()
                            .notifyParkingLocationReset();
                }
            });
        }

        @Override
        public void onDeviceDisconnected(BluetoothDeviceDO device) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Once the sync device is gone, the lock screen is slid out with animation.
                    hideLockScreen(true);

                    /* turn off sleep alert on both sides */
                    ServiceFacadeFactory
                            .getInstance()
                            .getAndroidServiceFacade()
                            .setFeatureEnabled(Feature.FEATURE_SLEEP_ALERT, false, FeatureStateChangeSource.SOURCE_ANDROID);

                    ServiceFacadeFactory
                            .getInstance()
                            .getGearServiceFacade()
                            .setFeatureEnabled(Feature.FEATURE_SLEEP_ALERT, false);

                    // The launch only goes ahead when parking is enabled. Sleep alert has already
                    // been turned off above, whatever the result here.
                    if (ServiceFacadeFactory.getInstance().getAndroidServiceFacade().isFeatureEnabled(Feature.FEATURE_PARKING)) {
                        prepareToLaunchGearApp();
                    } else {
                        LogUtils.logAndToast("Unable to launch Gear app. Feature is DISABLED.");
                    }
                }
            });
        }
    };

    /**
     * Listens to feature state changes
     */
    private final OnFeatureStateChangedListener mOnFeatureStateChangedListener =
            new OnFeatureStateChangedListener() {

        @Override
        public void onChanged(final int feature, final boolean enabled, final String source) {
            // Switching to the UI thread keeps the facade calls on the main thread whatever thread
            // the preference change arrives on.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (feature) {

                        // Disabling parking resets it on both sides. The other features need
                        // no action here, and any other number is only logged.
                        case Feature.FEATURE_PARKING: {
                            // Only disabling parking takes action here. Re-enabling it does
                            // nothing in this listener.
                            if (!enabled) {
                                /* reset parking location */
                                ServiceFacadeFactory
                                        .getInstance()
                                        .getAndroidServiceFacade()
                                        .clearParkingLocation();

                                ServiceFacadeFactory
                                        .getInstance()
                                        .getGearServiceFacade()
                                        .notifyParkingLocationReset();
                            }
                            break;
                        }

                        case Feature.FEATURE_SLEEP_ALERT:
                            break;

                        case Feature.FEATURE_SCHEDULE:
                            break;

                        case Feature.FEATURE_HOME:
                            break;

                        case Feature.FEATURE_KIDS_REMINDER:
                            break;

                        default:
                            LogUtils.log("Unknown feature: " + feature);
                            break;
                    }
                }
            });
        }
    };

    /**
     * Returns at once with a toast when a launch is already pending. Otherwise it sets the flag,
     * then chains three steps through callbacks: parking location lookup, then the Gear status
     * check, then launchGearApp. The flag is cleared when the status is unsuitable or the lookup
     * throws.
     */
    void prepareToLaunchGearApp() {
        if (isPreparingToLaunchGearApp()) {
            LogUtils.logAndToast("Already has a process to launch Gear app in progress.");
            return;
        }

        setPreparingToLaunchGearApp(true);
        LogUtils.log("Preparing to launch Gear app...");

        // The catch covers exceptions raised while the lookup is being started. It clears the flag
        // so that a later disconnect is not blocked by this attempt.
        try {
            LocationManager
                    .getInstance()
                    .getParkingLocation(new GetParkingLocationCallback() {
                        @Override
                        public void onResult(ParkingLocationBO parkingLocation) {
                            /* persist parking location in case it was updated */
                            ServiceFacadeFactory
                                    .getInstance()
                                    .getAndroidServiceFacade()
                                    .persistParkingLocation(parkingLocation);

                            LogUtils.logAndToast("Location: " + parkingLocation);

                            ServiceFacadeFactory
                                    .getInstance()
                                    .getGearServiceFacade()
                                    .checkGearStatus(new CheckGearStatusCallback() {
                                        @Override
                                        public void onResult(Status gearStatus) {
                                            // Only these two statuses lead to a launch. Any other
                                            // status, including GEAR_STATUS_APP_NOT_INSTALLED,
                                            // ends the attempt and clears the flag.
                                            if (gearStatus == Status.GEAR_STATUS_APP_INSTALLED
                                                    || gearStatus == Status.GEAR_STATUS_APP_CONNECTED) {
                                                launchGearApp();
                                            } else {
                                                setPreparingToLaunchGearApp(false);
                                                LogUtils.logAndToast("Unable to launch Gear app. Check if bluetooth is connected and gear application is installed.");
                                            }
                                        }
                                    });
                        }
                    });
        } catch (Exception e) {
            setPreparingToLaunchGearApp(false);
            LogUtils.log(e);
            LogUtils.logAndToast("Unable to launch Gear app. Parking location lookup failed.");
        }
    }

    /**
     * new Handler() binds to the calling thread's looper, so this must be called on a thread that
     * has one. The flag stays set during the wait.
     */
    private void launchGearApp() {
        LogUtils.logAndToast("Gear app will be launched in 5 secs.");

        Handler handler = new Handler();
        // The delay is given in milliseconds as SECONDS_UNTIL_LAUNCH_GEAR_APP times 1000. A value
        // of 5, for example, gives 5000 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The flag is cleared before the location is checked, so the attempt counts as
                // finished even when the app is not opened.
                setPreparingToLaunchGearApp(false);

                ParkingLocationBO parkingLocation = ServiceFacadeFactory
                        .getInstance()
                        .getAndroidServiceFacade()
                        .retrieveParkingLocation();

                // The location is read again after the 5 s wait. A reset during the wait, from a
                // device connecting or parking being disabled, therefore cancels the launch. The
                // app opens only when a stored location exists and its state is not saved.
                if (parkingLocation != null
                        && parkingLocation.getState() == ParkingLocationBO.TYPE_STATE_NOT_SAVED) {
                    ServiceFacadeFactory
                            .getInstance()
                            .getGearServiceFacade()
                            .openGearApplication();
                }
            }
        }, AndroidConstants.SECONDS_UNTIL_LAUNCH_GEAR_APP * 1000);
    }

    /**
     * Synchronized on the activity, the same monitor that guards mGearStatus.
     */
    public synchronized void setPreparingToLaunchGearApp(boolean preparingToLaunchGearApp) {
        mPreparingToLaunchGearApp = preparingToLaunchGearApp;
    }

    public synchronized boolean isPreparingToLaunchGearApp() {
        return mPreparingToLaunchGearApp;
    }

    /**
     * The handler is created while the activity is being constructed, so it runs on that thread's
     * looper. Each message either runs doCreate, once services have started, or re-sends itself
     * after 500 ms. One onCreate therefore leads to exactly one doCreate, however long the wait.
     */
    @SuppressLint("HandlerLeak")
	private Handler mCreateOnAllServicesStartedHandler = new Handler() {
		@Override
        public void handleMessage(Message msg) {
            runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mAllServicesStarted) {
						doCreate();
					} else {
						sendEmptyMessageDelayed(0, 500);
					}
				}
			});
        }
    };

	/**
	 * This works like the create poll but ends in doResume. Each onResume starts its own chain of
	 * messages.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mResumeOnAllServicesStartedHandler = new Handler() {
		@Override
        public void handleMessage(Message msg) {
            runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mAllServicesStarted) {
						doResume();
					} else {
						sendEmptyMessageDelayed(0, 500);
					}
				}
			});
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Reset here so that the first doResume of a recreated activity skips the status check
        // again.
        mFirstResume = true;
        
        setContentView(R.layout.activity_tutorial);
	    // doCreate is deferred through the polling handler until onApplicationServicesStarted has
	    // run.
	    mCreateOnAllServicesStartedHandler.sendEmptyMessage(0);
	}

	private void doCreate() {
		// On other manufacturers only the app_usage_not_allowed view is shown here, and doResume
		// follows up with a closing dialog.
		if(isSamsungDevice()) {

            // The activity is registered with ContextHelper because configureViewToInstallGearApp
            // and hideViewToInstallGearApp look up views through ContextHelper's current activity.
            ContextHelper.getInstance().setCurrentActivity(this);

            Handler handler = new Handler();
            // After SPLASH_DURATION the pager is built, the install view is shown if the status
            // already read GEAR_STATUS_APP_NOT_INSTALLED, and the splash slides out.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initDefaultView();

                    synchronized (TutorialActivity.this) {
                        if (mGearStatus == CheckGearStatusCallback.Status.GEAR_STATUS_APP_NOT_INSTALLED) {
                            configureViewToInstallGearApp();
                        }
                    }

                    hideSplashScreen();
                }
            }, AndroidConstants.SPLASH_DURATION);

        } else {
        	findViewById(R.id.app_usage_not_allowed).setVisibility(View.VISIBLE);
        }
	}

	@Override
	protected void onResume() {
		LogUtils.log("onResume");
		super.onResume();
	    // Deferred like onCreate, so doResume never runs before the service listeners exist.
	    mResumeOnAllServicesStartedHandler.sendEmptyMessage(0);
	}

	private void doResume() {
		if(isSamsungDevice()) {
			// The lock screen state is restored without animation, so this path does not call
			// notifySyncAppOpen.
			if (isSyncAppOpen()) {
				showLockScreen(false);
			} else {
				hideLockScreen(false);
			}

            // On later resumes the status is checked again, and any status other than
            // GEAR_STATUS_APP_NOT_INSTALLED hides the install view. This path never shows the view
            // again.
            if (!mFirstResume) {
                ServiceFacadeFactory
                        .getInstance()
                        .getGearServiceFacade()
                        .checkGearStatus(new CheckGearStatusCallback() {
                            @Override
                            public void onResult(final Status gearStatus) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (gearStatus != Status.GEAR_STATUS_APP_NOT_INSTALLED) {
                                            LogUtils.log("HideViewToInstallGearApp");
                                            hideViewToInstallGearApp();
                                        }
                                    }
                                });
                            }
                        });
            }

            mFirstResume = false;

		} else {
        	showAppUsageNotAllowedDialog(this);
        }
	}

	/**
	 * The dialog cannot be cancelled, so its positive button is the only way to leave it. That
	 * button finishes the activity and then kills the app's own process.
	 */
	private void showAppUsageNotAllowedDialog(Activity activity) {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        finish();
                        Process.killProcess(Process.myPid());

                        break;

                    default:
                        LogUtils.log("Unknown option: " + which);
                        break;
                }
		    }
		};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.no_samsung_device_title);
		builder.setCancelable(false);
		builder.setMessage(R.string.no_samsung_device)
				.setPositiveButton(activity.getString(R.string.activity_close_button), dialogClickListener)
				.show();
	}

	/**
	 * Shows the install view and wires its button to start the install activity. The view is found
	 * through ContextHelper's current activity, which doCreate set beforehand.
	 */
	private void configureViewToInstallGearApp() {
		final View view = ContextHelper.getInstance().getCurrentActivity().findViewById(R.id.install_gear_app_view);
		view.setVisibility(View.VISIBLE);

		View button = view.findViewById(R.id.button_install_gear_app);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityUtils.startInstallGearAppActivity();
			}
		});

        // The listener is kept so that onDestroy can remove it. When a Gear device disconnects it
        // slides the install view out.
        BluetoothManager
            .addOnBluetoothDeviceConnectionListener(mInstallGearAppBluetoothListener = new BaseOnBluetoothDeviceConnectionListener() {

                @Override
                public boolean onFilter(BluetoothDeviceDO device) {
                    return DefaultFilters.gearDeviceFilter.doFilter(device);
                }

                @Override
                public void onDeviceDisconnected(BluetoothDeviceDO device) {
                    AnimationUtils.slideOutToLeft(view, AndroidConstants.DEFAULT_SCREEN_SLIDE_OUT_DURATION);
                }
            });
	}

	/**
	 * Delegates to ServiceHelper. doResume uses it to decide whether the lock screen starts out
	 * visible.
	 */
	private static boolean isSyncAppOpen() {
		return ServiceHelper.isSyncAppOpen();
	}
	
	private void hideViewToInstallGearApp() {
		View view = ContextHelper.getInstance().getCurrentActivity().findViewById(R.id.install_gear_app_view);
		view.setVisibility(View.GONE);		
	}

	@Override
	protected void onDestroy() {
		LogUtils.log("onDestroy");
        // Neither poll may run on a destroyed activity, and the singletons let go of its
        // listeners, which were registered once the services had started.
        mCreateOnAllServicesStartedHandler.removeMessages(0);
        mResumeOnAllServicesStartedHandler.removeMessages(0);
        // These listeners are registered only in onApplicationServicesStarted, so they are removed
        // only when that method has run.
        if (mAllServicesStarted) {
            ServiceFacadeFactory.getInstance().getFordSyncServiceFacade()
                    .removeOnLockScreenNotificationListener(mOnLockScreenNotificationListener);
            ServiceFacadeFactory.getInstance().getAndroidServiceFacade()
                    .removeOnFeatureStateChangedListener(mOnFeatureStateChangedListener);
            BluetoothManager.removeOnBluetoothDeviceConnectionListener(mSyncDeviceConnectionListener);
            BluetoothManager.removeOnBluetoothDeviceConnectionListener(mInstallGearAppBluetoothListener);
            LocationManager.getInstance().removeOnConnectionListener(mOnConnectionListener);
        }
        // The location disconnect and the lock screen hide run whether or not services ever
        // started.
        LocationManager.getInstance().disconnect();
		hideLockScreen(false);
		super.onDestroy();
	}

	@Override
	protected void onApplicationServicesStarted() {
		// Set first, so the polling handlers proceed on their next 500 ms tick.
		mAllServicesStarted = true;

        // The status arrives asynchronously. It is only stored here and is read later by
        // doCreate's delayed task.
        ServiceFacadeFactory
            .getInstance()
            .getGearServiceFacade()
            .checkGearStatus(new CheckGearStatusCallback() {
                @Override
                public void onResult(Status gearStatus) {
                    synchronized (TutorialActivity.this) {
                        mGearStatus = gearStatus;
                    }
                }
            });

        LocationManager
                .getInstance()
                .addOnConnectionListener(mOnConnectionListener = new OnConnectionListener() {
                    @Override
                    public void onConnected() {
                        WeatherManager.getInstance().getWeather();
                    }
                });
        LocationManager
                .getInstance()
                .connect();

		ServiceFacadeFactory
            .getInstance()
            .getFordSyncServiceFacade()
            .addOnLockScreenNotificationListener(mOnLockScreenNotificationListener);

        ServiceFacadeFactory
                .getInstance()
                .getAndroidServiceFacade()
                .addOnFeatureStateChangedListener(mOnFeatureStateChangedListener);

        BluetoothManager.addOnBluetoothDeviceConnectionListener(mSyncDeviceConnectionListener);

        /* reset parking location in case parking is disabled */
        if (!ServiceFacadeFactory.getInstance().getAndroidServiceFacade().isFeatureEnabled(Feature.FEATURE_PARKING)) {
            ServiceFacadeFactory.getInstance().getAndroidServiceFacade().clearParkingLocation();
        }
	}

    private void hideSplashScreen() {
        // After the splash has finished sliding out, the permission check is posted to run on a
        // later pass of the looper.
        AnimationUtils.slideOutToLeft(findViewById(R.id.splash_view), new BaseAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        PermissionManager.getInstance().checkAllPermissions(TutorialActivity.this);
                    }
                });
            }
        }, AndroidConstants.SPLASH_SLIDE_OUT_DURATION);
    }

	/**
	 * Each opening scrolls the panel back to the top. The version's content description replaces
	 * dots with spaces, so "1.2" would become "1 2" for accessibility services.
	 */
	public void showAboutScreen() {
		View aboutScreen = findViewById(R.id.about_screen);

        View scrollView = aboutScreen.findViewById(R.id.about_scroll_view);
        scrollView.scrollTo(0, 0);

		TextView textViewVersion = (TextView) aboutScreen.findViewById(R.id.about_version_text);
		textViewVersion.setText(String.format(getString(R.string.about_version_text), "2.0.0"));
		aboutScreen.findViewById(R.id.about_version_text).setContentDescription(
				getString(R.string.about_version_text, "2.0.0".replace(".", " ")));

		AnimationUtils.slideInFromRight(aboutScreen, AndroidConstants.DEFAULT_SCREEN_SLIDE_IN_DURATION);
	}

	public void hideAboutScreen() {
		AnimationUtils.slideOutToRight(findViewById(R.id.about_screen), AndroidConstants.DEFAULT_SCREEN_SLIDE_OUT_DURATION);
	}	

	public void showSimulatorScreen() {
		AnimationUtils.slideInFromRight(findViewById(R.id.emulator_screen), AndroidConstants.DEFAULT_SCREEN_SLIDE_IN_DURATION);
	}

	public void hideSimulatorScreen() {
		AnimationUtils.slideOutToRight(findViewById(R.id.emulator_screen), AndroidConstants.DEFAULT_SCREEN_SLIDE_OUT_DURATION);
	}

	/**
	 * Calling equalsIgnoreCase on the literal returns false when MANUFACTURER is null instead of
	 * throwing.
	 */
	private boolean isSamsungDevice() {		
		return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
	}

	/**
	 * During first use this only marks the alert as shown, with no dialog. On a later call the
	 * dialog appears only if the mark is missing. The mark is set before the dialog opens, so the
	 * dialog shows at most once.
	 */
	private void alertRebootS3Device() {
		if (SharedPreferencesManager.getInstance().isFirstUse()) {
            SharedPreferencesManager.getInstance().setWasS3DeviceRebootAlerted(true);

		} else if (!SharedPreferencesManager.getInstance().isFirstUse()
				&& !SharedPreferencesManager.getInstance().wasS3DeviceRebootAlerted()) {
            SharedPreferencesManager.getInstance().setWasS3DeviceRebootAlerted(true);

            LayoutInflater inflater = getLayoutInflater();
			View view = inflater.inflate(R.layout.dialog_reboot_s3_device, null);	

			// A full-screen theme with a transparent window background lets the inflated layout
			// provide all of the dialog's look. Touching outside the dialog does not close it.
			final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			dialog.setCanceledOnTouchOutside(false);

			if (dialog.getWindow() != null) {
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			}

			dialog.setContentView(view);
			dialog.show();

			View buttonOk = view.findViewById(R.id.dialog_s3_reboot_button_ok);
			buttonOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}	
	}

	/**
	 * On first use the pager starts at page 0 with paging and the indicator enabled. On later uses
	 * it jumps to the last page, with paging off and the indicator hidden; with 4 pages, for
	 * example, it opens at item 3.
	 */
	private void initDefaultView() {
		boolean isFirstUse = SharedPreferencesManager.getInstance().isFirstUse();

		final CustomViewPager viewPager = (CustomViewPager) findViewById(R.id.viewpager);
		final TutorialPagerAdapter tutorialPagerAdapter = new TutorialPagerAdapter();
		viewPager.setAdapter(tutorialPagerAdapter);
		viewPager.setCurrentItem(isFirstUse ? 0 : viewPager.getAdapter().getCount() - 1);

		final PageIndicator indicator = (PageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(viewPager);
		indicator.setVisibility(isFirstUse ? View.VISIBLE : View.INVISIBLE);

		viewPager.setPagingEnabled(isFirstUse);

		viewPager.addOnPageChangeListener(new BaseOnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// With N pages: past halfway from page N-2 the indicator hides; settling on page
				// N-1 ends first use and locks paging; any other position shows the indicator.
				// With N = 4, position 2 at offset 0.6 hides it, and position 3 at offset 0 locks
				// the pager.
				if (position == viewPager.getAdapter().getCount() - 2 && positionOffset > .5) {
					indicator.setVisibility(View.INVISIBLE);

				} else if (position == viewPager.getAdapter().getCount() - 1 && positionOffset == 0) {
					alertRebootS3Device();

					SharedPreferencesManager.getInstance().setFirstUse(false);

					viewPager.setPagingEnabled(false);
					indicator.setVisibility(View.INVISIBLE);

				} else {
					indicator.setVisibility(View.VISIBLE);

					// Settling on page 0 turns paging back on.
					if (position == 0 && positionOffset == 0) {
						viewPager.setPagingEnabled(true);
					}
				}
			}
		});

		findViewById(R.id.about_close_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideAboutScreen();
			}
		});

		// The helper is created only here, so showTelemetrySimulationView must not be called
		// before initDefaultView has run.
		mDebugOptionViewHelper = new DebugOptionViewHelper(this);
		mDebugOptionViewHelper.initEmulatorPanel();
	}

	@Override
	public void onBackPressed() {
		// Back is handled in order of priority. The lock screen swallows it, then an open about
		// panel or simulator panel is closed, and only then does the default behaviour run.
		View viewLockScreen = findViewById(R.id.lock_screen_view);
		
		if (viewLockScreen != null && viewLockScreen.getVisibility() == View.VISIBLE) {
			// back is ignored while the lock screen is shown
		} else {			
			View viewAboutScreen = findViewById(R.id.about_screen);

			if (viewAboutScreen != null && viewAboutScreen.getVisibility() == View.VISIBLE) {
				hideAboutScreen();
			} else {
				View viewSimulatorScreen = findViewById(R.id.emulator_screen);

				if (viewSimulatorScreen != null && viewSimulatorScreen.getVisibility() == View.VISIBLE) {
					hideSimulatorScreen();
				} else {
					super.onBackPressed();
				}
			}
		}
	}

	/**
	 * Runs on the UI thread, because the lock screen listener calls it from facade callbacks. The
	 * progress animation restarts on every show. Only the animated path notifies the Gear side, so
	 * restoring the lock screen on resume does not notify it again.
	 */
	private void showLockScreen(final boolean animated) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View lockScreenView = findViewById(R.id.lock_screen_view);

				if (lockScreenView != null) {
					if (animated) {
						AnimationUtils.slideInFromLeft(lockScreenView, AndroidConstants.LOCK_SCREEN_SLIDE_IN_DURATION);
					} else {
						lockScreenView.setVisibility(View.VISIBLE);
					}

					LockScreenProgress lockScreenProgress =
							(LockScreenProgress) lockScreenView.findViewById(R.id.lock_screen_progress);
                    lockScreenProgress.startProgressAnimation();
				}

                if (animated) {
                    ServiceFacadeFactory
                            .getInstance()
                            .getGearServiceFacade()
                            .notifySyncAppOpen();
                }
			}
		});
	}

	/**
	 * A null view, such as before the layout is set, is skipped. The animated path slides the view
	 * out; the other path hides it at once.
	 */
	private void hideLockScreen(final boolean withAnimation) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View lockScreenView = findViewById(R.id.lock_screen_view);

				if (lockScreenView != null) {
					if (withAnimation) {
						AnimationUtils.slideOutToLeft(lockScreenView, AndroidConstants.LOCK_SCREEN_SLIDE_OUT_DURATION);
					} else {						
						lockScreenView.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	/**
	 * This needs mDebugOptionViewHelper, so it only works once initDefaultView has run.
	 */
	public void showTelemetrySimulationView(DebugOptionViewHelper.OnTelemetrySimulationViewStateListener listener) {
		mDebugOptionViewHelper.showTelemetrySimulationView(listener);
	}
}
