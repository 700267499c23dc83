package us.renmeto.adapters;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import us.renmeto.model.AppInfo;

/**
 * The rows of an AppFilter. This class is not generic, so a subclass that extends AppFilter raw
 * still sees these members with their AppInfo types.
 */
public abstract class AppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The rows shown; a filter may replace it with a part of originalItems.
     */
    public List<AppInfo> items;

    /**
     * The unfiltered rows, or null until a filter first runs over the items.
     */
    public List<AppInfo> originalItems;

    public final AppInfo getItem(int position) {
        return items.get(position);
    }

    @Override
    public final int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Shows the given list; the next filter starts from it.
     */
    public final void setItems(List<AppInfo> items) {
        this.items = items;
        this.originalItems = null;
        notifyDataSetChanged();
    }

    public final void clear() {
        setItems(new ArrayList<AppInfo>());
    }

    /**
     * Removes the row from the shown list and from the unfiltered one.
     */
    public final void removeItem(int position) {
        AppInfo item = items.remove(position);
        if (originalItems != null && originalItems != items) {
            originalItems.remove(item);
        }
        notifyItemRemoved(position);
    }
}
