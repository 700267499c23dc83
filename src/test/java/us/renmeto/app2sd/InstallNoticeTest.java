/*
 * Checks the notice the app posts when a package-added broadcast arrives for an app that can move
 * to SD. Each test starts from AppHost.newProcess and installs its packages with AppHost.install
 * before any broadcast. It then delivers the broadcast through
 * PackageChangesTest.packageBroadcast, which also runs the matching manifest receivers and idles
 * the main looper, so the notices are already posted when they are read. Notices are read by id
 * through notices(), and the id comes from an int kept in the score_count preferences, which the
 * last test seeds and reads back.
 */
package us.renmeto.app2sd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

import us.lanlelin.PackageChangeReceiver;

@RunWith(RobolectricTestRunner.class)
public class InstallNoticeTest {

    /**
     * Looked up again on each call from AppHost's current context, so it follows the process the
     * test started; getNotification takes the notify id, and size counts the notices still posted.
     */
    static ShadowNotificationManager notices() {
        return shadowOf((NotificationManager) AppHost.context().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void movableInstallPostsNoticeThatOpensItsDetails() throws Exception {
        AppHost.newProcess();
        AppHost.install("com.example.fresh", "Fresh App", AppHost.AUTO, 3_000, 1_000L, 0);
        // The manifest's receiver is the one the system finds for the broadcast.
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", "com.example.fresh", null));
        List<ResolveInfo> receivers = AppHost.context().getPackageManager().queryBroadcastReceivers(added, 0);
        // Guards the delivery path: packageBroadcast invokes the resolved manifest receivers by
        // class name, so the first match must be PackageChangeReceiver.
        assertEquals(PackageChangeReceiver.class.getName(), receivers.get(0).activityInfo.name);
        PackageChangesTest.packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.fresh");

        // In a fresh process the first notice gets id 0.
        Notification notice = notices().getNotification(0);
        assertEquals("App can be moved to SD card", notice.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("[Fresh App]App2SD", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Firing the content intent records the started activity on the application, which is
        // where the next line takes it from.
        notice.contentIntent.send();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.getAction());
        assertEquals("package:com.example.fresh", opened.getDataString());
    }

    @Test
    public void noticeOnlyForPhoneAppsWhoseManifestAllowsExternalWhileNotifyIsOn() throws Exception {
        AppHost.newProcess();
        AppHost.install("com.example.prefers", "Prefers", AppHost.PREFER_EXTERNAL, 3_000, 1_000L, 0);
        AppHost.install("com.example.internal", "Internal", AppHost.INTERNAL_ONLY, 3_000, 1_000L, 0);
        AppHost.install("com.example.unsaid", "Unsaid", -1, 3_000, 1_000L, 0);
        AppHost.install("com.example.onsd", "On SD", AppHost.ON_SD, 3_000, 1_000L, 0);
        // All four packages are installed first, and the three that must not be noticed are
        // broadcast before the one that must, so a count of zero proves each of them was skipped.
        for (String pkg : new String[]{"com.example.internal", "com.example.unsaid", "com.example.onsd"}) {
            PackageChangesTest.packageBroadcast(Intent.ACTION_PACKAGE_ADDED, pkg);
        }
        assertEquals(0, notices().size());
        PackageChangesTest.packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.prefers");
        assertEquals("[Prefers]App2SD", notices().getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // commit writes at once, so the receiver sees notify off on the next broadcast; the count
        // stays at 1 because no new notice is posted and the old one remains.
        PreferenceManager.getDefaultSharedPreferences(AppHost.context()).edit().putBoolean("notify", false).commit();
        PackageChangesTest.packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.prefers");
        assertEquals(1, notices().size());
    }

    @Test
    public void noticeIdsWrapAfter49() throws Exception {
        AppHost.newProcess();
        AppHost.install("com.example.fresh", "Fresh App", AppHost.AUTO, 3_000, 1_000L, 0);
        // Seeds the next id at 48. The three broadcasts post ids 48, 49 and then 0, because the id
        // wraps after 49, and they leave 1 stored for the next notice; id 50 is never used.
        AppHost.context().getSharedPreferences("score_count", Context.MODE_PRIVATE).edit().putInt("best_score", 48).commit();
        for (int i = 0; i < 3; i++) {
            PackageChangesTest.packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.fresh");
        }
        assertNotNull(notices().getNotification(48));
        assertNotNull(notices().getNotification(49));
        assertNotNull(notices().getNotification(0));
        assertNull(notices().getNotification(50));
        assertEquals(1, AppHost.context().getSharedPreferences("score_count", Context.MODE_PRIVATE).getInt("best_score", -1));
    }
}
