/*
 * Listens for package broadcasts. When a newly added app sits on internal storage but its manifest
 * allows external install, it posts a notification offering to move the app, provided the user's
 * "notify" preference is on. onReceive reads the package name from the intent data, ignores
 * removals, and looks up the app's label and ApplicationInfo. It then asks canMoveToSd to read
 * installLocation from the app's own manifest, and builds a settings intent, an icon bitmap and
 * the notification. Notification ids rotate through a counter kept in a private preferences file.
 * parseInt also serves canMoveToSd, while getPID keeps its own state in the static PidHolder.
 */
package us.lanlelin;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import us.renmeto.app2sdappmgr.R;
import us.renmeto.image.VersionUtils;

public class PackageChangeReceiver extends BroadcastReceiver {
    /**
     * Channel id and name for the channel created on Oreo and later; the builder always passes
     * this id, and NotificationCompat ignores it on older versions.
     */
    public static final String CHANNEL_ONE_ID = "app2sd.2018";
    public static final String CHANNEL_ONE_NAME = "Channel App2sd";
    /**
     * Reread from the default preferences on every added-package broadcast, with true as the
     * default, so nothing it held earlier affects the result.
     */
    private boolean mNotify = false;

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        final Uri data = intent.getData();
        // For package broadcasts the data is a package: URI, and its scheme-specific part is the
        // package name.
        String pkgName = data.getEncodedSchemeSpecificPart();
        if (pkgName == null)
            return;
        boolean removed = Intent.ACTION_PACKAGE_REMOVED
                .equalsIgnoreCase(action);
        // Removals return here; of the remaining actions, only ACTION_PACKAGE_ADDED does any work
        // below.
        if (removed)
            return;

        if (Intent.ACTION_PACKAGE_ADDED.equalsIgnoreCase(action)) {
            String label = getAppLabel(context, pkgName);
            Log.e("new", "app installed '" + pkgName);

            final PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = null;
            try {
                // If the lookup fails, the trace is printed and appInfo stays null, which blocks
                // the notification below.
                appInfo = pm.getApplicationInfo(pkgName,
                        PackageManager.GET_UNINSTALLED_PACKAGES);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            mNotify = preferences.getBoolean("notify", true);
            // All must hold: the package was found, notifications are enabled, the external-storage
            // flag bit is clear, and the manifest allows external install.
            if (mNotify && appInfo != null &&
                    (appInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == 0 &&
                    canMoveToSd(pkgName, context)) {


                Drawable appIcon = null;
                try {
                    appIcon = context.getPackageManager().getApplicationIcon(appInfo.packageName);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // If the icon is null, load our own.
                if (appIcon == null) {
                    appIcon = ContextCompat.getDrawable(context, R.drawable.ic_launcher);
                }

                // Format the notification message
                String text = String.format("[%s]App2SD", label);

                //Prepare to open the Application Settings page in case the user clicks the notification
                int sdk = Build.VERSION.SDK_INT;
                // From Gingerbread on, the public app-details settings action takes a package:
                // URI. Before that, the settings app's InstalledAppDetails screen is targeted
                // directly, with the package name in an extra.
                Intent settingsIntent = new Intent();
                if (sdk >= Build.VERSION_CODES.GINGERBREAD) {
                    settingsIntent = new Intent(
                            android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.parse("package:" + pkgName));
                } else {
                    // Api 8 uses "pkg", while older versions use "com.android.settings.ApplicationPkgName".

                    final String appKey = sdk == Build.VERSION_CODES.FROYO ? "pkg"
                            : "com.android.settings.ApplicationPkgName";
                    settingsIntent.setAction(Intent.ACTION_VIEW);
                    settingsIntent.setClassName(
                            "com.android.settings",
                            "com.android.settings.InstalledAppDetails");
                    settingsIntent.putExtra(appKey, pkgName);
                }


                NotificationManager notificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);

                Bitmap logo;
                // A BitmapDrawable already holds a bitmap. Any other drawable is drawn onto a new
                // ARGB_8888 bitmap of its intrinsic size so it can serve as the large icon.
                if (appIcon instanceof BitmapDrawable) {
                    logo = ((BitmapDrawable) appIcon).getBitmap();
                } else {
                    logo = Bitmap.createBitmap(
                            appIcon.getIntrinsicWidth(),
                            appIcon.getIntrinsicHeight(),
                            Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(logo);
                    appIcon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    appIcon.draw(canvas);
                }

                // Creating a channel with an id that already exists does not add a second one, so
                // repeating this on every broadcast keeps a single channel.
                if (VersionUtils.isAtLeastOreo()) {
                    NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID, CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_HIGH);
                    notificationChannel.enableLights(true);
                    notificationChannel.setLightColor(Color.RED);
                    notificationChannel.setShowBadge(true);
                    notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    notificationManager.createNotificationChannel(notificationChannel);
                }
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ONE_ID)
                        .setContentTitle(context.getString(R.string.app_can_be_moved_to_sd))
                        .setContentText(text)
                        .setLargeIcon(logo)
                        .setSmallIcon(R.drawable.ic_sd_card_white_18dp)
                        .setAutoCancel(true)
                        .setContentIntent(PendingIntent.getActivity(
                                context, 0, settingsIntent, 0));
                Notification notification = builder.build();
                SharedPreferences counterPrefs = context.getSharedPreferences(
                        "score_count", Context.MODE_PRIVATE);
                // The id comes from "best_score" in the "score_count" file and starts at 0. After
                // posting with id n, (n + 1) % 50 is stored, so 49 is followed by 0. At most 50 of
                // these notifications stay apart, and the 51st reuses the id posted fifty moves
                // earlier, replacing that notification if it is still shown.
                int notificationId=counterPrefs.getInt("best_score", 0);
                Log.e("", String.valueOf(notificationId));
                notificationManager.notify(
                        notificationId,
                        notification);
                int nextNotificationId = (notificationId + 1) % 50;
                SharedPreferences.Editor editor = context.getSharedPreferences(
                        "score_count", Context.MODE_PRIVATE).edit();
                editor.putInt("best_score", nextNotificationId);
                // commit writes the next id before returning, so the following broadcast reads the
                // updated value.
                editor.commit();
                Log.e("new", "MOVABLE app installed"
                        + nextNotificationId + pkgName);
            }

        }

    }

    /**
     * @param pkg Package name of the application
     * @return Return the localized application label
     */
    private static String getAppLabel(Context ctx, String pkg) {
        // A failed lookup is swallowed and yields the marker "(unknown)", which then appears
        // inside the notification text.
        PackageManager packageManager = ctx.getPackageManager();
        ApplicationInfo applicationInformation = null;
        try {
            applicationInformation = packageManager.getApplicationInfo(pkg,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Return an error marker if all else fails.
        return (String) (applicationInformation != null ? packageManager
                .getApplicationLabel(applicationInformation)
                : "(unknown)");
    }

    /**
     * Goes through the manifest for an app to determine if it can be moved to
     * the SDcard
     *
     * @param pkg Package name of the application
     * @return Returns if package can be installed on SDCard
     */

    private static boolean canMoveToSd(String pkg, Context ctx) {
        // Starts false, so a missing package, an unreadable manifest or an unrecognised install
        // location all report the app as not movable.
        boolean result = false;

        try {
            //Open the specific App Resources
            Context otherAppCtx = ctx.createPackageContext(pkg, 0);
            //Open the manifest file
            int installLocation = -1;
            // createPackageContext above throws NameNotFoundException for an unknown package; the
            // parser reads the compiled manifest from that app's own assets.
            AssetManager am = otherAppCtx.getAssets();
            XmlResourceParser parser = am.openXmlResourceParser("AndroidManifest.xml");

            /*Search for the "android:installLocation" token in the
             *AndroidManifest file
             */
            try {
                int eventType = parser.getEventType();
                // The loop stops at the first start tag not named manifest. In practice it scans
                // the manifest tag's attributes and then stops at that tag's first child element.
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        if (!parser.getName().matches("manifest")) {
                            break;
                        }
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            if (parser.getAttributeName(i).matches("installLocation")) {
                                // A value that is missing or not a decimal number becomes 10, the
                                // default passed here, which matches no case below and leaves
                                // result false.
                                installLocation = parseInt(
                                        parser.getAttributeValue(i), 10);
                                break;
                            }
                        }
                    }
                    eventType = parser.nextToken();
                }
            } catch (XmlPullParserException e) {
                Log.e("PkgListItem", "Parsing XML", e);
            } catch (IOException e) {
                Log.e("PkgListItem", "Reading XML", e);
            }
            // Parsing errors are only logged, so whatever installLocation held at that point is
            // still used.
            parser.close();

            // AUTO and PREFER_EXTERNAL mean movable. INTERNAL_ONLY and every other value,
            // including -1 when the attribute was never found, leave false.
            switch (installLocation) {
                case PackageInfo.INSTALL_LOCATION_AUTO:
                case PackageInfo.INSTALL_LOCATION_PREFER_EXTERNAL:
                    result = true;
                    break;
                case PackageInfo.INSTALL_LOCATION_INTERNAL_ONLY:
                    result = false;
                    break;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns defValue for null or for any text Integer.parseInt rejects: "12a" and "99999999999",
     * which overflows int, both give defValue, while "-3" gives -3.
     */
    public static int parseInt(String str, int defValue) {
        int result = defValue;
        if (str == null) {
            return defValue;
        }
        try {
            result = Integer.parseInt(str);
        } catch (NumberFormatException e) {
            return defValue;
        }
        return result;
    }

    /**
     * Reports whether the pid of the process named packageName differs from the pid seen on the
     * previous call, then stores the new one. A package with no running process counts as pid 0.
     * While the package is not running, calls return false, since 0 matches the initial value;
     * once it starts, the next call returns true.
     */
    public synchronized boolean getPID(Context context, String packageName) {
        int pid = 0;
        // get the PID from the ActivityManager for the given package's process
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am
                .getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            // Matching is on the process name, which equals the package name only for an app's
            // default process.
            if (info.processName.equals(packageName)) {
                pid = info.pid;
                break;
            }
        }
        // Compare with the stored pid
        if (pid == PidHolder.lastPid) {
            // Same
            Log.i("", "PIDs match");
            return false;

        } else {
            Log.i("", "Non-Matching PIDs");
            // Update stored val
            PidHolder.lastPid = pid;
            return true;
        }
    }

    // holds the pid seen on the previous call
    public static class PidHolder {
        /**
         * Starts at 0, the same value getPID uses for "not running"; being static, it is shared by
         * every receiver instance in the process.
         */
        static int lastPid;
    }

}
