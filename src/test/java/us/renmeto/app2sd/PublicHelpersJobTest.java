/*
 * Runs the us.lanlelin helpers against a loaded MainActivity: the usage-permission check, the
 * usage-access and more-apps dialogs, and the CSV export behind MyPreference. Dialogs are fetched
 * with SettingsScreen.dialog() and answered with SettingsScreen.press. Started activities are
 * taken off the activity's shadow queue in the order the dialogs fire them.
 */
package us.renmeto.app2sd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.util.List;

import us.lanlelin.DialogUtils;
import us.lanlelin.MyPreference;
import us.lanlelin.Utils;

/** The public helpers in us.lanlelin, called as they stand from the running app. */
@RunWith(RobolectricTestRunner.class)
public class PublicHelpersJobTest {

    @Test
    public void helpersWorkAsCalled() throws Exception {
        AppHost.installUsualApps();
        // The same check is false before the activity is loaded and true after it, so launchLoaded
        // must come between the two.
        assertFalse(Utils.doIHavePermission(AppHost.context()));
        MainActivity main = AppHost.launchLoaded();
        assertTrue(Utils.doIHavePermission(main));

        Utils.showAppUsageDialog(main);
        MaterialDialog usage = SettingsScreen.dialog();
        assertEquals("This app needs usage access to read the apps' sizes. Allow it on the next screen.",
                usage.getContentView().getText().toString());
        SettingsScreen.press(usage, DialogAction.POSITIVE);
        Intent access = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, access.getAction());
        // Besides opening usage access, the settings intent must carry the new-task flag; the
        // toast and the dismissal follow from the same press.
        assertTrue((access.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("Find this app in the list and turn on usage access", ShadowToast.getTextOfLatestToast());
        assertFalse(usage.isShowing());
        Utils.showAppUsageDialog(main);
        // Each showAppUsageDialog call builds a new dialog, so the variable is bound again before
        // the negative press, which only dismisses it.
        SettingsScreen.press(usage = SettingsScreen.dialog(), DialogAction.NEGATIVE);
        assertFalse(usage.isShowing());

        DialogUtils.showMoreAppsDialog(main);
        MaterialDialog more = SettingsScreen.dialog();
        SettingsScreen.press(more, DialogAction.POSITIVE);
        assertEquals(Uri.parse("market://search?q=Examplesoft"), shadowOf(main).getNextStartedActivity().getData());
        assertFalse(more.isShowing());
        DialogUtils.showMoreAppsDialog(main);
        SettingsScreen.press(more = SettingsScreen.dialog(), DialogAction.NEGATIVE);
        assertFalse(more.isShowing());
        // A null here proves the negative button started nothing, since the positive press's
        // intent was already taken off the queue.
        assertNull(shadowOf(main).getNextStartedActivity());

        // MyPreference exports the user apps when clicked: label, id, APK size, on SD.
        new MyPreference(main, null).performClick();
        File csv = SettingsScreen.csv();
        assertEquals("File Successfully exported to " + csv.getPath(), ShadowToast.getTextOfLatestToast());
        List<String> lines = Files.readAllLines(csv.toPath());
        // The header is the file's second line and the app rows start on the third, eight lines in
        // all.
        assertEquals("App_name,pkg_name,apk_size,on_ext", lines.get(1));
        assertEquals(row("Alpha Phone Only", "com.example.phone", "N"), lines.get(2));
        assertEquals(row("Charlie On SD", "com.example.onsd", "Y"), lines.get(5));
        assertEquals(8, lines.size());
    }

    /**
     * Builds the expected CSV row from the installed APK's real length, so it matches whatever
     * size the fixture gives: quoted label, bare id, quoted size, then the flag. A 3,000-byte APK
     * gives 3000 / 1024 = 2.9296875, which ###.## formats as "2.93 KB".
     */
    private static String row(String label, String id, String onSd) throws Exception {
        File apk = new File(AppHost.context().getPackageManager().getApplicationInfo(id, 0).publicSourceDir);
        return "\"" + label + "\"," + id + ",\"" + new DecimalFormat("###.##").format(apk.length() / 1024.0) + " KB\"," + onSd;
    }
}
