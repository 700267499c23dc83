package com.turingtechnologies.materialscrollbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;

/**
 * Stand-in for MaterialScrollBar's letter indicator: a round
 * bubble with the row's letter, drawn over the list beside the handle while the handle is dragged.
 */
public class AlphabetIndicator extends RecyclerView.ItemDecoration {
    private final Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float size;
    private String text;
    private float centerY;
    private float right;

    public AlphabetIndicator(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        size = 64 * density;
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(32 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Shows the letter with its bubble centred at centerY and ending at right, in list coordinates. */
    void show(String text, float centerY, float right, int color) {
        this.text = text;
        this.centerY = centerY;
        this.right = right;
        bubblePaint.setColor(color);
    }

    void hide() {
        text = null;
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (text == null) return;
        float cx = right - size / 2;
        float cy = Math.max(size / 2, Math.min(centerY, parent.getHeight() - size / 2));
        canvas.drawCircle(cx, cy, size / 2, bubblePaint);
        canvas.drawText(text, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
