/*
 * Tests the clear-cache flow: the dialog that shows CacheManager's total cache size, the unit that
 * size text picks, and that the export's user-only load still totals every app's cache. A
 * Robolectric shadow plays the system's part in freeStorage by emptying AppHost's cache map and
 * calling AppHost.hostStorage, so a rescan after the dialog's Yes finds zero cache everywhere.
 * Cache sizes go into AppHost.caches before the app launches or loads, because the total is taken
 * during the load.
 */
package us.renmeto.app2sd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ApplicationPackageManager;
import android.content.DialogInterface;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import us.renmeto.app2sd.cache.CacheManager;
import us.renmeto.app2sdappmgr.R;
import us.renmeto.model.AppInfo;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ClearCacheTest.CacheFreeingPackageManager.class)
public class ClearCacheTest {

    /** The system's side of PackageManager.freeStorage: it drops the cache of every app. */
    @Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
    public static class CacheFreeingPackageManager extends ShadowApplicationPackageManager {
        @Implementation
        @Override
        protected void freeStorage(long freeStorageSize, IntentSender pi) {
            // Empties every app's entry at once, whatever freeStorageSize asks for; hostStorage
            // then runs, as the export test also does after changing caches.
            AppHost.caches.clear();
            AppHost.hostStorage();
        }
    }

    static String message(AlertDialog dialog) {
        // Reads the standard message view's text, which holds the size sentence the assertions
        // check.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void dialogComesAfterLoadAndYesClearsAllCachesAndRescans() throws Exception {
        AppHost.installUsualApps();
        AppHost.caches.put("com.example.movable", 1024L * 1024);
        // 1024 KiB plus 512 KiB is 1536 KiB, which the dialog should show as 1.5 MB.
        AppHost.caches.put("com.example.onsd", 512L * 1024);
        // With clear_cache on, the dialog opens by itself once the app has loaded, without any
        // menu tap.
        PreferenceManager.getDefaultSharedPreferences(AppHost.context()).edit().putBoolean("clear_cache", true).commit();

        MainActivity activity = AppHost.launchLoaded();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(message(dialog), message(dialog).startsWith("At the moment, There is 1.5 MB cache size"));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the clearing and rescan that Yes posted, so the toast and the new sizes exist
        // before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("All Apps Cache Cleared Successfully", ShadowToast.getTextOfLatestToast());
        for (AppInfo app : CacheManager.getApps(activity)) {
            assertEquals(app.getPackageName(), 0, app.getCacheSize());
        }

        // Reopening the dialog from the menu shows the rescanned total, now 0 Bytes.
        shadowOf(activity).clickMenuItem(R.id.clearcache);
        assertTrue(message((AlertDialog) ShadowDialog.getLatestDialog()).startsWith("At the moment, There is 0 Bytes"));
    }

    @Test
    public void cacheSizeTextTakesTheLargestUnitStrictlyExceeded() {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        long[] sizes = {1024, 1025, 1024 * 1024, 1024 * 1024 + 1, 1536 * 1024, 1024L * 1024 * 1024, 1024L * 1024 * 1024 + 1,
                5L * 1024 * 1024 * 1024};
        // A unit is used only when the size is strictly above one of it: 1024 stays 1024 Bytes,
        // 1025 becomes 1 KB, and 1536 KiB becomes 1.5 MB.
        String[] shown = {"1024 Bytes", "1 KB", "1024 KB", "1 MB", "1.5 MB", "1024 MB", "1 GB", "5 GB"};
        for (int i = 0; i < sizes.length; i++) {
            // totalCacheSize is a static field set directly, so each dialog is built without
            // loading any apps.
            CacheManager.totalCacheSize = sizes[i];
            CacheManager.showClearCacheDialog(activity);
            assertEquals("At the moment, There is " + shown[i] + " cache size used by all your apps.\n"
                    + "Do you want to clear cache to get more space?", message((AlertDialog) ShadowDialog.getLatestDialog()));
        }
    }

    /** Settings' Export reloads the apps without system ones; the total must still count every app's cache. */
    @Test
    public void exportLoadKeepsEveryAppsCacheInTheTotal() throws Exception {
        AppHost.installUsualApps();
        AppHost.caches.put("com.example.movable", 300_000L);
        AppHost.caches.put("com.example.system", 20_000L);
        // 300000 from a user app plus 20000 from the system app; loadUserApps leaves the system
        // app out of its list, yet the total must stay 320000.
        AppHost.hostStorage();
        CacheManager.loadUserApps(AppHost.context());
        assertEquals(320_000L, CacheManager.totalCacheSize);
    }
}
