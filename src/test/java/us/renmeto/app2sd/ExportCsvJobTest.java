/*
 * Covers Settings' Export end to end: the storage-permission dialog and the system request that
 * follows, the move to the app's details screen after a denial, and the CSV that is written once
 * access is granted. SettingsScreen opens the settings from a loaded MainActivity, taps
 * preferences by key and finds the written file. rows rebuilds each expected line from the
 * installed APK's length and the host's data size, so sizes match what the host reports. The file
 * has a dated header, a column line, then one line per user app in label order ignoring case, with
 * labels and sizes quoted.
 */
package us.renmeto.app2sd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.format.Formatter;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import us.renmeto.app2sd.fragments.AppsTabFragment;

/** Settings' Export writes the CSV of the user apps, asking for storage first. */
@RunWith(RobolectricTestRunner.class)
public class ExportCsvJobTest {


    /**
     * The one permission Export needs; each test grants or denies it before tapping Export.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    @Test
    public void exportAsksForStorageThenWritesTheCsv() throws Exception {
        AppHost.installUsualApps();
        // Denied before the settings open, so the first Export takes the permission path.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
        SettingActivity settings = SettingsScreen.open(AppHost.launchLoaded());

        // Missing permission: the app asks, the system's request follows, the user denies.
        SettingsScreen.tap(settings, "export");
        // grant presses the dialog's positive button, which sends the system request with code 2.
        grant();
        assertEquals(2, shadowOf(settings).getLastRequestedPermission().requestCode);
        // Robolectric only records the request, so the user's denial is delivered by hand with the
        // same code.
        settings.onRequestPermissionsResult(2, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        // Denied: asked again, and this time sent to the app's settings.
        grant();
        Intent details = shadowOf(settings).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals(Uri.parse("package:us.renmeto.app2sdappmgr"), details.getData());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // With access granted, the tap writes the file straight away and no dialog shows.
        SettingsScreen.tap(settings, "export");
        File csv = SettingsScreen.csv();
        assertEquals("File Successfully exported to " + csv.getPath(), ShadowToast.getTextOfLatestToast());
        List<String> lines = Files.readAllLines(csv.toPath());
        // A 12-hour time with am or pm, then the file name without its .csv ending.
        assertTrue(lines.get(0), lines.get(0).matches("Created by Apps2SD on (0[1-9]|1[0-2]):[0-5]\\d[ap]m " + csv.getName().replace(".csv", "")));
        assertEquals("App_name,pkg_name,apk_size,on_ext", lines.get(1));
        // The six user apps in label order; only the app on external storage gets Y.
        assertEquals(rows("Alpha Phone Only,com.example.phone,N", "App2SD,us.renmeto.app2sdappmgr,N",
                "Bravo Movable,com.example.movable,N", "Charlie On SD,com.example.onsd,Y",
                "Delta Prefers SD,com.example.external,N", "Echo Frozen,com.example.frozen,N"), lines.subList(2, lines.size()));
    }

    @Test
    public void exportSortsByLabelIgnoringCaseAndLeavesTheOpenLists() throws Exception {
        AppHost.installUsualApps();
        // A lower-case label: ignoring case, "charlie lower" sorts before "Charlie On SD" because
        // l comes before o.
        AppHost.install("com.example.lower", "charlie lower", AppHost.AUTO, 15_000, 7_000_000L, 0);
        PreferenceManager.getDefaultSharedPreferences(AppHost.context()).edit().putBoolean("checkbox_preference", true).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        MainActivity main = AppHost.launchLoaded();
        // Keeps the Internal tab's order, whose last row is the system app, to compare it after
        // the lists reload.
        List<String> internal = new ArrayList<>(SettingsScreen.rows(main, AppsTabFragment.class).keySet());
        assertTrue(internal.toString(), internal.get(internal.size() - 1).startsWith("Foxtrot System"));

        SettingActivity settings = SettingsScreen.open(main);
        SettingsScreen.tap(settings, "export");
        List<String> lines = Files.readAllLines(SettingsScreen.csv().toPath());
        assertEquals(rows("charlie lower,com.example.lower,N"), lines.subList(5, 6));
        assertTrue(lines.get(6).startsWith("\"Charlie On SD\","));
        // The lists reload (here on the Ignore toggle) from the apps the main screen loaded.
        SettingsScreen.tap(settings, "ignore");
        // The export's own load must not replace the list the main screen uses, or this order
        // would differ.
        assertEquals(internal, new ArrayList<>(SettingsScreen.rows(main, AppsTabFragment.class).keySet()));
    }

    @Test
    public void exportQuotesALabelWithACommaAndReadsACardWithAShortId() throws Exception {
        AppHost.installUsualApps();
        // Holds a comma and quotes: the CSV wraps the label in quotes and doubles each inner
        // quote.
        AppHost.install("com.example.comma", "Golf, Hotel \"GH\"", AppHost.AUTO, 15_000, 7_000_000L, 0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        SettingActivity settings = SettingsScreen.open(AppHost.launchLoaded());
        // A portable card's volume id is its short serial, not a UUID; a system app the phone's
        // storage has no stats for sends the cache lookup on to the card.
        AppHost.install("com.example.card", "Hotel Card", AppHost.ON_SD, 6_000, 8_000_000L, ApplicationInfo.FLAG_SYSTEM);
        StorageManager storage = (StorageManager) settings.getSystemService(Context.STORAGE_SERVICE);
        // The volume's fsUuid is the card's short serial, the path the cache lookup must handle
        // for the card app.
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("public:8,1", new File("/storage/1234-ABCD"), "SD card",
                Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsRemovable(true).setFsUuid("1234-ABCD").build());

        SettingsScreen.tap(settings, "export");
        List<String> lines = Files.readAllLines(SettingsScreen.csv().toPath());
        // Takes only the size field of the rebuilt line; the label x passed there is thrown away.
        String size = rows("x,com.example.comma,N").get(0).split(",")[2];
        // Golf follows the six usual apps (index 2 to 7), so its line is index 8.
        assertEquals("\"Golf, Hotel \"\"GH\"\"\",com.example.comma," + size + ",N", lines.get(8));
    }

    /** Rows "label,id,on SD" with the size text of each app's APK put in before on SD. */
    private static List<String> rows(String... apps) throws Exception {
        List<String> rows = new ArrayList<>();
        for (String app : apps) {
            String[] f = app.split(",");
            File apk = new File(AppHost.context().getPackageManager().getApplicationInfo(f[1], 0).publicSourceDir);
            // formatFileSize turns the byte count into the same text the app writes; label and
            // size are quoted, id and flag are not.
            rows.add("\"" + f[0] + "\"," + f[1] + ",\"" + Formatter.formatFileSize(AppHost.context(), apk.length() + 4096) + "\"," + f[2]); // + the host's 4 KiB of data
        }
        return rows;
    }

    private static void grant() {
        // Expects the latest dialog to be the storage one, presses its positive button and checks
        // that it closed.
        MaterialDialog dialog = SettingsScreen.dialog();
        assertEquals("Storage permission", dialog.getTitleView().getText().toString());
        SettingsScreen.press(dialog, DialogAction.POSITIVE);
        assertFalse(dialog.isShowing());
    }
}
