/*
 * Drives the tutorial activity under Robolectric on a phone prepared before each test by
 * AppHost.phone. The tests cover the first-use path with its splash and permission request, the
 * colour blend between pages, and the switch to and from the setup page. They also cover later
 * starts with the one-time reboot dialog, the about and simulator overlays closed by the back key,
 * and the install view shown when the watch has no Gear app. Time moves only through AppHost.run,
 * main-looper steps and settle, and swipeAccepted probes whether the custom pager takes touches.
 */
package br.org.mivofen.app.gearsync;

import android.Manifest;
import android.animation.ArgbEvaluator;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import br.org.mivofen.app.gearsync.activity.TutorialActivity;
import br.org.mivofen.app.gearsync.activity.custom.view.CustomViewPager;
import br.org.mivofen.app.gearsync.manager.preference.SharedPreferencesManager;
import br.org.mivofen.app.gearsync.service.system.Watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: the phone screen on first use and on later starts. */
@RunWith(RobolectricTestRunner.class)
public class TutorialScreenTest {

    @Before
    public void setUp() {
        AppHost.phone();
    }

    @Test
    public void firstUseShowsTheTutorialAndAsksForPermissionsOnceTheSplashHasSlidOut() {
        // Sets the first-use flag in the preferences singleton before the activity is built, so
        // creation takes the first-use path.
        SharedPreferencesManager.getInstance().setFirstUse(true);
        TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        View splash = activity.findViewById(R.id.splash_view);
        // Steps the main looper one task at a time while the splash is visible, checking before
        // every step that no permission was requested yet. The 100000 cap ends the loop if the
        // splash never leaves. The check after the loop shows that the request is not made in the
        // same task that hides the splash.
        for (int i = 0; i < 100000 && splash.getVisibility() == View.VISIBLE; i++) {
            assertNull("no permission request over the splash", shadowOf(activity).getLastRequestedPermission());
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertNull("asked right after the slide, not with it", shadowOf(activity).getLastRequestedPermission());

        // A second of queued time lets the request that follows the slide run.
        AppHost.run(1000);

        assertEquals(View.GONE, splash.getVisibility());
        CustomViewPager pager = (CustomViewPager) activity.findViewById(R.id.viewpager);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.indicator).getVisibility());
        // A down event consumed by the pager means swiping is enabled on the tutorial pages.
        assertTrue("paging on", swipeAccepted(pager));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        // containsAll makes this a superset check: the request must include both location and both
        // calendar permissions, but it may carry others.
        assertTrue(Arrays.asList(request.requestedPermissions).containsAll(Arrays.asList(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)));
    }

    @Test
    public void pagesBlendTheirColoursAndTheLastPageEndsTheTutorial() {
        TutorialActivity activity = ScreenRig.start(true).get();
        CustomViewPager pager = (CustomViewPager) activity.findViewById(R.id.viewpager);
        View indicator = activity.findViewById(R.id.indicator);

        pager.beginFakeDrag();
        pager.fakeDragBy(-pager.getWidth() / 2f);
        // The expected colour is the ArgbEvaluator mix at fraction 0.5. A drag of half the pager
        // width must therefore give a background blended with that same linear ARGB interpolation
        // at offset 0.5.
        int halfway = (Integer) new ArgbEvaluator().evaluate(0.5f,
                activity.getResources().getColor(R.color.tutorial2_background),
                activity.getResources().getColor(R.color.tutorial3_background));
        assertEquals(halfway, ((ColorDrawable) pager.getBackground()).getColor());
        pager.endFakeDrag();

        // Jumping to page 2 without animation and then dragging 0.7 of a width crosses the
        // half-way mark toward page 3. The indicator must already be hidden before the drag ends.
        pager.setCurrentItem(2, false);
        pager.beginFakeDrag();
        pager.fakeDragBy(-pager.getWidth() * 0.7f);
        assertEquals("indicator hides past half way to the setup page", View.INVISIBLE, indicator.getVisibility());
        pager.endFakeDrag();
        // After endFakeDrag the pager snaps to page 3 by scrolling, and that scroll moves only as
        // settle calls computeScroll.
        settle(pager);

        assertEquals(3, pager.getCurrentItem());
        assertEquals(activity.getResources().getColor(R.color.tutorial5_background),
                ((ColorDrawable) pager.getBackground()).getColor());
        // Reaching page 3 clears first use and sets the reboot-alerted flag without showing the
        // dialog, so later starts will not show it either.
        assertFalse(SharedPreferencesManager.getInstance().isFirstUse());
        assertFalse("paging off", swipeAccepted(pager));
        assertEquals(View.INVISIBLE, indicator.getVisibility());
        assertNull("no S3 reboot dialog on the first run", ShadowDialog.getLatestDialog());
        assertTrue("nor on later starts", SharedPreferencesManager.getInstance().wasS3DeviceRebootAlerted());

        // The setup page's tutorial button returns to page 0, which turns paging and the indicator
        // back on.
        ScreenRig.click(pager, R.id.setup_tutorial_button);
        settle(pager);

        assertEquals(0, pager.getCurrentItem());
        assertTrue("paging back on", swipeAccepted(pager));
        assertEquals(View.VISIBLE, indicator.getVisibility());
    }

    @Test
    public void laterStartOpensOnTheSetupPageWithTheS3RebootDialogOnlyOnce() {
        TutorialActivity activity = ScreenRig.start(false).get();
        CustomViewPager pager = (CustomViewPager) activity.findViewById(R.id.viewpager);

        assertEquals(3, pager.getCurrentItem());
        assertNotNull(pager.findViewById(R.id.setup_picture));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.indicator).getVisibility());
        assertFalse("paging off", swipeAccepted(pager));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(SharedPreferencesManager.getInstance().wasS3DeviceRebootAlerted());

        ScreenRig.click(dialog.getWindow().getDecorView(), R.id.dialog_s3_reboot_button_ok);
        assertFalse(dialog.isShowing());

        // Leaving the setup page and entering it again must not bring the dialog back: after 500
        // ms only the one dialog has been shown.
        pager.setCurrentItem(2, false);
        pager.setCurrentItem(3, false);
        AppHost.run(500);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void setupPageOpensTheAboutScreenAndBackClosesAboutThenSimulatorThenTheScreen() {
        TutorialActivity activity = ScreenRig.start(false).get();
        View setupPage = activity.findViewById(R.id.viewpager);
        View about = activity.findViewById(R.id.about_screen);
        View simulator = activity.findViewById(R.id.emulator_screen);

        ScreenRig.click(setupPage, R.id.setup_about_button);
        AppHost.run(500);
        assertEquals(View.VISIBLE, about.getVisibility());
        assertTrue(((TextView) about.findViewById(R.id.about_version_text)).getText().toString().contains("2.0.0"));
        ScreenRig.click(about, R.id.about_close_button);
        AppHost.run(500);
        assertEquals(View.GONE, about.getVisibility());

        // The about screen is opened over the simulator. The three back presses then close about
        // first, then the simulator, and only the third finishes the activity.
        activity.showSimulatorScreen();
        ScreenRig.click(setupPage, R.id.setup_about_button);
        AppHost.run(500);

        activity.onBackPressed();
        AppHost.run(500);
        assertEquals(View.GONE, about.getVisibility());
        assertEquals(View.VISIBLE, simulator.getVisibility());
        activity.onBackPressed();
        AppHost.run(500);
        assertEquals(View.GONE, simulator.getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void gearAppMissingOnTheWatchShowsTheInstallViewThatOpensTheStore() {
        ScreenRig.bluetoothOn();
        AppHost.run(1000);
        // Services already up: creating the screen starts the Gear lookup at once. The watch is
        // in reach but has no Gear app (1794), answered before the stand-in's "no watch" (1793).
        ActivityController<TutorialActivity> controller = Robolectric.buildActivity(TutorialActivity.class).create();
        // The answer is given between create and start, so the lookup that creation started gets
        // the not-installed result before any other. The rest of the lifecycle then runs, and 3 s
        // let the result reach the install view.
        Watch.answerLookup(null, 1794);
        TutorialActivity activity = controller.start().postCreate(null).resume().visible().get();
        AppHost.run(3000);

        View install = activity.findViewById(R.id.install_gear_app_view);
        assertEquals(View.VISIBLE, install.getVisibility());
        ScreenRig.click(install, R.id.button_install_gear_app);
        assertEquals(Uri.parse("samsungapps://GearProductDetail/germa6HVAG"),
                shadowOf(activity).getNextStartedActivity().getData());
    }

    /** Robolectric draws no frames, so the pager's scroll is stepped frame by frame as drawing would. */
    private static void settle(CustomViewPager pager) {
        // Sixty frames of 16 ms give about 960 ms of scroll time.
        for (int frame = 0; frame < 60; frame++) {
            AppHost.run(16);
            pager.computeScroll();
        }
    }

    private static boolean swipeAccepted(CustomViewPager pager) {
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (10, 10); the result is whatever onTouchEvent returns. The event
        // is recycled because MotionEvent.obtain takes it from a pool.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);
        boolean accepted = pager.onTouchEvent(down);
        down.recycle();
        return accepted;
    }
}
