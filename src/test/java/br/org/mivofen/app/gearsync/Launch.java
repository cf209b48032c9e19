/*
 * Starts the app the way the system would, through the launcher intent from the manifest, under
 * Robolectric with native graphics. It resolves the activity class by name from that intent's
 * component, so it follows whatever activity the manifest declares. It sets up the phone through
 * AppHost, starts WeatherServer, runs 5000 past startup, saves a PNG of the window and prints each
 * visible non-empty text.
 */
package br.org.mivofen.app.gearsync;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import standin.weather.WeatherServer;

/**
 * Starts the app as a phone would: `mvn -q test -Dtest=Launch`. Opens the launcher activity from
 * the manifest on a Samsung phone, runs past the splash, saves target/launch.png and prints the
 * texts on screen. The weather service stand-in answers on this machine.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        AppHost.phone();
        WeatherServer.start();
        // getLaunchIntentForPackage returns the intent of the MAIN/LAUNCHER activity, or null if
        // none is declared, in which case the next line throws.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> activityClass =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, post-create, resume and visible before
        // the run below.
        Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        AppHost.run(5000);

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and ARGB_8888 keeps alpha. For PNG,
        // which is lossless, the quality argument 100 has no effect.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // A relative path, resolved against the process working directory.
        try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen of " + activityClass.getSimpleName() + " (target/launch.png):");
        printTexts(screen);
    }

    /**
     * Prints texts depth-first in child order. A view that is not VISIBLE or has no on-screen
     * rectangle ends the walk for its whole subtree, so texts inside hidden containers are never
     * printed.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
