/*
 * Checks whether the app holds the location and calendar runtime permissions and, when given an
 * activity, asks the user for them. The checks run against the application context, which is taken
 * once from the service facade, so no activity is needed just to query the status.
 * checkAllPermissions decides between the system permission prompt and a dialog that leads to the
 * app's settings screen. It chooses the dialog when Android reports that a rationale should be
 * shown for any of the four permissions. One shared instance is created lazily on the first
 * getInstance call.
 */
package br.org.mivofen.app.gearsync.manager.permission;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

import br.org.mivofen.app.gearsync.R;
import br.org.mivofen.app.gearsync.constants.AndroidConstants;
import br.org.mivofen.app.gearsync.service.facade.impl.ServiceFacadeFactory;
import br.org.mivofen.app.gearsync.util.LogUtils;

public final class PermissionManager {

    /**
     * This is an application context held by a static singleton, which is why the holder
     * suppresses the StaticFieldLeak lint warning.
     */
    private Context mContext;

    public static PermissionManager getInstance() {
        return PermissionManager.InstanceHolder.INSTANCE;
    }

    /**
     * Runs only once, during the holder's class initialization, so the service facade must already
     * be able to supply the application context at that moment.
     */
    private PermissionManager() {
        this.mContext =
                ServiceFacadeFactory.getInstance().getAndroidServiceFacade().getApplicationContext();
    }

    /**
     * Used when the user has already declined at least one of the permissions. Because the dialog
     * is not cancelable, it closes only through one of its two buttons.
     */
    private void showRequestPermissionDialog(final Activity activity) {
        final DialogInterface.OnClickListener dialogClickListener =
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Opens the system app-details screen for this package (a
                                // "package:" URI), where the user can grant permissions by hand.
                                // Nothing here checks them again afterwards.
                                activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.fromParts("package", activity.getPackageName(), null)));
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                // Do not need to do anything, just leave the dialog
                                break;
                            default:
                                LogUtils.log("Unknown button: " + which);
                        }
                    }
                };
        new AlertDialog.Builder(activity).setCancelable(false)
                .setMessage(R.string.location_permission_text)
                .setPositiveButton(activity.getString(R.string.permission_yes_button),
                        dialogClickListener).setNegativeButton(activity.getString(R.string.permission_no_button),
                dialogClickListener).show();
    }

    /**
     * The location group needs both of its permissions, while the calendar group counts as granted
     * with only one of its two.
     */
    public boolean isAllPermissionsGranted() {
        return isLocationPermissionGranted() && isCalendarPermissionGranted();
    }

    /**
     * Fine and coarse location must both be granted; either one alone gives false.
     */
    public boolean isLocationPermissionGranted() {
        return ActivityCompat.checkSelfPermission(this.mContext, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this.mContext, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Either read or write calendar access is enough. For example, READ granted with WRITE denied
     * returns true.
     */
    public boolean isCalendarPermissionGranted() {
        return ActivityCompat.checkSelfPermission(this.mContext, Manifest.permission.READ_CALENDAR) ==
                PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this.mContext, Manifest.permission.WRITE_CALENDAR) ==
                        PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Reports only whether everything was already granted when called. The result of any prompt
     * started here arrives later and never through this return value. With a null activity it
     * returns false and shows no prompt.
     */
    public boolean checkAllPermissions(Activity activity) {
        boolean allPermissionsGranted = true;
        if (!isAllPermissionsGranted()) {
            allPermissionsGranted = false;
            if (activity != null) {
                // shouldShowRequestPermissionRationale is true for a permission the user denied
                // before. If that holds for any one of the four, the settings dialog is shown
                // instead of the system prompt.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                        Manifest.permission.ACCESS_COARSE_LOCATION) ||
                        ActivityCompat.shouldShowRequestPermissionRationale(activity,
                                Manifest.permission.ACCESS_FINE_LOCATION) ||
                        ActivityCompat.shouldShowRequestPermissionRationale(activity,
                                Manifest.permission.READ_CALENDAR) ||
                        ActivityCompat.shouldShowRequestPermissionRationale(activity,
                                Manifest.permission.WRITE_CALENDAR)) {
                    showRequestPermissionDialog(activity);
                } else {
                    // This request code is what the activity receives in onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_CALENDAR,
                                    Manifest.permission.WRITE_CALENDAR},
                            AndroidConstants.PERMISSIONS_REQUEST_ALL_PERMISSIONS);
                }
            }
        }
        return allPermissionsGranted;
    }

    /**
     * Initialization-on-demand holder: the JVM builds INSTANCE when this class is first used,
     * which is on the first getInstance call. Class initialization makes this thread-safe without
     * explicit locking.
     */
    private static class InstanceHolder {
        @SuppressLint("StaticFieldLeak") private static final PermissionManager INSTANCE =
                new PermissionManager();
    }
}
