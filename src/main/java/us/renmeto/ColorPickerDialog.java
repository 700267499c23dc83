/*
 * Builds a dialog with a grid of round swatches, one for each entry of R.array.color_palette, and
 * reports the tapped entry to a ColorPickListener. show supplies a builder that has only a title.
 * showSwatches inflates the grid, builds the dialog, fills the grid and then shows it.
 * ColorChooserDialog reuses showSwatches with its own builder.
 */
package us.renmeto;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;

import com.afollestad.materialdialogs.MaterialDialog;

import us.renmeto.app2sdappmgr.R;
import us.renmeto.util.ThemeColors;

/**
 * A dialog of round colour swatches, one for each colour of R.array.color_palette. The stored
 * position is ringed. A tap closes the dialog and reports the position and its colour; the
 * swatch value reported is that colour too.
 */
public class ColorPickerDialog {

    public interface ColorPickListener {
        void onColorPicked(int position, int color, int swatch);
    }

    public void show(Activity activity, int position, ColorPickListener listener, int titleRes) {
        showSwatches(new MaterialDialog.Builder(activity).title(titleRes), position, listener);
    }

    /**
     * Puts the swatch grid into the builder's dialog and shows it. ColorChooserDialog builds on
     * this.
     */
    static void showSwatches(MaterialDialog.Builder builder, int selected, final ColorPickListener listener) {
        final Context context = builder.getContext();
        View content = LayoutInflater.from(context).inflate(R.layout.widget_color_grid, null);
        GridLayout grid = (GridLayout) content.findViewById(R.id.color_grid);
        // The dialog is built before the loop because each swatch's click handler captures it in
        // order to dismiss it.
        final MaterialDialog dialog = builder.customView(content, false).build();

        TypedArray palette = context.getResources().obtainTypedArray(R.array.color_palette);
        float density = context.getResources().getDisplayMetrics().density;
        // Size and margin are given in dp and converted to pixels by density. For example, at
        // density 3.0 a swatch is 144 px square with a 24 px margin on each side.
        int size = (int) (48 * density);
        int margin = (int) (8 * density);
        for (int i = 0; i < palette.length(); i++) {
            final int position = i;
            // An undefined palette entry yields Color.BLACK.
            final int color = palette.getColor(i, Color.BLACK);
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(color);
            // Only the entry whose index equals selected gets a 3 dp ring, white on the dark theme
            // and black otherwise. A selected value outside 0..length-1, such as -1, rings no
            // swatch.
            if (i == selected) {
                circle.setStroke((int) (3 * density), ThemeColors.getInstance().darkTheme ? Color.WHITE : Color.BLACK);
            }
            View swatch = new View(context);
            ViewCompat.setBackground(swatch, circle);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(margin, margin, margin, margin);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the listener runs, and color is passed as
                    // both the colour and the swatch argument.
                    dialog.dismiss();
                    listener.onColorPicked(position, color, color);
                }
            });
            grid.addView(swatch, params);
        }
        // recycle releases the TypedArray once every colour has been read, so palette must not be
        // read after this line.
        palette.recycle();

        dialog.show();
    }
}
