/*
 * Shows ColorPickerDialog's swatch grid with an added Cancel button and sends both outcomes to one
 * ColorChooserListener. show first builds a titled builder with the negative button and its
 * callback. It then passes that builder to showSwatches, which adds the grid, builds the dialog
 * and shows it.
 */
package us.renmeto;

import android.app.Activity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * The colour dialog free users get: ColorPickerDialog's swatches with a Cancel button. Cancel
 * reports onPickerCancelled; a tap on a swatch reports onColorSelected.
 */
public class ColorChooserDialog {

    public interface ColorChooserListener {
        void onColorSelected(int position, int color, int swatch);

        void onPickerCancelled();
    }

    public void show(Activity activity, int position, final ColorChooserListener listener, int titleRes) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity).title(titleRes)
                .negativeText(android.R.string.cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        listener.onPickerCancelled();
                    }
                });
        // The Cancel callback must already be on the builder here, because showSwatches calls
        // build(), and builder changes made after that call would not reach the dialog.
        ColorPickerDialog.showSwatches(builder, position, new ColorPickerDialog.ColorPickListener() {
            @Override
            public void onColorPicked(int position, int color, int swatch) {
                listener.onColorSelected(position, color, swatch);
            }
        });
    }
}
