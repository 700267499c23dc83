package us.renmeto.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import us.renmeto.app2sdappmgr.R;
import us.renmeto.util.ThemeColors;

/**
 * The navigation drawer's rows: an icon and a title each. The selected row shows the accent
 * colour. Positions are the drawer list's, whose row 0 is its header, so item i is at position
 * i + 1.
 */
public final class NavigationAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private String[] titles;
    private int[] icons;
    private int selectedPosition = -1;

    public NavigationAdapter(Activity activity, String[] titles, int[] icons) {
        this.inflater = LayoutInflater.from(activity);
        this.titles = titles;
        this.icons = icons;
    }

    /**
     * titles and icons go together, in the same order.
     */
    public final void setItems(String[] titles, int[] icons) {
        this.titles = titles;
        this.icons = icons;
    }

    public final void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return titles.length;
    }

    @Override
    public final Object getItem(int position) {
        return titles[position];
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : inflater.inflate(R.layout.widget_drawer_item, parent, false);
        TextView titleView = (TextView) row.findViewById(R.id.drawer_item_title);
        ImageView iconView = (ImageView) row.findViewById(R.id.drawer_item_icon);

        int color;
        if (position + 1 == selectedPosition) {
            color = ThemeColors.getInstance().getAccentColor();
        } else {
            // 87% black, the usual primary text colour of a light list
            color = ThemeColors.getInstance().darkTheme ? Color.WHITE : 0xDE000000;
        }
        titleView.setText(titles[position]);
        titleView.setTextColor(color);
        iconView.setImageResource(icons[position]);
        iconView.setColorFilter(color);
        return row;
    }
}
