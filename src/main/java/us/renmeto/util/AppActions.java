package us.renmeto.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import us.renmeto.AppResources;
import us.renmeto.model.AppInfo;

/**
 * Intents on an app's package id: its store page, its system details screen, uninstall, launch
 * and share.
 */
public final class AppActions {

    private AppActions() {
    }

    /**
     * Opens the package's store page (market://details?id=).
     */
    public static void openPlayStore(Context context, String packageName) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    }

    /**
     * Opens the system's details screen of the package, where it can be moved, stopped or
     * disabled.
     */
    public static void showAppDetails(Context context, String packageName) {
        context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName)));
    }

    public static void uninstallApp(Context context, String packageName) {
        context.startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName)));
    }

    /**
     * Does nothing for an app without a launcher activity.
     */
    public static void launchApp(Context context, AppInfo app) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    /**
     * Shares the app's label and store link as text, in the form the app manager's share uses.
     */
    public static void shareApp(Context context, AppInfo app) {
        String text = String.format("Name : %s", app.getLabel())
                + "\n" + String.format("Link : market://details?id=%s", app.getPackageName());
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, context.getString(AppResources.string.share_via)));
    }
}
