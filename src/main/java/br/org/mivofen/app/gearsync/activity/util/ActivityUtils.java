/*
 * Opens the Gear store page from whichever activity ContextHelper reports as current. If no
 * activity is current, it does nothing.
 */
package br.org.mivofen.app.gearsync.activity.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import br.org.mivofen.app.gearsync.activity.ContextHelper;
import br.org.mivofen.app.gearsync.constants.GearConstants;

/**
 * Contains activity utility methods.
 */
public final class ActivityUtils {

	private ActivityUtils () {
	}
	
    /**
     * Starts install Gear app activity.
     */
    public static void startInstallGearAppActivity() {
        Activity activity = ContextHelper.getInstance().getCurrentActivity();
        if (activity != null) {
            Intent intent = new Intent();
            // The page address is the store base URL from GearConstants followed by a fixed
            // suffix.
            intent.setData(Uri.parse(GearConstants.GEAR_STORE_URL + "germa6HVAG"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            activity.startActivity(intent);
        }
    }
	
}
