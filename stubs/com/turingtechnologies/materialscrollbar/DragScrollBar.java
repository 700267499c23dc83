package com.turingtechnologies.materialscrollbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for MaterialScrollBar's DragScrollBar: a thin bar drawn at
 * the right edge of this view, whose handle follows the list's scroll position. Dragging the
 * handle scrolls the list and, when the adapter is an INameableAdapter, shows the letter of the
 * row at the handle through the indicator. Nothing is drawn while the list cannot scroll.
 */
public class DragScrollBar extends View {
    private final Paint barPaint = new Paint();
    private final Paint handlePaint = new Paint();
    private final float barWidth;
    private final float handleHeight;
    private RecyclerView recyclerView;
    private AlphabetIndicator indicator;
    private boolean dragging;
    private float dragY;

    public DragScrollBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        barWidth = 6 * density;
        handleHeight = 48 * density;
        setHandleColour(Color.GRAY);
        setBarColour(Color.GRAY);
    }

    /** Attaches the bar to the list. */
    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                invalidate();
            }
        });
        if (indicator != null) recyclerView.addItemDecoration(indicator);
    }

    /** Sets the letter indicator shown while dragging. */
    public void setIndicator(AlphabetIndicator indicator) {
        this.indicator = indicator;
        if (recyclerView != null) recyclerView.addItemDecoration(indicator);
    }

    /** Sets the handle's colour. */
    public void setHandleColour(int color) {
        handlePaint.setColor(color);
        invalidate();
    }

    /** Sets the bar's colour; it is drawn at a quarter of its opacity so the handle stands out. */
    public void setBarColour(int color) {
        barPaint.setColor(color);
        barPaint.setAlpha(Color.alpha(color) / 4);
        invalidate();
    }

    private boolean canScroll() {
        return recyclerView != null && recyclerView.computeVerticalScrollRange() > recyclerView.computeVerticalScrollExtent();
    }

    private float handleTop() {
        float track = Math.max(0, getHeight() - handleHeight);
        if (dragging) return Math.max(0, Math.min(dragY - handleHeight / 2, track));
        float scrollable = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent();
        return track * Math.min(1, recyclerView.computeVerticalScrollOffset() / scrollable);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!canScroll()) return;
        float left = Math.max(0, getWidth() - barWidth);
        float top = handleTop();
        canvas.drawRect(left, 0, getWidth(), getHeight(), barPaint);
        canvas.drawRect(left, top, getWidth(), top + handleHeight, handlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch on the handle starts a drag; other touches go to the views below.
                if (!canScroll() || event.getY() < handleTop() || event.getY() > handleTop() + handleHeight) return false;
                dragging = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                scrollTo(event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) scrollTo(event.getY());
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (indicator != null) indicator.hide();
                recyclerView.invalidate();
                invalidate();
                return true;
        }
        return false;
    }

    private void scrollTo(float y) {
        dragY = y;
        invalidate();
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        int count = adapter == null ? 0 : adapter.getItemCount();
        if (count == 0) return;
        float track = Math.max(1, getHeight() - handleHeight);
        float fraction = Math.max(0, Math.min(1, (y - handleHeight / 2) / track));
        int position = Math.round(fraction * (count - 1));
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
        } else {
            recyclerView.scrollToPosition(position);
        }
        if (indicator != null && adapter instanceof INameableAdapter) {
            int[] bar = new int[2];
            int[] list = new int[2];
            getLocationInWindow(bar);
            recyclerView.getLocationInWindow(list);
            float centerY = bar[1] - list[1] + handleTop() + handleHeight / 2;
            float right = Math.min(recyclerView.getWidth(), bar[0] - list[0] + getWidth() - barWidth) - barWidth;
            indicator.show(String.valueOf(((INameableAdapter) adapter).getCharacterForElement(position)), centerY, right, handlePaint.getColor());
            recyclerView.invalidate();
        }
    }
}
