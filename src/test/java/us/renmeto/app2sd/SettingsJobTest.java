/*
 * Checks the settings screen reached both from the navigation drawer and from SettingsScreen.open,
 * the preferences it shows and the intents its tappable entries start. It also checks the menu's
 * two store links, and that toggling the ignore preference reloads the Movable list.
 * SettingsScreen supplies the helpers for opening the screen, reading the shown fragment, tapping
 * a preference by key and reading list rows. Started intents are read from each activity's shadow
 * queue right after the action that starts them.
 */
package us.renmeto.app2sd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import us.renmeto.app2sd.cache.CacheManager;
import us.renmeto.app2sd.fragments.MoveAppsFragment;
import us.renmeto.app2sdappmgr.R;
import us.renmeto.model.AppInfo;

/** Settings, its store links, and the ignore broadcast the lists reload on. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

    /**
     * The app's own package id; the share text and the store links below are built from it.
     */
    private static final String ID = "us.renmeto.app2sdappmgr";

    @Test
    public void settingsScreenFromDrawerAndMenu() throws Exception {
        AppHost.installUsualApps();
        MainActivity main = AppHost.launchLoaded();

        // The drawer's "Settings" row (row 0 is the header) opens the settings screen.
        ListView drawer = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.drawerContainer).getView();
        // Position 0 is the header, so Settings sits at position 4; the click passes no view and
        // id 4.
        assertEquals("Settings", drawer.getAdapter().getItem(4));
        drawer.performItemClick(null, 4, 4);
        // Advances the main looper clock by 400 ms so that tasks the click posted with a delay
        // have run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // Building the activity from the recorded intent proves the intent targets the settings
        // screen; it is finished at once, and a separate screen is opened next.
        SettingsScreen.start(shadowOf(main).getNextStartedActivity()).finish();

        SettingActivity settings = SettingsScreen.open(main);
        PreferenceFragmentCompat screen = SettingsScreen.shown(settings);
        for (String key : new String[]{"ignore", "rec", "export", "view_on_play_store", "privacy_policy", "free",
                "notify", "theme", "show_appmgr", "clear_cache", "actionmode_click", "multiple_selection",
                "checkbox_preference"}) {
            // The key is the failure message, so a missing preference is named.
            assertNotNull(key, screen.findPreference(key));
        }
        assertTrue(settings.findViewById(R.id.ad) instanceof com.common.admobadlib.BannerAdView);

        SettingsScreen.tap(settings, "rec");
        // Recommend and feedback each wrap their intent in a chooser, and the inner intent is the
        // chooser's EXTRA_INTENT.
        Intent shared = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("Recommend you download this app named App2SD from link:https://play.google.com/store/apps/details?id="
                + ID + " or Google play link:market://details?id=" + ID, shared.getStringExtra(Intent.EXTRA_TEXT));

        SettingsScreen.tap(settings, "free");
        Intent mail = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Feedback for App2SD", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        SettingsScreen.tap(settings, "view_on_play_store");
        assertEquals(Uri.parse("market://details?id=" + ID), shadowOf(settings).getNextStartedActivity().getData());

        SettingsScreen.tap(settings, "privacy_policy");
        Intent tab = shadowOf(settings).getNextStartedActivity();
        assertEquals(Uri.parse("https://example.com/privacy-policy"), tab.getData());
        // The session extra marks the view intent as a custom-tab launch rather than a plain
        // browser view.
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"));

        SettingsScreen.tap(settings, "theme");
        // Tapping theme swaps the shown fragment for the theme settings and retitles the activity.
        assertTrue(SettingsScreen.shown(settings) instanceof us.renmeto.fragments.SettingsFragment);
        assertEquals("Theme", settings.getTitle().toString());
    }

    @Test
    public void storeLinksFromTheMenu() throws Exception {
        AppHost.installUsualApps();
        MainActivity main = AppHost.launchLoaded();
        shadowOf(main).clickMenuItem(R.id.gopro);
        Intent pro = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pro.getAction());
        // Go pro points at a different package id from the app's own link, which is checked next.
        assertEquals(Uri.parse("market://details?id=us.renmeto.materialapp2sdpro"), pro.getData());
        shadowOf(main).clickMenuItem(R.id.freeapp);
        assertEquals(Uri.parse("market://details?id=" + ID), shadowOf(main).getNextStartedActivity().getData());
    }

    @Test
    public void ignoreToggleReloadsTheLists() throws Exception {
        AppHost.installUsualApps();
        AppInfo ignored = new AppInfo();
        ignored.setPackageName("com.example.movable");
        // The app is marked ignored before launch, so the list loads with the mark already set;
        // with the ignore preference off it is still shown, which gives two rows.
        CacheManager.ignoreApp(ignored, AppHost.context());
        MainActivity main = AppHost.launchLoaded();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(0).select();
        assertEquals(2, SettingsScreen.rows(main, MoveAppsFragment.class).size());

        SettingActivity settings = SettingsScreen.open(main);
        // The first tap turns ignore on, and the list reloads without the ignored app, leaving one
        // row keyed by label and version; the second tap turns it off and both rows return.
        SettingsScreen.tap(settings, "ignore");
        assertEquals("[Delta Prefers SD V1.0]", SettingsScreen.rows(main, MoveAppsFragment.class).keySet().toString());
        SettingsScreen.tap(settings, "ignore");
        assertEquals(2, SettingsScreen.rows(main, MoveAppsFragment.class).size());
    }
}
