/*
 * Settings base that opens either a palette picker or a custom colour chooser for the theme colour
 * (type 0) or the accent colour (any other type), with the stored palette position preselected.
 * The chosen colour goes to the subclass's applyThemeColorChange or applyAccentColorChange first,
 * and only then to the caller's optional listener. It also handles the home button and back key by
 * popping settings fragments off the back stack, restoring the settings title when the last one is
 * popped.
 */
package us.renmeto.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;

import us.renmeto.AppResources;
import us.renmeto.ColorChooserDialog;
import us.renmeto.ColorPickerDialog;
import us.renmeto.util.ThemePrefs;

public abstract class BaseSettingsActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Any type other than 0 is treated as accent; for example, type 1 preselects the accent
     * position and shows the accent title.
     */
    public final void showColorPicker(final int type, final ColorPickerDialog.ColorPickListener listener) {
        int position;
        int title;
        if (type == 0) {
            position = ThemePrefs.getInstance(this).getThemeColorPosition();
            title = AppResources.picker.themeTitle;
        } else {
            position = ThemePrefs.getInstance(this).getAccentColorPosition();
            title = AppResources.picker.accentTitle;
        }
        new ColorPickerDialog().show(this, position, new ColorPickerDialog.ColorPickListener() {
            @Override
            public final void onColorPicked(int position, int color, int swatch) {
                // The result is routed by the type captured when the dialog was opened, not by
                // anything the dialog reports.
                if (type == 0) {
                    applyThemeColorChange(color, position);
                } else {
                    applyAccentColorChange(color, position);
                }
                // The listener may be null; when present it runs after the subclass has stored and
                // applied the colour.
                if(listener != null){
                    listener.onColorPicked(position, color, swatch);
                }
            }
        }, title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home goes through the same back handling as the back key, and the result of super is
        // still returned.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
   public void onBackPressed() {
        FragmentManager manager = getSupportFragmentManager();
        int backStackCount = manager.getBackStackEntryCount();
        // With an empty back stack the activity closes normally; with one entry the pop returns to
        // the root settings screen, so its title is restored. With two entries the pop leaves the
        // title unchanged.
        if (backStackCount == 0) {
            super.onBackPressed();
        } else {
            manager.popBackStack();
            if (backStackCount == 1) {
                setTitle(AppResources.string.settingsTitle);
            }
        }
    }

    /**
     * Works like showColorPicker but uses the custom chooser dialog and its titles, and also
     * forwards a cancel to onPickerCancelled.
     */
    public final void showColorChooser(final int type, final ColorPickerDialog.ColorPickListener listener) {
        int position;
        int title;
        if (type == 0) {
            position = ThemePrefs.getInstance(this).getThemeColorPosition();
            title = AppResources.picker.customThemeTitle;
        } else {
            position = ThemePrefs.getInstance(this).getAccentColorPosition();
            title = AppResources.picker.customAccentTitle;
        }
        new ColorChooserDialog().show(this, position, new ColorChooserDialog.ColorChooserListener() {
            @Override
            public final void onColorSelected(int position, int color, int swatch) {
                if (type == 0) {
                    applyThemeColorChange(color, position);
                } else {
                    applyAccentColorChange(color, position);
                }
                if(listener != null){
                    listener.onColorPicked(position, color, swatch);
                }
            }
            @Override
            public final void onPickerCancelled() {
                BaseSettingsActivity.this.onPickerCancelled();
            }
        }, title);
    }
    /**
     * Subclasses persist and apply a picked colour here; colorPosition is the palette index later
     * read back as the preselected position.
     */
    protected abstract void applyThemeColorChange(int color, int colorPosition);
    protected abstract void applyAccentColorChange(int color, int colorPosition);
    protected abstract void onPickerCancelled();
}
