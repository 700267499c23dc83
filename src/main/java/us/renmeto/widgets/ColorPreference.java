package us.renmeto.widgets;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewCompat;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.view.View;

import us.renmeto.app2sdappmgr.R;

/**
 * A preference that shows a colour as a round swatch at the end of its row. The colour is set by
 * the screen, not stored by the preference.
 */
public final class ColorPreference extends Preference {

    private int color;

    public ColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.widget_color_swatch);
    }

    public final void setColor(int color) {
        this.color = color;
        notifyChanged();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View swatch = holder.findViewById(R.id.color_swatch);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(color);
        ViewCompat.setBackground(swatch, circle);
    }
}
