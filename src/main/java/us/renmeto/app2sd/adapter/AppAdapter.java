/*
 * Backs a RecyclerView list of AppInfo rows, each showing label and version, size and install
 * date, an icon, an optional checkbox and an option button. Selection lives on the AppInfo objects
 * themselves. The select, deselect, count and sort methods all work on the currently shown list,
 * items, and then call notifyDataSetChanged so that bindApp redraws every row. The filter keeps a
 * snapshot in originalItems and swaps items for the matching subset, so hidden rows keep their
 * flags. Row clicks go to one listener and option button clicks to another, each with the row's
 * adapter position.
 */
package us.renmeto.app2sd.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.turingtechnologies.materialscrollbar.INameableAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import us.renmeto.adapters.AppFilter;
import us.renmeto.app2sdappmgr.R;
import us.renmeto.image.ImageLoader;
import us.renmeto.image.VersionUtils;
import us.renmeto.menu.ItemClickListener;
import us.renmeto.model.AppInfo;
import us.renmeto.util.LegacySizeCalculator;
import us.renmeto.util.SizeCalculator;
import us.renmeto.util.StatsSizeCalculator;
import us.renmeto.util.ThemeColors;
import us.renmeto.viewholder.BaseViewHolder;

/**
 * Adapter for the app list. Rows can be filtered by label. Through
 * INameableAdapter it gives the scrollbar the first character of each row's label.
 */
public final class AppAdapter extends AppFilter implements Filterable, INameableAdapter {

    /**
     * Shared loader for row icons, taken from ImageLoader.getInstance in the constructor and
     * null-checked before each use.
     */
    private ImageLoader iconLoader;
    /**
     * Receives row clicks and long clicks from AppViewHolder, together with the row's adapter
     * position.
     */
    private BaseViewHolder.ItemClickListener itemListener;
    /**
     * Receives option button clicks with the bound AppInfo and its position.
     */
    private ItemClickListener optionListener;
    /**
     * Layout inflated for each new row. setLayoutId affects only holders created after the call,
     * and the layout's root must be a CardView because bindApp casts it.
     */
    private int layoutId;
    /**
     * When true, bindApp shows each row's checkbox ticked to match the app's selected flag; when
     * false it hides the checkbox.
     */
    private boolean selectionMode = false;
    private boolean useAppKey = false;
    private boolean selectAllMode = false;
    /**
     * Accent color read once in the constructor and applied to every row checkbox; it is set
     * nowhere else, so later accent changes do not reach it.
     */
    private ColorStateList checkTint;

    @Override
    protected final void onBindItem(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only builds AppViewHolder instances.
        AppViewHolder vh = (AppViewHolder) holder;
        AppInfo currentApp = getItem(position);
        vh.bindApp(currentApp);
    }

    /**
     * The activity is used only to obtain the icon loader; myCustomInteract becomes optionListener
     * and interact becomes itemListener.
     */
    public AppAdapter(AppCompatActivity context, ItemClickListener myCustomInteract, int layoutId, BaseViewHolder.ItemClickListener interact) {
        super();
        this.iconLoader = ImageLoader.getInstance(context);
        this.itemListener = interact;
        this.layoutId = layoutId;
        this.optionListener = myCustomInteract;
        checkTint = ColorStateList.valueOf(ThemeColors.getInstance().getAccentColor());
    }

    public final void setSelectAllMode(boolean selectAllMode) {
        this.selectAllMode = selectAllMode;
    }

    public final void disableSelection() {
        this.selectionMode = false;
    }

    /**
     * Builds a fresh calculator on each call: StatsSizeCalculator when VersionUtils reports
     * Lollipop or later, LegacySizeCalculator otherwise. init must run before calculateSize, which
     * is handed the package manager and the AppInfo to measure.
     */
    public static void calculateAppSize(AppInfo appInfo, Context context) {

        final SizeCalculator sizeCalculator;

        final boolean isLollipopAndAbove = VersionUtils.isAtLeastLollipop();

        if (isLollipopAndAbove) {
            sizeCalculator = new StatsSizeCalculator();
        } else {
            sizeCalculator = new LegacySizeCalculator();
        }

        sizeCalculator.init(context);


        sizeCalculator.calculateSize(context, context.getPackageManager(), appInfo);
    }

    /**
     * Sorts items in place. After an empty filter, items is the same list as originalItems, so the
     * full list is reordered too. A null items leaves the adapter untouched.
     */
    public final void sortApps(Comparator<AppInfo> comparator) {
        if (items != null) {
            Collections.sort(items, comparator);
            notifyDataSetChanged();
        }
    }

    /**
     * Clears flags only on the shown rows. Apps hidden by a filter keep theirs, because the
     * filtered list and originalItems hold the same AppInfo objects.
     */
    public final void deselectAll() {
        if (items == null) return;
        for (AppInfo appInfo : items) {
            appInfo.setSelected(false);
        }
        notifyDataSetChanged();
    }

    /**
     * Stops at the first selected row; returns false for null or empty items.
     */
    public final boolean hasSelectedApps() {
        if (items == null) return false;
        for (AppInfo appInfo : items) {
            if (appInfo.isSelected()) return true;
        }
        return false;
    }

    /**
     * Counts among shown rows only; for three shown rows with two selected it returns 2, whatever
     * hidden apps hold.
     */
    public final int getSelectedCount() {

        if (items == null) return 0;
        List<AppInfo> cachedAppInfo = items;
        int counter = 0;
        for (AppInfo appInfo : cachedAppInfo) {
            if (appInfo.isSelected()) counter++;
        }
        return counter;
    }

    /**
     * Affects only rows bound after the call, since bindApp builds the icon key on each bind.
     */
    public final void enableAppKey() {
        useAppKey = true;
    }

    /**
     * Marks every shown app that is not ignored. Ignored apps keep whatever
     * selection they had.
     */
    public final void selectUnignored() {
        if (items == null) return;
        for (AppInfo appInfo : this.items) {
            if (!appInfo.isIgnored()) {
                appInfo.setSelected(true);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Unlike selectUnignored, this also marks ignored apps.
     */
    public final void selectAll() {
        if (items == null) return;
        for (AppInfo appInfo : this.items) {
            appInfo.setSelected(true);
        }
        notifyDataSetChanged();
    }

    @Override
    public final Filter getFilter() {
        // Android's Filter runs performFiltering on a worker thread and publishResults on the main
        // thread, so items is replaced only on the main thread.
        return new Filter() {
            @Override
            protected final void publishResults(CharSequence constraint, FilterResults results) {
                // With an empty constraint this makes items the very originalItems list, so later
                // sorts and selection loops act on the full list.
                AppAdapter.this.items = (List<AppInfo>) results.values;
                AppAdapter.this.notifyDataSetChanged();
            }

            @Override
            protected final FilterResults performFiltering(CharSequence constraint) {
                FilterResults rv = new FilterResults();
                List<AppInfo> filtered = new ArrayList<>();
                // The first run snapshots whatever items holds at that moment, and items must be
                // non-null then. This method never refreshes the snapshot once it is set.
                if (AppAdapter.this.originalItems == null) {
                    AppAdapter.this.originalItems = new ArrayList<>(items);
                }
                // The match is a case-insensitive substring test on the label only. For
                // example, "GOO" matches "Google Maps".
                if (constraint != null && constraint.length() != 0) {
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < AppAdapter.this.originalItems.size(); i++) {
                        final AppInfo item = AppAdapter.this.originalItems.get(i);
                        // getLabel must be non-null for every app, or this call throws.
                        if (item.getLabel().toLowerCase().contains(constraint.toString().toLowerCase())) {
                            filtered.add(item);

                        }
                    }
                    rv.count = filtered.size();
                    rv.values = filtered;
                } else {
                    // A null or empty constraint restores the full snapshot.
                    rv.count = originalItems.size();
                    rv.values = AppAdapter.this.originalItems;
                }
                return rv;
            }
        };
    }

    public final void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    /**
     * Returns 'U' for an empty list or an empty label. Otherwise it returns the label's first
     * character, with its case unchanged.
     */
    @Override
    public final Character getCharacterForElement(int position) {
        if (getItemCount() == 0) return 'U';
        final String label = getItem(position).getLabel();
        if (TextUtils.isEmpty(label)) return 'U';
        return label.charAt(0);
    }

    /**
     * Pass-through to the loader; does nothing when the loader is null, and resumeLoading below
     * mirrors it.
     */
    public final void pauseLoading() {
        if (iconLoader != null) {
            iconLoader.pauseRequests();
        }
    }

    public final void resumeLoading() {
        if (iconLoader != null) {
            iconLoader.resumeRequests();
        }
    }

    @Override
    protected final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // attachToRoot is false so RecyclerView can add the view itself; parent is still passed so
        // the layout params resolve.
        View view =
                LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);

        return new AppViewHolder(view, itemListener);
    }

    /**
     * Holds one row's views and binds an AppInfo to them; clicks are forwarded through
     * BaseViewHolder to itemListener, and option clicks to optionListener.
     */
    public final class AppViewHolder extends BaseViewHolder<AppInfo, BaseViewHolder.ItemClickListener> {

        private TextView nameView, sizeView;

        private AppCompatCheckBox checkBox;

        private ImageView iconView;

        private View cardView;

        private ImageButton optionButton;

        /**
         * @param itemView    item layout view
         * @param interaction item click listener
         */
        @SuppressLint("NewApi")
        public AppViewHolder(View itemView, BaseViewHolder.ItemClickListener interaction) {
            super(itemView, interaction);

            nameView = (TextView) itemView.findViewById(R.id.app_name);
            iconView = (ImageView) itemView.findViewById(R.id.app_icon);
            sizeView = (TextView) itemView.findViewById(R.id.app_size);
            // The checkbox may be absent from the layout, so it is null-checked here and in
            // bindApp.
            checkBox = (AppCompatCheckBox) itemView.findViewById(R.id.check1);

            optionButton = (ImageButton) itemView.findViewById(R.id.optionbutton);
            cardView = itemView;
            // A failing tint call is printed and ignored so the row is still built.
            try {
                if (checkBox != null)
                    checkBox.setSupportButtonTintList(checkTint);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            // Translucent white over the dark theme and translucent black over the light one, used
            // as the option button's press color.
            int buttonColor = ContextCompat.getColor(itemView.getContext(),
                    ThemeColors.getInstance().darkTheme ? R.color.transparent_white :
                            R.color.transparent_black);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ColorStateList colorStateList = ColorStateList.valueOf(buttonColor);
                float[] radius = new float[8];
                Arrays.fill(radius, 3f);
                RectShape rr = new RectShape();
                ShapeDrawable sd = new ShapeDrawable(rr);
                sd.getPaint().setColor(buttonColor);
                // sd is the ripple's mask, keeping the ripple inside the button's rectangle; with
                // no content layer, nothing is drawn until the button is touched.
                RippleDrawable drawable = new RippleDrawable(colorStateList, null, sd);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    optionButton.setBackground(drawable);
                } else {
                    optionButton.setBackgroundDrawable(drawable);
                }
            } else {
                // StateListDrawable uses the first entry that matches, so the empty state set,
                // which matches every state, has to be added after the pressed, focused and
                // activated entries, or it would hide them.
                StateListDrawable stateListDrawable = new StateListDrawable();
                stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(buttonColor));
                stateListDrawable.addState(new int[]{android.R.attr.state_focused}, new ColorDrawable(buttonColor));
                stateListDrawable.addState(new int[]{android.R.attr.state_activated}, new ColorDrawable(buttonColor));
                // default state: transparent
                stateListDrawable.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    optionButton.setBackground(stateListDrawable);
                } else {
                    optionButton.setBackgroundDrawable(stateListDrawable);
                }
            }
        }

        @Override
        protected final void onItemClick(View v) {
            // getAdapterPosition is NO_POSITION while the row is being removed or before layout,
            // so such clicks are dropped.
            if (itemListener != null && getAdapterPosition() != RecyclerView.NO_POSITION)
                itemListener.toggleSelection(v, getAdapterPosition());
        }

        @Override
        public final boolean onLongClick(View v) {
            // The long click is consumed only when it is forwarded.
            if (itemListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                itemListener.onItemLongClick(getAdapterPosition());
                return true;
            }
            return false;
        }


        /**
         * Runs on every bind, including recycled holders, so each branch sets its view state
         * outright instead of relying on the app bound before.
         */
        public final void bindApp(final AppInfo appInfo) {

            if (checkBox != null)
                if (selectionMode) {
                    checkBox.setVisibility(View.VISIBLE);
                    checkBox.setChecked(appInfo.isSelected());
                    // Not clickable, so taps reach the row's click handling instead of toggling
                    // the box.
                    checkBox.setClickable(false);
                } else checkBox.setVisibility(View.GONE);

            int textColor = Color.BLACK;

            if (appInfo.isIgnored()) {
                textColor = ThemeColors.getInstance().getAccentColor();
            } else {
                textColor = (ThemeColors.getInstance().darkTheme) ? Color.WHITE : Color.BLACK;
            }

            // Selected rows get the translucent overlay as card background; other rows get grey
            // 800 in the dark theme and grey 400 in the light theme.
            if (appInfo.isSelected()) {
                ((android.support.v7.widget.CardView) cardView).setCardBackgroundColor(
                        ContextCompat.getColor(cardView.getContext(), ThemeColors.getInstance().darkTheme ? R.color.transparent_white : R.color.transparent_black));
            } else {
                if (ThemeColors.getInstance().darkTheme) {
                    ((android.support.v7.widget.CardView) cardView).setCardBackgroundColor(ContextCompat.getColor(cardView.getContext(), R.color.md_grey_800));
                } else {
                    ((android.support.v7.widget.CardView) cardView).setCardBackgroundColor(ContextCompat.getColor(cardView.getContext(), R.color.md_grey_400));
                }

            }

            nameView.setTextColor(textColor);
            sizeView.setTextColor(textColor);

            // For example, "Google Maps V1.2".
            String name = appInfo.getLabel() + " V" + appInfo.getVersionName();
            nameView.setText(name);
            // A missing size shows as 0 KB. A size text of "12 MB" becomes "12 MB" followed by
            // three spaces and the install date.
            if (appInfo.getSizeText() == null) {
                sizeView.setText("0 KB   " + appInfo.getInstallDate());
            } else {
                sizeView.setText(appInfo.getSizeText() + "   " + appInfo.getInstallDate());
            }


            // A new listener is set on each bind, so it captures this bind's appInfo and a
            // recycled row never reports the app it showed before. The position is read at click
            // time.
            optionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (optionListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        optionListener.onItemClick(view, appInfo, getAdapterPosition());
                    }
                }
            });
            // The icon key is "installedApp:" plus the APK path. After enableAppKey it is "app:"
            // plus the package id, and nothing sets it back.
            if (iconLoader != null) {
                if (!useAppKey)
                    iconLoader.loadImage("installedApp:" + appInfo.getApkPath(), iconView);
                else
                    iconLoader.loadImage("app:" + appInfo.getPackageName(), iconView);
            }


        }
    }

}
