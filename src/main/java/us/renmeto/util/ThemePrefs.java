/*
 * Singleton wrapper over the default SharedPreferences for theme settings: base theme id, theme
 * and accent color positions, theme color and a pro flag. Creating the instance replaces the
 * static default colors with the app's primary and accent resource colors, which ThemeColors picks
 * up only if it is created afterwards. Reads return the given default and writes do nothing when
 * prefs is null, as for an instance from the protected no-argument constructor. loadThemeMode and
 * getThemeColor also push their results into ThemeColors.
 */
package us.renmeto.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import us.renmeto.AppResources;
import us.renmeto.image.VersionUtils;

public class ThemePrefs extends SettingsBase {

    /**
     * Overwritten by the first getInstance call with the primary and accent resource colors.
     */
    public static int defaultThemeColor = 0xFFff00ff;
    public static int defaultAccentColor = 0xFF00ffff;
    private static ThemePrefs instance;
    protected SharedPreferences prefs;
    private static ThemeStyle defaultTheme = ThemeStyle.DEFAULT;

    private ThemePrefs(final Context context) {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);

        defaultThemeColor = ContextCompat.getColor(context, AppResources.color.primary);
        defaultAccentColor = ContextCompat.getColor(context, AppResources.color.accent);
    }

    protected ThemePrefs() {

    }

    public static ThemePrefs getInstance(final Context context) {
        if (instance == null) {
            instance = new ThemePrefs(context);
        }
        return instance;
    }

    public final void putInt(String key, final int value) {
        if (this.prefs == null) {
            return;
        }
        final SharedPreferences.Editor editor = this.prefs.edit();
        // commit writes synchronously before returning; its boolean result is ignored.
        editor.putInt(key, value).commit();
    }

    public final int getInt(String key, final int defValue) {
        if (this.prefs == null) {
            return defValue;
        }
        return this.prefs.getInt(key, defValue);
    }

    public final int getThemeColor() {
        // Reads the stored color, falling back to the default, stores it in ThemeColors and
        // returns that same value.
        return ThemeColors.getInstance().setPrimaryColor(getInt("theme_color", defaultThemeColor));
    }

    public final String getBaseThemeId() {
        // Returns the stored base_theme string, or "1" when none is saved.
        return readBaseTheme("1");
    }

    public final boolean isProVersion() {
        return getBoolean("proversion", false);
    }

    public final void putBoolean2(String key, final Boolean aBoolean) {
        if (this.prefs == null) {
            return;
        }
        // aBoolean is unboxed, so passing null throws NullPointerException; the same holds for
        // getBoolean's default.
        this.prefs.edit().putBoolean(key, aBoolean).commit();
    }

    public final boolean getBoolean(String key, final Boolean aBoolean) {
        if (this.prefs == null) {
            return aBoolean;
        }
        return this.prefs.getBoolean(key, aBoolean);
    }

    public final int getThemeColorPosition() {
        return getInt("theme_color_position", 4);
    }

    public final int getAccentColorPosition() {
        return getInt("accent_color_position", 5);
    }

    public final int loadThemeMode(String baseThemeId) {
        int baseTheme;
        try {
            // baseThemeId is only the fallback for readBaseTheme, so a stored base_theme wins;
            // e.g. stored "1" gives 1 and sets darkTheme true.
            baseTheme = Integer.parseInt(readBaseTheme(baseThemeId));
            Log.e("theme", String.valueOf(baseTheme));
        } catch (NumberFormatException e) {
            // Reached when the stored or default string is not an integer;
            // VersionUtils.parseThemeIndex then maps baseThemeId itself.
            baseTheme = VersionUtils.parseThemeIndex(baseThemeId);
        }

        ThemeColors.getInstance().darkTheme = (baseTheme == 1);
        return baseTheme;
    }

    public static boolean isFeatureEnabled() {
        return true;
    }

    public static boolean isBillingEnabled() {
        return true;
    }

    /**
     * Returns null for an instance made by the no-argument constructor.
     */
    public SharedPreferences getPreferences() {
        return this.prefs;
    }

    // Reads the stored base theme, falling back to the given value
    private String readBaseTheme(final String defValue) {
        if (this.prefs == null) {
            return defValue;
        }
        return this.prefs.getString("base_theme", defValue);
    }
}
