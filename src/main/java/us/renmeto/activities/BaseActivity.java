/*
 * Applies the stored light or dark theme before the window is built, and colours the toolbar,
 * status bar, navigation bar, task entry and Material dialogs. onCreate reads the theme mode from
 * ThemePrefs and picks a style before calling super. After setting content, a subclass such as
 * ToolbarFragmentDrawerActivity calls setupToolbar, applyStatusBarMargin, tintSystemBars and
 * setStatusBarView. The themeMode field and the shared ThemeSingleton and ThemeColors instances
 * carry state between these calls. Status bar work is gated by VersionUtils.isKitKat, and
 * navigation bar and task colour by isAtLeastLollipop.
 */
package us.renmeto.activities;

import android.app.ActivityManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;

import com.afollestad.materialdialogs.internal.ThemeSingleton;
import com.afollestad.materialdialogs.util.DialogUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import us.renmeto.AppResources;
import us.renmeto.image.VersionUtils;
import us.renmeto.util.ThemeColors;
import us.renmeto.util.ThemePrefs;

public abstract class BaseActivity extends AppCompatActivity {

    public interface BaseActivityCallback {}

    /**
     * Stays null until tintSystemBars first runs on a KitKat device, so tintStatusBar checks for
     * null before using it.
     */
    protected SystemBarTintManager tintManager;
    /**
     * Set only by setStatusBarView; tintStatusBar dereferences it, so setStatusBarView must have
     * run before any call to tintStatusBar or refreshThemeColor.
     */
    protected View statusBarView;

    /**
     * Defaults to dark until loadThemeMode replaces it with the stored value.
     */
    public int themeMode = 1;

    protected final int loadThemeMode() {
        // themeMode 1 is the dark theme (isDarkTheme) and 0 the light one (onCreate); the field
        // is refreshed here so later isDarkTheme checks see the stored value.
        themeMode = ThemePrefs.getInstance(this).loadThemeMode("1");
        // Keeps Material dialogs in step with the activity theme even when no setTheme call
        // follows.
        ThemeSingleton.get().darkTheme = isDarkTheme();
        return themeMode;
    }

    private boolean isDarkTheme() {
        return themeMode == 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = loadThemeMode();
        // setTheme has to run before super.onCreate so the style is in place before any view is
        // inflated; a stored value other than 0 or 1 sets no style and leaves the manifest theme.
        switch (theme){
            case 1:
                ThemeSingleton.get().darkTheme = true;
                setTheme(AppResources.style.darkTheme);
                break;
            case 0:
                ThemeSingleton.get().darkTheme = false;
                setTheme(AppResources.style.lightTheme);
                break;
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * The "tinted_navigation_bar" preference defaults to true; when it is off the flag is cleared
     * so the system draws its own navigation bar background instead of the colour.
     */
    public final void tintNavigationBar(int color) {
        if(VersionUtils.isAtLeastLollipop()) {
            if (ThemePrefs.getInstance(this).getBoolean("tinted_navigation_bar", true)) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().setNavigationBarColor(color);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
        }
    }

    /**
     * Pushes the view down by the status bar height, for example 24 pixels, so it is not drawn
     * under the tinted status bar; views whose layout params carry no margins are left untouched.
     */
    protected final void applyStatusBarMargin(View target) {
        if (VersionUtils.isKitKat() && target.getLayoutParams() instanceof android.view.ViewGroup.MarginLayoutParams) {
            ((android.view.ViewGroup.MarginLayoutParams) target.getLayoutParams()).setMargins(0, VersionUtils.getStatusBarHeight(this), 0, 0);
            target.requestLayout();
        }
    }

    /**
     * Sizes the placeholder view to exactly the status bar height and then paints it with the
     * primary colour.
     */
    protected final void setStatusBarView(View view) {
        statusBarView = view;
        if (VersionUtils.isKitKat()) {
            if (statusBarView.getLayoutParams() instanceof android.view.ViewGroup.MarginLayoutParams) {
                ((android.view.ViewGroup.MarginLayoutParams) statusBarView.getLayoutParams()).height = VersionUtils.getStatusBarHeight(this);
                statusBarView.requestLayout();
            }
            tintStatusBar();
        }
    }

    /**
     * The view carries the primary colour and the tint manager is set transparent so its own tint
     * does not cover the view.
     */
    protected final void tintStatusBar() {
        statusBarView.setBackgroundColor(ThemeColors.getInstance().getPrimaryColor());
        if(tintManager != null) {
            tintManager.setTintColor(Color.TRANSPARENT);
        }
    }

    protected final void reapplyAccentColor() {
        applyAccentColor();
    }

    /**
     * Builds the recents entry from the app name, the task icon bitmap and the given colour; if
     * the drawable is not a BitmapDrawable the cast throws, and that or any other exception is
     * printed and ignored.
     */
    protected final void setTaskColor(int color) {
        if(VersionUtils.isAtLeastLollipop()) {
            try {
                setTaskDescription(new ActivityManager.TaskDescription(getString
                        (AppResources.string.appName),
                        ((BitmapDrawable) ContextCompat.getDrawable(this, AppResources.drawable.taskIcon)).getBitmap(), color));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns without effect while no support action bar exists, for example before setupToolbar
     * has run.
     */
    public final void setActionBarColor(int color) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        ThemePrefs.getInstance(this);
        ThemePrefs.isFeatureEnabled();
        actionBar.setBackgroundDrawable(new ColorDrawable(color));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Needs a Toolbar with the toolbar id in the current layout; setSupportActionBar must come
     * before getSupportActionBar, which would otherwise return null here.
     */
    protected final void setupToolbar() {
        int color;
        Toolbar baseToolbar = (Toolbar) findViewById(AppResources.id.toolbar);
        if(isDarkTheme()) baseToolbar.setPopupTheme(AppResources.style.darkPopup);
        else baseToolbar.setPopupTheme(AppResources.style.lightPopup);
        applyStatusBarMargin(baseToolbar);

        setSupportActionBar(baseToolbar);
        color = ThemeColors.getInstance().getPrimaryColor();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setActionBarColor(color);
    }

    /**
     * The task colour comes from the stored theme colour, while the accent is read with a default,
     * stored in ThemeColors, and the value setAccentColor returns drives every dialog button state
     * list and the widget colour.
     */
    protected final void applyAccentColor() {
        setTaskColor(ThemePrefs.getInstance(this).getThemeColor());
        // Use this for changing the whole material dialogs theme
        ThemePrefs pref = ThemePrefs.getInstance(this);
        int color = ThemeColors.getInstance().setAccentColor(pref.getInt("accent_color", ThemePrefs.defaultAccentColor));
        ThemeSingleton.get().positiveColor = DialogUtils.getActionTextStateList(this, color);
        ThemeSingleton.get().neutralColor = DialogUtils.getActionTextStateList(this, color);
        ThemeSingleton.get().negativeColor = DialogUtils.getActionTextStateList(this, color);
        ThemeSingleton.get().widgetColor = color;
    }

    /**
     * Creates the tint manager once and reuses it, enables status bar tinting with the colour,
     * then passes the same colour to the navigation bar.
     */
    public final void tintSystemBars(int color) {
        if (VersionUtils.isKitKat()) {
            if (tintManager == null) {
                tintManager = new SystemBarTintManager(this);
            }
            ThemePrefs.getInstance(this);
            ThemePrefs.isBillingEnabled();
            ThemePrefs.getInstance(this);
            ThemePrefs.isFeatureEnabled();
            tintManager.setTintColor(color);
            tintManager.setStatusBarTintEnabled(true);
            tintNavigationBar(color);
        }
    }
}
