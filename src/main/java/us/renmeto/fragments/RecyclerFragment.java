/*
 * Shows a RecyclerView with loading and empty-message views from one shared layout, for adapters
 * of type T. BaseFragment drives it: initViews looks up the three views and calls onViewsReady,
 * then onActivityReady builds the adapter through createAdapter and attaches it with this fragment
 * as click listener. setViewState switches between the loading view and the list with an optional
 * empty message.
 */
package us.renmeto.fragments;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import us.renmeto.AppResources;
import us.renmeto.adapters.AppFilter;
import us.renmeto.viewholder.BaseViewHolder;

public abstract class RecyclerFragment<T extends AppFilter> extends BaseFragment implements
        BaseViewHolder.ItemClickListener {
    public T adapter;
    protected RecyclerView recyclerView;
    private TextView emptyMessageView;
    private View loadingView;

    /**
     * Hook for subclasses once the views are found; empty by default.
     */
    protected void onViewsReady(View view, Bundle savedInstanceState) {
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(AppResources.layout.fragment_recycler, container, false);
    }

    @Override
    protected void onActivityReady(AppCompatActivity activity) {
        // A null adapter is kept but not attached; attachAdapter or swapAdapter can supply one
        // later.
        adapter = createAdapter();
        if (adapter != null) {
            attachAdapter(adapter);
        }
    }

    public abstract T createAdapter();

    @Override
    protected final void initViews(View view, Bundle savedInstanceState) {
        getArguments();
        // The layout must contain recycler_view, loading_view and empty_text, or the setters below
        // throw on null.
        recyclerView = (RecyclerView) view.findViewById(AppResources.id.recycler_view);
        loadingView = view.findViewById(AppResources.id.loading_view);
        emptyMessageView = (TextView) view.findViewById(AppResources.id.empty_text);
        onViewsReady(view, savedInstanceState);
    }

    protected final void setEmptyMessage(int resId) {
        emptyMessageView.setText(resId);
    }

    public final void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public final void attachAdapter(T adapter) {
        this.adapter = adapter;
        // Only installs the adapter when the list has none; later calls update the field and
        // listener but leave the old adapter on screen, which swapAdapter replaces.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(adapter);
        }
        this.adapter.setItemClickListener(this);
    }

    public final void swapAdapter(T adapter) {
        this.adapter = adapter;
        // Replaces the list's adapter unconditionally; null empties the list.
        recyclerView.setAdapter(adapter);
        if (adapter != null) adapter.setItemClickListener(this);
    }

    protected final void showLoading() {
        // The size argument is ignored while loading is true.
        setViewState(true, 1);
    }

    protected final void setViewState(boolean loading, int adapterSize) {
        if (loading) {
            loadingView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            emptyMessageView.setVisibility(View.GONE);
        } else {

            // Example: setViewState(false, 0) shows the list with the empty message;
            // setViewState(false, 5) shows the list alone.
            if (adapterSize == 0) {
                emptyMessageView.setVisibility(View.VISIBLE);
            } else {
                emptyMessageView.setVisibility(View.GONE);
            }
            loadingView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }
}
