/*
 * Checks that app rows get their icons through ImageLoader: the Internal tab's rows by the "app:"
 * handler keyed by package id, and a single ImageView by the "installedApp:" handler keyed by APK
 * path. Each app gets its own one-pixel bitmap as both its normal and its unbadged icon, so a
 * row's bitmap shows which app's icon it received. Icons arrive later than the rows, so each check
 * waits with AppHost.idleUntil rather than asserting at once.
 */
package us.renmeto.app2sd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import us.renmeto.app2sd.fragments.AppsTabFragment;
import us.renmeto.app2sdappmgr.R;
import us.renmeto.image.ImageLoader;

/** Each row shows its app's icon through the image loader; the placeholder until then. */
@RunWith(RobolectricTestRunner.class)
public class IconsJobTest {

    @Test
    public void rowsShowTheirAppsIcons() throws Exception {
        AppHost.installUsualApps();
        // The host's icons: one colour an app, as each installed app (and its APK) has its own.
        final Map<String, Bitmap> icons = new HashMap<>();
        PackageManager pm = AppHost.context().getPackageManager();
        // The colour rises by one for each app, so no two icons are equal.
        int colour = 0xFF000010;
        for (String id : new String[]{"com.example.onsd", "com.example.phone", "com.example.frozen", "us.renmeto.app2sdappmgr"}) {
            Bitmap icon = Bitmap.createBitmap(new int[]{colour++}, 1, 1, Bitmap.Config.ARGB_8888);
            icons.put(id, icon);
            shadowOf(pm).setApplicationIcon(id, new BitmapDrawable(AppHost.context().getResources(), icon));
            // Both lookups return the same bitmap, so the check holds whichever one the loader
            // uses.
            shadowOf(pm).setUnbadgedApplicationIcon(id, new BitmapDrawable(AppHost.context().getResources(), icon));
        }
        final MainActivity main = AppHost.launchLoaded();

        // The Internal tab's rows, through the "app:" handler (package id).
        final Map<String, View> rows = SettingsScreen.rows(main, AppsTabFragment.class);
        // Only the code-2 user apps are in the Internal tab; the keys include the version suffix.
        assertEquals("[Alpha Phone Only V1.0, App2SD V1.0, Echo Frozen V1.0]", rows.keySet().toString());
        AppHost.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // == compares identity: each row must show the exact bitmap registered for its
                // app.
                return icon(rows.get("Alpha Phone Only V1.0")) == icons.get("com.example.phone")
                        && icon(rows.get("Echo Frozen V1.0")) == icons.get("com.example.frozen")
                        && icon(rows.get("App2SD V1.0")) == icons.get("us.renmeto.app2sdappmgr");
            }
        });

        // The "installedApp:" handler (APK path): the placeholder shows until the icon is loaded.
        final ImageView view = new ImageView(main);
        // Given the app_icon id so that icon(), which calls findViewById on it, finds the view
        // itself.
        view.setId(R.id.app_icon);
        ImageLoader.getInstance(main).loadImage("installedApp:" + pm.getApplicationInfo("com.example.onsd", 0).publicSourceDir, view);
        // Before the load ends, the view shows the placeholder resource.
        assertEquals(R.drawable.app_icon_placeholder, shadowOf(view.getDrawable()).getCreatedFromResId());
        AppHost.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return icon(view) == icons.get("com.example.onsd");
            }
        });
    }

    private static Bitmap icon(View row) {
        Drawable shown = ((ImageView) row.findViewById(R.id.app_icon)).getDrawable();
        // Null for any drawable that isn't a BitmapDrawable, so the wait simply goes on.
        return shown instanceof BitmapDrawable ? ((BitmapDrawable) shown).getBitmap() : null;
    }
}
