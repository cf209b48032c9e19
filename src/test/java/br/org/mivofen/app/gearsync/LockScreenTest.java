/*
 * Tests the lock screen overlay in TutorialActivity. A head-unit lock screen notification shows or
 * hides it, its progress dots animate, and the watch gets one message for each time it is shown.
 * lockScreen builds each notification, which is delivered straight to SyncHeadUnit.app(). litDot
 * reads which dot has the active background, and comparing two reads shows whether the animation
 * moved. The first test also recreates the activity to check that only the new instance reacts
 * afterwards. The second checks dot sizes from the layout at xhdpi and a LockScreenProgress built
 * in code.
 */
package br.org.mivofen.app.gearsync;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.smartdevicelink.proxy.rpc.OnLockScreenStatus;
import com.smartdevicelink.proxy.rpc.enums.HMILevel;
import com.smartdevicelink.proxy.rpc.enums.LockScreenStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

import br.org.mivofen.app.gearsync.activity.TutorialActivity;
import br.org.mivofen.app.gearsync.activity.custom.view.LockScreenProgress;
import br.org.mivofen.app.gearsync.service.system.Watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 3: the phone screen locks while the head unit shows the app, and the watch is told; its
 * progress dots.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Watch.Socket.class, instrumentedPackages = Watch.SDK)
public class LockScreenTest {

    @Test
    public void headUnitShowingTheAppLocksThePhoneScreenAndTellsTheWatchOnce() {
        AppHost.phone();
        ScreenRig.bluetoothOn();
        ActivityController<TutorialActivity> controller = ScreenRig.start(false);
        TutorialActivity activity = controller.get();
        Watch.connect();
        View lockScreen = activity.findViewById(R.id.lock_screen_view);
        assertEquals(View.GONE, lockScreen.getVisibility());

        SyncHeadUnit.app().onOnLockScreenNotification(lockScreen(LockScreenStatus.REQUIRED));
        AppHost.run(500);

        assertEquals(View.VISIBLE, lockScreen.getVisibility());
        ViewGroup progress = (ViewGroup) lockScreen.findViewById(R.id.lock_screen_progress);
        // The lit index is read, 250 is run, and it is read again; a different index means the
        // dots advanced.
        int lit = litDot(progress);
        AppHost.run(250);
        assertNotEquals("progress dots move", lit, litDot(progress));
        assertEquals("SYNC app open (context 1, action 16)", Collections.singletonList("1/16"), Watch.messages());

        // A repeated REQUIRED while already shown, a pause/resume and a back press must together
        // still leave a single watch message.
        SyncHeadUnit.app().onOnLockScreenNotification(lockScreen(LockScreenStatus.REQUIRED));
        controller.pause().resume();
        AppHost.run(1000);
        activity.onBackPressed();
        assertFalse("back is swallowed", activity.isFinishing());
        assertEquals(View.VISIBLE, lockScreen.getVisibility());
        assertEquals("told once per showing", 1, Watch.messages().size());

        // OFF hides the overlay and sends the watch nothing more, so the list stays at one entry.
        SyncHeadUnit.app().onOnLockScreenNotification(lockScreen(LockScreenStatus.OFF));
        AppHost.run(500);

        assertEquals(View.GONE, lockScreen.getVisibility());
        assertEquals(Arrays.asList("1/16"), Watch.messages());

        // A rotation recreates the screen: the app keeps running, the old screen's dots stop and
        // only the new screen locks and tells the watch.
        controller.recreate();
        assertNotNull(FordApplication.getInstance());
        // progress still refers to the old activity's view, so an unchanged index after 250 means
        // its animation stopped.
        lit = litDot(progress);
        AppHost.run(250);
        assertEquals("old screen's dots stopped", lit, litDot(progress));
        SyncHeadUnit.app().onOnLockScreenNotification(lockScreen(LockScreenStatus.REQUIRED));
        AppHost.run(500);
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.lock_screen_view).getVisibility());
        // Showing on the recreated screen adds exactly one more message.
        assertEquals(Arrays.asList("1/16", "1/16"), Watch.messages());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void dotsKeepTheirDpSizesAndAProgressBuiltInCodeAnimates() {
        ViewGroup fromLayout = (ViewGroup) LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.activity_tutorial, null).findViewById(R.id.lock_screen_progress);
        LinearLayout.LayoutParams dot = (LinearLayout.LayoutParams) fromLayout.getChildAt(0).getLayoutParams();
        // At xhdpi the density is 2, so 12dp gives 24px; the bottom margin also comes out at 24px.
        assertEquals("12dp at density 2", 24, dot.width);
        assertEquals(24, dot.bottomMargin);

        LockScreenProgress inCode = new LockScreenProgress(RuntimeEnvironment.getApplication());
        // Built in code, the progress creates 4 dots, and right after the animation starts index 0
        // is lit.
        inCode.startProgressAnimation();
        assertEquals(4, inCode.getChildCount());
        assertEquals(0, litDot(inCode));
    }

    /**
     * OFF is sent with HMI_BACKGROUND and driver distraction off; any other status is sent with
     * HMI_FULL and distraction on. userSelected is true in every case.
     */
    private static OnLockScreenStatus lockScreen(LockScreenStatus status) {
        OnLockScreenStatus notification = new OnLockScreenStatus();
        notification.setHMILevel(status == LockScreenStatus.OFF ? HMILevel.HMI_BACKGROUND : HMILevel.HMI_FULL);
        notification.setUserSelected(true);
        notification.setDriverDistractionStatus(status != LockScreenStatus.OFF);
        notification.setShowLockScreen(status);
        return notification;
    }

    /** Index of the dot drawn with the active image. */
    private static int litDot(ViewGroup progress) {
        for (int i = 0; i < progress.getChildCount(); i++) {
            // Compares the resource id each background drawable was created from, read through
            // Robolectric's shadow. It returns -1 when no dot has the active image.
            if (shadowOf(progress.getChildAt(i).getBackground()).getCreatedFromResId()
                    == R.drawable.lock_screen_active_dot) {
                return i;
            }
        }
        return -1;
    }
}
