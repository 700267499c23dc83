/*
 * Shows a dialog asking the user to grant usage access. Allow shows a help toast and opens the
 * system usage access settings on Lollipop and newer; Cancel finishes the calling activity.
 * autoDismiss is off, so each button handler closes the dialog itself.
 */
package us.renmeto.app2sd.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import us.renmeto.app2sdappmgr.R;
import us.renmeto.image.VersionUtils;
import us.renmeto.util.ToastUtil;

public final class UsageAccessDialog {

    public static void show(final Activity activity) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
        builder.content(activity.getResources().getString(R.string.start_usage_access_permission));
        // With autoDismiss false the dialog stays open after a button press unless the handler
        // dismisses it.
        builder.autoDismiss(false).positiveText(R.string.allow).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                final Context context = activity;
                // The usage access settings action exists from Lollipop on; below that the dialog
                // just closes.
                if (VersionUtils.isAtLeastLollipop()) {
                    try {
                        ToastUtil.showToast(context, R.string.start_accessibility_help, Toast.LENGTH_LONG);
                        Intent intent = new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        // A failed launch, such as no screen handling the settings intent, is only
                        // logged and the dialog still closes.
                        e.printStackTrace();
                    }
                }
                materialDialog.dismiss();
            }
        }).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                materialDialog.dismiss();
                // Declining closes the dialog and also ends the activity that asked.
                activity.finish();
            }
        });
        builder.negativeText(R.string.cancel);
        builder.build().show();
    }
}
