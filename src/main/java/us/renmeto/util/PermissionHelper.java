/*
 * Checks for and asks for write access to external storage. hasStoragePermission treats the
 * permission as granted whenever runtime permissions are not required; requestStoragePermission
 * returns true at once when it is granted, and otherwise shows an explaining dialog if the
 * activity is still alive and returns false. The dialog's choice then requests the permission,
 * opens the app's details screen, or finishes the activity. A MaterialDialog themed from
 * ThemePrefs is tried first, with a plain AlertDialog used if building it throws
 * IllegalArgumentException.
 */
package us.renmeto.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.WindowManager;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import us.renmeto.AppResources;
import us.renmeto.activities.BaseActivity;
import us.renmeto.image.VersionUtils;

public final class PermissionHelper {

    public static boolean hasStoragePermission(Activity activity) {
        if (VersionUtils.requiresRuntimePermissions()) {
            return ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        } else {
            return true;
        }
    }

    /**
     * false means only that the permission was not held at the time of the call; the user's answer
     * arrives later through the dialog and the system permission result.
     */
    public final boolean requestStoragePermission(final Activity activity, final String baseThemeId, final boolean showMessage, final BaseActivity.BaseActivityCallback callback) {
        boolean permissionGranted = hasStoragePermission(activity);
        if (permissionGranted) {
            return true;
        } else if (!activity.isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed())) {
            final int title = AppResources.string.permission_title;
            final String message = activity.getString(AppResources.string.permission_message);
            final int button0 = AppResources.string.permission_positive;
            final int button1 = AppResources.string.permission_negative;
            final DialogCallbacks.Callback dialogCallback = new DialogCallbacks.Callback() {
                @Override
                public final void onAction(DialogAction button) {
                    // POSITIVE requests the permission or opens settings; NEGATIVE finishes the
                    // activity and then falls through to default, which just returns.
                    switch (button) {
                        case POSITIVE: {
                            // Permanently denied: send the user to the app settings instead
                            if (showMessage && !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                ToastUtil.showToast(activity, AppResources.string.permission_settings_hint, Toast.LENGTH_LONG);
                                AppActions.showAppDetails(activity, activity.getPackageName());
                                return;
                            } else {
                                // The system delivers the result to the activity with request code
                                // 2.
                                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                                return;
                            }
                        }
                        case NEGATIVE: {
                            activity.finish();
                        }
                        default:
                            return;
                    }
                }
            };
            MaterialDialog.Builder materialDialogBuilder = new MaterialDialog.Builder(activity);
            // title is a resource id, so the title is set unless that id is 0.
            if (title != 0) {
                materialDialogBuilder.title(title);
            }
            if (!activity.isFinishing()) {
                try {
                    int color = ContextCompat.getColor(activity, AppResources.color.accent);
                    // Dark dialog only when loadThemeMode gives 1 for baseThemeId; that call also
                    // updates ThemeColors.darkTheme as a side effect.
                    final Theme dialogTheme = ThemePrefs.getInstance(activity).loadThemeMode(baseThemeId) == 1
                            ? Theme.DARK : Theme.LIGHT;
                    Dialog materialDialog = materialDialogBuilder.content(message).theme(dialogTheme).positiveText(button0).positiveColor(color).onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public final void onClick(MaterialDialog dialog, DialogAction button) {
                            dialogCallback.onAction(button);
                        }
                    }).negativeText(button1).negativeColor(color).onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public final void onClick(MaterialDialog dialog, DialogAction button) {
                            dialogCallback.onAction(button);
                        }
                    }).build();

                    if (!activity.isFinishing()) {
                        try {
                            materialDialog.show();
                        } catch (WindowManager.BadTokenException | IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (IllegalArgumentException e) {
                    // Fallback when building the MaterialDialog throws IllegalArgumentException: a
                    // non-cancelable AlertDialog with the same title, message and buttons, whose
                    // clicks are mapped to the same callback.
                    AlertDialog dialog = (new AlertDialog.Builder(activity)).setTitle(title).setMessage(message).setCancelable(false).setPositiveButton(button0, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            dialogCallback.onAction(DialogAction.POSITIVE);
                        }
                    }).setNegativeButton(button1, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            dialogCallback.onAction(DialogAction.NEGATIVE);
                        }
                    }).create();
                    // Unwraps the dialog's themed context to its base; showing is skipped only
                    // when that base is an activity that is finishing.
                    Context context = ((ContextWrapper) dialog.getContext()).getBaseContext();
                    if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
                        dialog.show();
                    }
                }
            }

            // Returned right after the dialog is shown; the user's choice comes later through the
            // callbacks.
            return false;
        } else {
            return false;
        }
    }
}
