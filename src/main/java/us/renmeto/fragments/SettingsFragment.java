/*
 * Backs the theme settings screen and reacts to its preferences. setupPreferences finds the base
 * theme, theme color, accent color and tinted navigation bar entries by key, shows the current
 * colors from ThemeColors and registers this fragment as listener. Changing the base theme
 * restarts the activity with fades so the new theme applies; clicking a color opens the host's
 * picker for pro users or its chooser otherwise, passing type 0 for the theme color and 1 for the
 * accent, and writes the picked color into the preference's swatch. The host activity must be a
 * BaseSettingsActivity.
 */
package us.renmeto.fragments;

import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceScreen;

import us.renmeto.AppResources;
import us.renmeto.ColorPickerDialog;
import us.renmeto.activities.BaseSettingsActivity;
import us.renmeto.util.ThemeColors;
import us.renmeto.util.ThemePrefs;
import us.renmeto.widgets.ColorPreference;

public final class SettingsFragment extends BasePreferenceFragment implements
        Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    /**
     * Kept so the listeners can tell by identity which preference fired.
     */
    private CheckBoxPreference tintedNavBarPref;
    private ListPreference baseThemePref;
    private ColorPreference themeColorPref;
    private ColorPreference accentColorPref;

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference == baseThemePref) {
            // The activity finishes and restarts from its own intent so it rebuilds under the new
            // theme, with fade transitions set around both steps.
            getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            getActivity().finish();
            getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            startActivity(getActivity().getIntent());
            // True lets the preference store the new value.
            return true;
        }
        // Every other change is accepted as is.
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference == themeColorPref) {
            // Pro users get showColorPicker, others showColorChooser; both get a listener that
            // only updates the swatch.
            if (ThemePrefs.getInstance(getActivity()).isProVersion()) {
                ((BaseSettingsActivity) getActivity()).showColorPicker(
                        0, new ColorPickerDialog.ColorPickListener() {
                            @Override
                            public void onColorPicked(int type, int color, int index) {
                                // Only the swatch shown in the list changes here; this code does
                                // not save the color.
                                themeColorPref.setColor(color);
                            }
                        });
            } else {
                ((BaseSettingsActivity) getActivity()).showColorChooser(
                        0, new ColorPickerDialog.ColorPickListener() {
                            @Override
                            public void onColorPicked(int type, int color, int index) {
                                themeColorPref.setColor(color);
                            }
                        });
            }
            // True marks the click as handled.
            return true;
        } else if (preference == accentColorPref) {
            if (ThemePrefs.getInstance(getActivity()).isProVersion()) {
                ((BaseSettingsActivity) getActivity()).showColorPicker(
                        1, new ColorPickerDialog.ColorPickListener() {
                            @Override
                            public void onColorPicked(int type, int color, int index) {
                                accentColorPref.setColor(color);
                            }
                        });
            } else {
                ((BaseSettingsActivity) getActivity()).showColorChooser(
                        1, new ColorPickerDialog.ColorPickListener() {
                            @Override
                            public void onColorPicked(int type, int color, int index) {
                                accentColorPref.setColor(color);
                            }
                        });
            }
            return true;
        } else if (preference == tintedNavBarPref) {
            ((BaseSettingsActivity) getActivity()).tintNavigationBar(ThemeColors.getInstance().getPrimaryColor());
            return true;
        }
        // False leaves clicks on any other preference to the default handling.
        return false;
    }

    @Override
    protected final int getTitleRes() {
        return AppResources.string.theme_settings_title;
    }

    @Override
    protected final int getPreferencesXml() {
        return AppResources.xml.theme_preferences;
    }

    @Override
    protected final void setupPreferences(PreferenceScreen root) {
        // Each key must exist in theme_preferences with the matching preference type, or these
        // lines throw.
        baseThemePref = (ListPreference) root.findPreference("base_theme");
        baseThemePref.setOnPreferenceChangeListener(this);

        themeColorPref = (ColorPreference) root.findPreference("theme_color");
        accentColorPref = (ColorPreference) root.findPreference("accent_color");

        // The swatches show the colors in effect when the screen opens.
        themeColorPref.setColor(ThemeColors.getInstance().getPrimaryColor());
        accentColorPref.setColor(ThemeColors.getInstance().getAccentColor());

        accentColorPref.setOnPreferenceClickListener(this);
        themeColorPref.setOnPreferenceClickListener(this);

        tintedNavBarPref = (CheckBoxPreference) root.findPreference("tinted_navigation_bar");
        // The checkbox is handled by click, not by change, so onPreferenceChange never sees it.
        tintedNavBarPref.setOnPreferenceClickListener(this);
    }
}
