package us.renmeto.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import us.renmeto.viewholder.BaseViewHolder;

/**
 * The base of the app list adapters: the rows (AppListAdapter), the row holders a subclass
 * creates and binds, and the list screen that takes the row clicks. T is the row item type, VH
 * the row holder and L the listener the holders report to.
 */
public abstract class AppFilter<T, VH extends RecyclerView.ViewHolder, L> extends AppListAdapter {

    protected BaseViewHolder.ItemClickListener itemClickListener;

    public final void setItemClickListener(BaseViewHolder.ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    protected abstract VH onCreateViewHolder(ViewGroup parent);

    protected abstract void onBindItem(VH holder, int position);

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateViewHolder(parent);
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindItem((VH) holder, position);
    }
}
