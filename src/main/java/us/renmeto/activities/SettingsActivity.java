/*
 * Handles colour choices made in the settings pickers. Each change stores both the palette
 * position and the colour value in ThemePrefs, updates the shared ThemeColors, applies the colour
 * where needed, and broadcasts it so other open activities, such as ToolbarFragmentDrawerActivity
 * through its receiver, can repaint.
 */
package us.renmeto.activities;

import android.content.Intent;
import android.os.Bundle;

import com.afollestad.materialdialogs.internal.ThemeSingleton;
import com.afollestad.materialdialogs.util.DialogUtils;

import us.renmeto.util.ThemeColors;
import us.renmeto.util.ThemePrefs;

public abstract class SettingsActivity extends BaseSettingsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected final void applyThemeColorChange(int colour, int colourPosition) {
        // The position is stored apart from the colour so the next picker opens on the same
        // palette entry.
        ThemePrefs.getInstance(this).putInt("theme_color_position", colourPosition);
        ThemePrefs.getInstance(this).putInt("theme_color", colour);
        ThemeColors.getInstance().setPrimaryColor(colour);
        setActionBarColor(colour);
        tintSystemBars(colour);
        // The action and the "color" extra match what ThemeChangeReceiver listens for and reads.
        sendBroadcast(new Intent("theme_color_changed").putExtra("color", colour));
    }

    @Override
    protected final void applyAccentColorChange(int colour, int colourPosition) {
        ThemePrefs.getInstance(this).putInt("accent_color_position", colourPosition);
        ThemePrefs.getInstance(this).putInt("accent_color", colour);
        ThemeColors.getInstance().setAccentColor(colour);
        // Mirrors BaseActivity.applyAccentColor so dialogs opened after this change use the new
        // accent; no bar of this activity is repainted here.
        ThemeSingleton.get().positiveColor = DialogUtils.getActionTextStateList(this, colour);
        ThemeSingleton.get().neutralColor = DialogUtils.getActionTextStateList(this, colour);
        ThemeSingleton.get().negativeColor = DialogUtils.getActionTextStateList(this, colour);
        ThemeSingleton.get().widgetColor = colour;
        sendBroadcast((new Intent("accent_color_changed")).putExtra("color", colour));
    }

}
