/*
 * Adds the same gap on all four sides of every RecyclerView item, so neighbours end up twice the
 * spacing apart, e.g. 8 px gives 16 px between items.
 */
package us.renmeto.decor;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    /**
     * The new value is used on the next layout pass; nothing here requests one.
     */
    public final void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = spacing;
        outRect.right = spacing;
        outRect.bottom = spacing;
        outRect.top = spacing;
    }
}
