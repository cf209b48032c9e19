/*
 * Starts the tutorial activity on the phone set up by AppHost and checks that, once three seconds
 * of main-looper time have run, both application services report started, the pager has an adapter
 * and the splash view is gone.
 */
package br.org.mivofen.app.gearsync;

import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import br.org.mivofen.app.gearsync.activity.TutorialActivity;
import br.org.mivofen.app.gearsync.service.system.ApplicationService;
import br.org.mivofen.app.gearsync.service.system.GearLaunchService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationStartsItsServicesAndTheTutorialLeavesTheSplash() {
        AppHost.phone();
        // The splash must still be visible right after setup, before the main looper is run.
        TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.splash_view).getVisibility());

        // Work posted on the main looper, such as the app's service starts, runs only while
        // AppHost.run idles it.
        AppHost.run(3000);

        assertTrue(ApplicationService.getInstance().isStarted());
        assertTrue(GearLaunchService.getInstance().isStarted());
        assertNotNull(((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter());
        assertEquals(View.GONE, activity.findViewById(R.id.splash_view).getVisibility());
    }
}
