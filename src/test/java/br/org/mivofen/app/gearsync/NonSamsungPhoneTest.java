/*
 * Checks the manufacturer gate in TutorialActivity by setting Build.MANUFACTURER through
 * ShadowBuild before the activity is set up. A different maker gets the block view, a ViewPager
 * with no adapter, and a dialog that cannot be cancelled; its positive button finishes the
 * activity. The accepted maker written in upper case gets neither the block view nor any dialog.
 */
package br.org.mivofen.app.gearsync;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import br.org.mivofen.app.gearsync.activity.TutorialActivity;
import br.org.mivofen.app.gearsync.manager.preference.SharedPreferencesManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: the app refuses to run on phones of other makers. */
@RunWith(RobolectricTestRunner.class)
public class NonSamsungPhoneTest {

    @Test
    public void otherMakersGetTheBlockScreenAndADialogThatClosesTheApp() {
        AppHost.phone();
        // Set before buildActivity, because the checks below are made on the screen that setup()
        // builds.
        ShadowBuild.setManufacturer("Google");
        TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        AppHost.run(3000);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.app_usage_not_allowed).getVisibility());
        assertNull("no tutorial", ((android.support.v4.view.ViewPager) activity.findViewById(R.id.viewpager)).getAdapter());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.no_samsung_device), shadowOf(dialog).getMessage().toString());
        // With cancelling off, back and outside touches cannot dismiss the dialog, so the positive
        // button is the only way out that is tested.
        assertFalse("not cancelable", shadowOf(dialog).isCancelable());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(0);

        assertTrue(activity.isFinishing());
    }

    @Test
    public void manufacturerNameIsMatchedIgnoringCase() {
        AppHost.phone();
        ShadowBuild.setManufacturer("SAMSUNG");
        // First use is set before setup, so the screen checked is the accepted maker's first-run
        // screen.
        SharedPreferencesManager.getInstance().setFirstUse(true);
        TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        AppHost.run(3000);

        assertEquals(View.GONE, activity.findViewById(R.id.app_usage_not_allowed).getVisibility());
        // getLatestDialog covers every dialog kind, so null proves nothing at all was shown.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
