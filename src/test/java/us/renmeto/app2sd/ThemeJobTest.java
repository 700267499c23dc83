/*
 * Covers the theme screen end to end and the preference reads under it. The first test drives the
 * settings activity through taps and dialogs and, after each choice, checks both the stored
 * preferences and what the open main screen and settings window now show; it re-reads the main
 * screen through its controller because theme changes restart it. The second checks that a
 * main-screen instance replaced by recreation no longer follows preference changes. The third
 * calls ThemePrefs directly, with no screen shown. The helpers wait for the main screen's loader,
 * click a palette swatch, read the system-bar window flag and resolve whether a theme is light.
 */
package us.renmeto.app2sd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.GridLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import us.renmeto.app2sd.fragments.SdCardAppsFragment;
import us.renmeto.app2sdappmgr.R;
import us.renmeto.util.ThemeColors;
import us.renmeto.util.ThemePrefs;

/** The theme screen, and the theme preferences it rests on. */
@RunWith(RobolectricTestRunner.class)
public class ThemeJobTest {

    private static final int TEAL = 0xFF009688;   // palette position 9
    private static final int AMBER = 0xFFFFC107;  // palette position 11

    @Test
    public void themeScreenRecoloursTheOpenMainScreen() throws Exception {
        AppHost.installUsualApps();
        AppHost.grantUsageAccess();
        ActivityController<MainActivity> mainScreen = AppHost.launch();
        SettingActivity settings = SettingsScreen.open(loaded(mainScreen));
        // The theme screen stores its defaults when first shown; the main screen restarts on them.
        SettingsScreen.tap(settings, "theme");
        // After the restart the controller's get() returns the new instance, so main is read here,
        // after the tap, not before it.
        MainActivity main = loaded(mainScreen);

        // Free users get the chooser; its cancel opens the pro app's store page.
        SettingsScreen.tap(settings, "theme_color");
        assertEquals("Choose theme colour", SettingsScreen.dialog().getTitleView().getText().toString());
        // NEGATIVE is the cancel button; pressing it records the store intent on the settings
        // activity's shadow, and the next line takes that intent off.
        SettingsScreen.press(SettingsScreen.dialog(), DialogAction.NEGATIVE);
        assertEquals(Uri.parse("market://details?id=us.renmeto.materialapp2sdpro"),
                shadowOf(settings).getNextStartedActivity().getData());

        SettingsScreen.tap(settings, "theme_color");
        pickSwatch(9);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppHost.context());
        assertEquals(9, prefs.getInt("theme_color_position", -1));
        assertEquals(TEAL, prefs.getInt("theme_color", 0));
        // The drawer fragment's root view is the ListView itself; the background view checked
        // below is found inside that list.
        ListView drawer = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.drawerContainer).getView();
        for (View bar : new View[]{main.findViewById(R.id.toolbar), main.findViewById(R.id.statusBar),
                main.findViewById(R.id.tab_layout), main.findViewById(R.id.tab_header), drawer.findViewById(R.id.background)}) {
            // bar.toString() as the message names the view that failed; a background that is not a
            // plain ColorDrawable fails with a ClassCastException instead.
            assertEquals(bar.toString(), TEAL, ((ColorDrawable) bar.getBackground()).getColor());
        }
        assertEquals(TEAL, main.getWindow().getNavigationBarColor());

        SettingsScreen.tap(settings, "accent_color");
        assertEquals("Choose accent colour", SettingsScreen.dialog().getTitleView().getText().toString());
        pickSwatch(11);
        assertEquals(11, prefs.getInt("accent_color_position", -1));
        assertEquals(AMBER, prefs.getInt("accent_color", 0));
        // The drawer list gets children only once measured and laid out; child 1 is its second
        // row, whose title is expected in the accent colour.
        drawer.measure(0, 0);
        drawer.layout(0, 0, 600, 2000);
        assertEquals(AMBER, ((TextView) drawer.getChildAt(1).findViewById(R.id.drawer_item_title)).getCurrentTextColor());
        View moveButton = SettingsScreen.page(main, SdCardAppsFragment.class).findViewById(R.id.bkp);
        // The move button carries the accent as its background tint, not as its background colour.
        assertEquals(AMBER, ViewCompat.getBackgroundTintList(moveButton).getDefaultColor());

        // Tinted navigation bar off, then on again.
        SettingsScreen.tap(settings, "tinted_navigation_bar");
        // Off is checked on both windows; on is checked on the settings window only, whose
        // navigation bar also takes the primary colour, still teal.
        assertFalse(tinted(main.getWindow()) || tinted(settings.getWindow()));
        SettingsScreen.tap(settings, "tinted_navigation_bar");
        assertTrue(tinted(settings.getWindow()));
        assertEquals(TEAL, settings.getWindow().getNavigationBarColor());

        // Base theme: dark ("1", the default) to light ("0"); the screens restart in it.
        assertFalse(isLight(settings));
        SettingsScreen.tap(settings, "base_theme");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // Drains the item click, which stores the choice and finishes the settings activity so it
        // starts again in the new theme.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", prefs.getString("base_theme", null));
        assertTrue(settings.isFinishing());
        // The finished activity's shadow holds the intent for its successor, which start builds
        // and returns.
        settings = SettingsScreen.start(shadowOf(settings).getNextStartedActivity());
        assertTrue(isLight(settings));
        // loaded re-reads the main screen, which has restarted in the light theme as well.
        assertTrue(isLight(loaded(mainScreen)));

        // Pro users (a purchase the app never records itself) get the picker, with no cancel.
        prefs.edit().putBoolean("proversion", true).commit();
        // Taps theme again on the restarted settings activity before reaching the colour row, as
        // the first pass did.
        SettingsScreen.tap(settings, "theme");
        SettingsScreen.tap(settings, "theme_color");
        MaterialDialog picker = SettingsScreen.dialog();
        assertEquals("Theme colour", picker.getTitleView().getText().toString());
        assertEquals(View.GONE, picker.getActionButton(DialogAction.NEGATIVE).getVisibility());
        pickSwatch(11);
        // A pick in the pro picker updates the shared colour state and the stored position at
        // once.
        assertEquals(AMBER, ThemeColors.getInstance().getPrimaryColor());
        assertEquals(11, ThemePrefs.getInstance(settings).getThemeColorPosition());
    }

    @Test
    public void aRecreatedMainScreenLeavesTheOldInstanceOutOfThemeChanges() throws Exception {
        AppHost.installUsualApps();
        MainActivity old = AppHost.launchLoaded();
        // A freshly launched main screen draws its own system-bar backgrounds while the tint
        // preference keeps its default.
        assertTrue(tinted(old.getWindow()));
        // recreate replaces the instance the controller's get() returns; old still refers to the
        // earlier one.
        AppHost.screen.recreate();
        MainActivity now = loaded(AppHost.screen);
        // The change goes straight to the preferences with no settings screen shown, so the window
        // changes through the preferences alone.
        ThemePrefs.getInstance(now).getPreferences().edit().putBoolean("tinted_navigation_bar", false).commit();
        assertFalse(tinted(now.getWindow()));
        // The replaced instance keeps the flag it had, so it no longer reacts to the change.
        assertTrue(tinted(old.getWindow()));
    }

    @Test
    public void themeModeAndColourPositions() throws Exception {
        AppHost.newProcess();
        ThemePrefs prefs = ThemePrefs.getInstance(AppHost.context());
        SharedPreferences stored = PreferenceManager.getDefaultSharedPreferences(AppHost.context());
        // Nothing stored: the fallback, numeric or not.
        assertEquals(1, prefs.loadThemeMode("1"));
        // loadThemeMode also sets the dark flag on the shared ThemeColors, which these checks read
        // back.
        assertTrue(ThemeColors.getInstance().darkTheme);
        assertEquals(0, prefs.loadThemeMode("0"));
        assertFalse(ThemeColors.getInstance().darkTheme);
        // With nothing stored, a null fallback gives mode 0, the light mode.
        assertEquals(0, prefs.loadThemeMode(null));
        // A stored value wins over the fallback; a non-numeric one gives the fallback's mode.
        stored.edit().putString("base_theme", "0").commit();
        assertEquals(0, prefs.loadThemeMode("1"));
        stored.edit().putString("base_theme", "dark").commit();
        assertEquals(1, prefs.loadThemeMode("1"));
        assertEquals(0, prefs.loadThemeMode("0"));

        // The default positions mark the default colours in the dialogs' palette.
        TypedArray palette = AppHost.context().getResources().obtainTypedArray(R.array.color_palette);
        // getColor returns 0 for an index past the palette, so a default position outside it fails
        // these checks.
        assertEquals(prefs.getThemeColor(), palette.getColor(prefs.getThemeColorPosition(), 0));
        assertEquals(ThemePrefs.defaultAccentColor, palette.getColor(prefs.getAccentColorPosition(), 0));
        // recycle returns the TypedArray to the resources' pool; it is not read after this.
        palette.recycle();
    }

    /** The main screen's current instance once its loader has delivered. */
    private static MainActivity loaded(final ActivityController<MainActivity> screen) throws Exception {
        AppHost.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // get() is read on each poll because a restart replaces the instance; loaded means
                // at least one app counted and no loader with id 2 still registered.
                return screen.get().appCount > 0 && screen.get().getSupportLoaderManager().getLoader(2) == null;
            }
        });
        return screen.get();
    }

    private static void pickSwatch(int position) {
        MaterialDialog dialog = SettingsScreen.dialog();
        ((GridLayout) dialog.getCustomView().findViewById(R.id.color_grid)).getChildAt(position).performClick();
        // Drains the swatch click so the dialog has closed and the choice is stored before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    private static boolean tinted(Window window) {
        // The flag means the window draws its own system-bar backgrounds, which lets a navigation
        // bar colour show.
        return (window.getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS) != 0;
    }

    private static boolean isLight(Activity activity) {
        TypedValue value = new TypedValue();
        // Resolving with true follows references to the final value; a boolean attribute resolves
        // to non-zero data when true.
        activity.getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.isLightTheme, value, true);
        return value.data != 0;
    }
}
