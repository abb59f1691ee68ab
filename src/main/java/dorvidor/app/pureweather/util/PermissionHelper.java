/*
 * Gates an action behind four runtime permissions: external storage read and write, phone state
 * and coarse location. On API 23 and above, if all four are already granted the callback runs at
 * once; otherwise an explanatory dialog is shown whose confirm button starts the system permission
 * request with request code 0 and whose cancel button only dismisses it. Both buttons store the
 * "grant_tip" flag in preferences. Below API 23 permissions are granted at install, so the
 * callback runs directly.
 */
package dorvidor.app.pureweather.util;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import dorvidor.app.pureweather.R;
import dorvidor.app.pureweather.widget.PureAlertDialog;

public class PermissionHelper {

    /**
     * Only requestPermissions calls this, and only when nothing needs asking; the dialog path
     * never calls it, so the outcome of the system request arrives in the activity's
     * onRequestPermissionsResult with request code 0.
     */
    public interface PermissionCallback {
        /**
         * 有权限
         */
        void onGranted();
    }

    public static void requestPermissions(final Activity activity, final PermissionCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // All four must be held; one missing permission sends the user to the dialog, and the
            // request that follows asks for all four again.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                callback.onGranted();
            } else {
                PureAlertDialog alertDialog = new PureAlertDialog(activity, R.string.activity_settings_item_permission_description, R.string.dialog_content_permission_description_m_plus);
                AlertDialog.Builder builder = alertDialog.getBuilder();
                builder.setPositiveButton(activity.getString(R.string.dialog_positive_btn_text_permission_description_m_plus), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Stored before the system request, so the flag is set whether or not the
                        // user then grants anything.
                        PreferenceUtil.putBoolean(activity, "grant_tip", true);
                        ActivityCompat.requestPermissions(activity, new String[]{
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.READ_PHONE_STATE,
                                        Manifest.permission.ACCESS_COARSE_LOCATION},
                                0);
                    }
                });
                builder.setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        PreferenceUtil.putBoolean(activity, "grant_tip", true);
                        dialogInterface.dismiss();
                    }
                });
                // Not cancelable, so the dialog closes only through one of the two buttons, and
                // each of them sets grant_tip.
                builder.setCancelable(false);
                alertDialog.show();
            }
        } else {
            callback.onGranted();
        }
    }
}
