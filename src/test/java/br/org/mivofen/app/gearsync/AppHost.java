package br.org.mivofen.app.gearsync;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.CalendarContract;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowContextImpl;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import standin.calendar.CalendarProvider;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of running the app under Robolectric, shared by the launcher and the tests: a
 * Samsung phone with the calendar provider stand-in, and the system's part of the app's own
 * services, which Robolectric only records. The launcher and the tests that need the weather
 * service start standin.weather.WeatherServer themselves.
 */
public final class AppHost {

    private AppHost() {
    }

    /** A Samsung phone with the calendar provider in place. */
    public static void phone() {
        ShadowBuild.setManufacturer("samsung");
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
    }

    /** Runs the main looper for the given time, as the phone would. */
    public static void run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * As on a phone, a drawable id that names no resource decodes to null; Robolectric's legacy
     * graphics shadow throws instead. The app decodes each watch notification's unset (-1)
     * background. Test classes that reach a watch notification declare it in @Config(shadows).
     */
    @Implements(BitmapFactory.class)
    public static class PhoneBitmaps extends ShadowBitmapFactory {
        @Implementation
        protected static Bitmap decodeResource(Resources res, int id, BitmapFactory.Options options) {
            try {
                return ShadowBitmapFactory.decodeResource(res, id, options);
            } catch (Resources.NotFoundException e) {
                return null;
            }
        }
    }

    /**
     * The system's part of the app's services, registered for every run in robolectric.properties:
     * a bind or start of one of the app's services creates it once, a bind hands its onBind binder
     * to the connection and a start calls onStartCommand, each posted on the main looper as Android
     * does.
     */
    @Implements(className = "android.app.ContextImpl")
    public static class ServiceHost extends ShadowContextImpl {

        // Like the app's own singletons, a created service lives as long as the JVM: later tests
        // of a class find it running, as a later start of the app finds a running process.
        private static final Map<String, Service> sRunning = new HashMap<>();
        private static int sStartId;

        private static boolean isAppService(Intent intent) {
            return intent.getComponent() != null && RuntimeEnvironment.getApplication().getPackageName()
                    .equals(intent.getComponent().getPackageName());
        }

        private static Service running(Intent intent) {
            String name = intent.getComponent().getClassName();
            Service service = sRunning.get(name);
            if (service == null) {
                ServiceController<? extends Service> controller;
                try {
                    controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                // Recorded before onCreate, which runs the main looper: a bind or start posted
                // meanwhile finds this service instead of creating a second one.
                service = controller.get();
                sRunning.put(name, service);
                controller.create();
            }
            return service;
        }

        @Implementation
        @Override
        protected boolean bindService(final Intent intent, final ServiceConnection connection, int flags) {
            if (!isAppService(intent)) {
                return super.bindService(intent, connection, flags);
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    IBinder binder = running(intent).onBind(intent);
                    connection.onServiceConnected(intent.getComponent(), binder);
                }
            });
            return true;
        }

        @Implementation
        @Override
        protected ComponentName startService(final Intent intent) {
            if (!isAppService(intent)) {
                return super.startService(intent);
            }
            final int startId = ++sStartId;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    running(intent).onStartCommand(intent, 0, startId);
                }
            });
            return intent.getComponent();
        }
    }
}
