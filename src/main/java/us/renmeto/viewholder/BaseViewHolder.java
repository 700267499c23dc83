package us.renmeto.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A row holder that takes the row's clicks and long clicks. T is the row's item type and L the
 * listener the row reports to; subclasses override onItemClick and onLongClick to report.
 */
public abstract class BaseViewHolder<T, L> extends RecyclerView.ViewHolder implements View.OnClickListener,
        View.OnLongClickListener {

    protected final L listener;

    public BaseViewHolder(View itemView, L listener) {
        super(itemView);
        this.listener = listener;
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    @Override
    public final void onClick(View v) {
        onItemClick(v);
    }

    /**
     * The row was clicked. Does nothing here.
     */
    protected void onItemClick(View v) {
    }

    /**
     * Not consumed here.
     */
    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    /**
     * What a list screen does with its rows' clicks.
     */
    public interface ItemClickListener {
        /**
         * The row at position was clicked.
         */
        void toggleSelection(View view, int position);

        boolean onItemLongClick(int position);
    }
}
