/*
 * Helpers for the usage-access permission. doIHavePermission tests it, and showAppUsageDialog asks
 * the user for it. The dialog's Allow button calls startAppUsageActivity, which shows a hint toast
 * and opens the system usage-access settings screen.
 */
package us.lanlelin;

import android.annotation.TargetApi;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.format.DateUtils;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

import us.renmeto.app2sdappmgr.R;
import us.renmeto.image.VersionUtils;
import us.renmeto.util.ToastUtil;

public class Utils {

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void startAppUsageActivity(final Context context) {
        // Below Lollipop nothing happens. The toast is shown before the settings screen opens, and
        // any failure to start the screen is printed and swallowed.
        if (VersionUtils.isAtLeastLollipop()) {
            try {
                ToastUtil.showToast(context, R.string.start_accessibility_help, Toast.LENGTH_LONG);
                Intent intent = new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
                // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an Activity,
                // such as the application context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void showAppUsageDialog(final Context context) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.content(context.getResources().getString(R.string.start_usage_access_permission))
                .positiveText(R.string.allow).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public final void onClick(MaterialDialog dialog, DialogAction dialogAction) {
                startAppUsageActivity(context);
            }
        });
        builder.negativeText(R.string.cancel);
        builder.build().show();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public static boolean doIHavePermission(Context context) {
        // Before Lollipop there is no usage-access permission to check, so true is returned.
        if (!VersionUtils.isAtLeastLollipop()) {
            return true;
        }
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        if (usm != null) {
            // The query spans the last minute with daily buckets. An empty list is treated as no
            // access, and a missing service also returns false.
            List usageStats = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, System.currentTimeMillis() - DateUtils.MINUTE_IN_MILLIS, System.currentTimeMillis());
            return !usageStats.isEmpty();

        }
        return false;
    }
}
