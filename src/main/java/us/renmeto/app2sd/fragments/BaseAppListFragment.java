/*
 * Shared base for the app list screens: it shows apps in a RecyclerView with swipe-to-refresh, a
 * drag scroll bar and a storage usage bar. Subclasses supply loadItems, refreshData and
 * preferenceKey. onViewsReady looks up the views, and onActivityReady then adds the spacing
 * decoration, sets the layout manager and registers a broadcast receiver that releaseViews
 * unregisters. A long click or a selection toggle starts a MenuBuilder action mode, and its menu
 * items act on every selected adapter item. Each subclass keeps its own sort code in the
 * activity's private preferences, and both the options menu and getComparator read it back.
 */
package us.renmeto.app2sd.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.turingtechnologies.materialscrollbar.AlphabetIndicator;
import com.turingtechnologies.materialscrollbar.DragScrollBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import us.renmeto.actionmode.ActionModeController;
import us.renmeto.actionmode.ToolbarActionMode;
import us.renmeto.app2sd.MainActivity;
import us.renmeto.app2sd.adapter.AppAdapter;
import us.renmeto.app2sd.cache.AppComparators;
import us.renmeto.app2sd.cache.AppSettings;
import us.renmeto.app2sd.cache.CacheManager;
import us.renmeto.app2sdappmgr.R;
import us.renmeto.decor.SpacingItemDecoration;
import us.renmeto.fragments.RecyclerFragment;
import us.renmeto.image.VersionUtils;
import us.renmeto.menu.MenuBuilder;
import us.renmeto.model.AppInfo;
import us.renmeto.util.AppActions;
import us.renmeto.util.OrientationUtil;
import us.renmeto.util.RemoteConfig;
import us.renmeto.util.ThemeColors;
import us.renmeto.util.ToastUtil;

public abstract class BaseAppListFragment extends RecyclerFragment<AppAdapter> implements SwipeRefreshLayout.OnRefreshListener, MenuBuilder.MenuItemListener {
    /**
     * Alphabet-indexed scroll bar bound to the recycler view in onViewsReady and recoloured
     * whenever the accent colour changes.
     */
    private DragScrollBar scrollBar;
    protected SwipeRefreshLayout swipeRefresh;
    protected TextView totalSpace;
    protected TextView availableSpace;
    /**
     * When true, toggleSelection starts or finishes the action mode according to whether anything
     * is selected. loadPreferences refreshes it from AppSettings.
     */
    protected boolean actionModeOnClick = false;
    protected boolean multipleSelection = true;
    protected ProgressBar progressBar;
    /**
     * Records the remote-config ad-free flag. It is assigned as a side effect of getLayoutRes, so
     * isButtonsShown is only meaningful after the view has been created.
     */
    protected boolean showButtons = true;
    /**
     * Non-null while an action mode is showing. onDismissed sets it back to null so the next
     * selection starts a fresh mode.
     */
    protected MenuBuilder actionMode;
    private BroadcastReceiver receiver;
    /**
     * Kept as a field so a REFRESH_VIEW broadcast can change the spacing in place instead of
     * adding a second decoration.
     */
    private SpacingItemDecoration itemDecoration;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(getLayoutRes(), container, false);
    }

    protected int getLayoutRes() {
        // The ad-free result chooses the layout without the admob suffix; otherwise the admob
        // variant is inflated.
        showButtons = RemoteConfig.isAdFree();
        return showButtons ? R.layout.fragment_recyclerview_without_buttons : R.layout.fragment_recyclerview_without_buttons_admob;
    }

    public final boolean isButtonsShown() {
        return showButtons;
    }

    @Override
    protected void onViewsReady(View view, Bundle state) {
        super.onViewsReady(view, state);
        showLoading();
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.blue_700, R.color.green_700, R.color.orange_700, R.color.red_700);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        progressBar.setMax(100);
        totalSpace = (TextView) view.findViewById(R.id.tot1);
        availableSpace = (TextView) view.findViewById(R.id.avail1);
        // Uses rootView and recyclerView from RecyclerFragment, so super.onViewsReady must run
        // before this point.
        scrollBar = (DragScrollBar) rootView.findViewById(R.id.dragScrollBar);
        scrollBar.setRecyclerView(recyclerView);
        scrollBar.setIndicator(new AlphabetIndicator(rootView.getContext()));
        applyScrollBarColor();
        // Pauses the adapter's loading while the list is dragged or flinging and resumes it once
        // scrolling goes idle.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    adapter.resumeLoading();
                } else {
                    adapter.pauseLoading();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    private void applyScrollBarColor() {
        if (scrollBar != null) {
            scrollBar.setHandleColour(ThemeColors.getInstance().getAccentColor());
            scrollBar.setBarColour(ThemeColors.getInstance().getAccentColor());
        }
    }

    @Override
    protected void onActivityReady(AppCompatActivity activity) {
        super.onActivityReady(activity);
        loadPreferences(activity);
        // Converts the spacing from dp to pixels. Grid mode uses 1 dp, so at 320 dpi it becomes 1
        // × 320 / 160 = 2 px; list mode gives 0.
        int spacing = (int) (getItemSpacing() * (activity.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
        itemDecoration = new SpacingItemDecoration(spacing);
        recyclerView.addItemDecoration(itemDecoration);
        setLayoutManager(createLayoutManager());
        // Registered here and unregistered in releaseViews. The actions must match the cases
        // in RefreshReceiver.
        receiver = new RefreshReceiver();
        IntentFilter filter = new IntentFilter("REFRESH");
        filter.addAction("REFRESH_VIEW");
        filter.addAction("pref_changed");
        filter.addAction("accent_color_changed");
        // Uses the activity as the receiver's context, and releaseViews unregisters it from the
        // same activity.
        this.activity.registerReceiver(receiver, filter);
    }

    private int getItemSpacing() {
        return isListMode() ? 0 : 1;
    }

    @Override
    public final boolean onMenuItemSelected(MenuItem item) {
        // Returns false with no adapter so the item counts as unhandled. Each loop below calls
        // getItem(i), which assumes the adapter has an item at every index up to count.
        if (adapter == null) return false;
        // The count is taken once before any loop. The ignore case removes items, which is why
        // that loop runs backwards.
        int count = adapter.getItemCount();
        switch (item.getItemId()) {
            case R.id.view:
                for (int i = 0; i < count; i++) {
                    if (adapter.getItem(i).isSelected()) {
                        AppActions.openPlayStore(activity, adapter.getItem(i).getPackageName());
                    }
                }
                finishActionMode();
                return true;

            case R.id.details:
                for (int i = 0; i < count; i++) {
                    if (adapter.getItem(i).isSelected()) {
                        AppActions.showAppDetails(activity, adapter.getItem(i).getPackageName());
                    }
                }
                finishActionMode();
                return true;
            case R.id.select_all:
                adapter.selectAll();
                updateSelectionTitle();
                return true;
            case R.id.unselect_all:
                // Only finishes the action mode. Clearing the selection happens in onDismissed.
                finishActionMode();
                return true;
            case R.id.select_un_ignored:
                adapter.selectUnignored();
                updateSelectionTitle();
                return true;
            case R.id.uninstall:
                for (int i = 0; i < count; i++) {
                    if (adapter.getItem(i).isSelected()) {
                        AppActions.uninstallApp(activity, adapter.getItem(i).getPackageName());
                    }
                }
                finishActionMode();
                return true;
            case R.id.launch:
                for (int i = 0; i < count; i++) {
                    if (adapter.getItem(i).isSelected()) {
                        AppActions.launchApp(activity, adapter.getItem(i));
                    }
                }
                finishActionMode();
                return true;
            case R.id.move_apps:
                // Passes force = false, so performMove shows a toast and does nothing when no app
                // is selected.
                confirmMove(false);
                finishActionMode();
                return true;
            case R.id.freeze:
                // Freezing uses the same per-app details-page path as moving, with a different
                // hint toast.
                performMove(false, R.string.freeze_apps_hint);
                finishActionMode();
                return true;
            case R.id.share:
                if (adapter != null) {
                    // Reads the adapter's items list directly and uses the APK path of each
                    // selected entry.
                    List<AppInfo> apps = adapter.items;
                    if (apps != null && apps.size() != 0) {
                        ArrayList<Uri> uris = new ArrayList<>();
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                        // Uses a wildcard MIME type so any app that accepts arbitrary file streams
                        // can be offered.
                        intent.setType("*/*");
                        for (AppInfo app : apps) {
                            if (app.isSelected()) {
                                // Shares the selected apps' APK files as file URIs.
                                uris.add(Uri.fromFile(new File(app.getApkPath())));
                            }
                        }
                        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                        try {
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                            ToastUtil.showToast(activity, "No App Found to Share", Toast.LENGTH_LONG);
                        }
                    }
                }
                finishActionMode();
                return true;
            case R.id.ignorec:
                // When ignored apps are hidden, newly ignored items are also removed from the
                // list.
                boolean hideIgnored = AppSettings.getInstance(activity).isIgnoreEnabled();
                // Runs backwards so removing item i does not shift the indexes still to be
                // visited. With three items where 0 and 2 are selected, 2 is removed first and
                // index 0 stays valid.
                for (int i = count - 1; i >= 0; i--) {
                    if (adapter.getItem(i).isSelected() && !adapter.getItem(i).isIgnored()) {
                        adapter.getItem(i).setIgnored(true);
                        CacheManager.ignoreApp(adapter.getItem(i), activity);
                        if (hideIgnored)
                            adapter.removeItem(i);
                    }
                }
                // A single full refresh covers all the flag changes and removals made in the loop.
                adapter.notifyDataSetChanged();
                finishActionMode();
                return true;
            case R.id.ignorer:
                // Runs forwards because un-ignoring never removes items. Only items that are both
                // selected and currently ignored are changed.
                for (int i = 0; i < count; i++) {
                    if (adapter.getItem(i).isSelected() && adapter.getItem(i).isIgnored()) {
                        adapter.getItem(i).setIgnored(false);
                        CacheManager.unignoreApp(adapter.getItem(i), activity);
                    }
                }
                adapter.notifyDataSetChanged();
                finishActionMode();
                return true;
            default:
                return false;
        }
    }

    /**
     * Does nothing when no action mode is active, so menu handlers can call it unconditionally.
     */
    protected final void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    @Override
    public final boolean onDismissed() {
        adapter.deselectAll();
        actionMode = null;
        return true;
    }

    private void loadPreferences(AppCompatActivity activity) {
        AppSettings settings = AppSettings.getInstance(activity);
        actionModeOnClick = settings.isActionModeClick();
        multipleSelection = settings.isMultipleSelection();
    }

    @Override
    protected final void releaseViews() {
        // The receiver is null if onActivityReady never ran, and then there is nothing to
        // unregister.
        if (receiver != null) {
            activity.unregisterReceiver(receiver);
        }
    }

    @Override
    public void toggleSelection(View v, int position) {
        if (actionModeOnClick) {
            updateActionMode();
            return;
        }
        updateSelectionTitle();
    }

    private void updateSelectionTitle() {
        // Without an open action mode there is no title to update.
        if (actionMode == null) return;
        int selectedCount = adapter.getSelectedCount();
        boolean hasApps = selectedCount > 0;
        // Finishes the mode when the last selected app is deselected.
        if (!hasApps) {
            actionMode.finish();
        }
        // Checked again so the title is only set while a mode reference is still held.
        if (actionMode != null)
            actionMode.setTitle(activity.getResources().getString(R.string.no_of_selected, selectedCount));
    }

    @Override
    public final boolean onItemLongClick(final int position) {
        if (adapter == null) return false;
        // Marks the item before updateActionMode runs, so hasSelectedApps sees at least this item
        // and the mode starts.
        adapter.getItem(position).setSelected(true);
        // Posts the change notification to the handler so it runs after the current long-click
        // callback returns, not during it.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyItemChanged(position);
            }
        });
        updateActionMode();
        // Returning true consumes the long click.
        return true;
    }

    protected final void reloadLoader() {
        // Closes the action mode first so no selection survives the reload. The cast requires the
        // host activity to be MainActivity; loader id 2 is restarted with that activity as the
        // callbacks.
        finishActionMode();
        MainActivity mainActivity = (MainActivity) activity;
        mainActivity.getSupportLoaderManager().restartLoader(2, null, mainActivity);
    }

    protected void onColorChanged() {
        applyScrollBarColor();
    }

    protected final RecyclerView.LayoutManager createLayoutManager() {
        // List mode uses a single-column linear layout.
        if (isListMode()) return new LinearLayoutManager(activity);

        // Masks out the size bits of screenLayout. Large and xlarge screens count as large.
        int size = activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        boolean largeScreen = size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        // Column counts: large screens use 16 in landscape and 8 in portrait, other screens use 8
        // in landscape and 4 in portrait.
        return new GridLayoutManager(activity, largeScreen ? (OrientationUtil.isLandscape(activity) ? 16 : 8) : (OrientationUtil.isLandscape(activity) ? 8 : 4));
    }

    private boolean isListMode() {
        return AppSettings.getInstance(activity).isListLayout();
    }

    protected final boolean isGridLayout() {
        return AppSettings.getInstance(activity).isGridLayout();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    protected final void showStorageUsage(String path) {
        StatFs stat = new StatFs(path);
        long blockSize;
        long availableBlocks;
        long totalSize;
        long availableSize;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = stat.getBlockSize();
            availableBlocks = stat.getAvailableBlocks();
            long totalBlocks = stat.getBlockCount();
            totalSize = totalBlocks * blockSize;
            availableSize = availableBlocks * blockSize;
        } else {
            availableSize = stat.getAvailableBytes();
            totalSize = stat.getTotalBytes();
        }
        totalSpace.setText(Formatter.formatFileSize(activity, totalSize));
        availableSpace.setText(Formatter.formatFileSize(activity, availableSize));
        long percent = 0;
        try {
            // Integer percent of space used, for example total 32 GB with 8 GB free gives (24 ×
            // 100) / 32 = 75. Long arithmetic keeps the ×100 from overflowing for realistic sizes,
            // and a zero total raises ArithmeticException.
            percent = (((totalSize - availableSize) * 100) / totalSize);
        } catch (ArithmeticException ex) {
            // total size is zero, keep 0 percent
        }
        // Multiplies the track with a grey tint and the filled part with the current accent
        // colour.
        progressBar.getBackground().setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(progressBar.getContext(), R.color.md_grey_700), PorterDuff.Mode.MULTIPLY));
        progressBar.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(ThemeColors.getInstance().getAccentColor(), PorterDuff.Mode.MULTIPLY));
        Log.e("new", "progress " + percent);
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar.setProgress((int) (percent));
        progressBar.invalidate();
    }

    protected final void showInternalStorage() {
        // Measures the partition of the data directory, where internal app storage lives.
        String path = Environment.getDataDirectory().getPath();

        showStorageUsage(path);
    }

    @SuppressLint("SetTextI18n")
    protected final void showExternalStorage() {
        String path;
        // When external storage is not mounted, the labels show "unknown" and the bar is cleared
        // instead of calling StatFs.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            path = Environment.getExternalStorageDirectory().getPath();
        } else {
            totalSpace.setText("unknown");
            availableSpace.setText("unknown");
            progressBar.setProgress(0);
            progressBar.invalidate();
            return;
        }

        showStorageUsage(path);
    }

    protected final int getCardLayoutId() {
        // Picks one of four item layouts by list or grid mode and by dark or light theme.
        return isListMode() ? ThemeColors.getInstance().darkTheme ? R.layout.card_list_item : R.layout.card_list_item_light : ThemeColors.getInstance().darkTheme ? R.layout.grid_items_cards_dark : R.layout.grid_items_cards_light;
    }

    @Override
    public void onRefresh() {
        // A swipe-to-refresh gesture reloads the list through the subclass.
        loadItems();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting collapses the search view and clears the filter with an empty query.
                // Each keystroke filters the list live in onQueryTextChange.
                searchItem.collapseActionView();
                if (adapter != null) {
                    adapter.getFilter().filter("");
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (adapter != null) {
                    adapter.getFilter().filter(newText);
                }
                return false;
            }
        });
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Checks the menu item matching the stored sort code. Unknown codes fall back to name
        // ascending, the same default getComparator uses.
        int sort = getSortOrder(activity);
        int id;
        switch (sort) {
            case 1:
                id = R.id.sortbyname;
                break;
            case 2:
                id = R.id.sortbystatus;
                break;
            case 3:
                id = R.id.sortbyinstalltime;
                break;
            case 4:
                id = R.id.sortbyinstalltimed;
                break;
            case 5:
                id = R.id.sortbynamed;
                break;
            case 6:
                id = R.id.sortbystatusd;
                break;
            default:
                id = R.id.sortbyname;
                break;
        }
        // The item is looked up first because a menu without that sort item would return null.
        if (menu.findItem(id) != null) menu.findItem(id).setChecked(true);
    }

    private int getSortOrder(AppCompatActivity activity) {
        // The key comes from the subclass, so each list keeps its own order. Code 1 (name
        // ascending) is used when nothing is stored.
        return activity.getPreferences(Context.MODE_PRIVATE).getInt(preferenceKey(), 1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_view_as_grid:
                // Layout type "1" is grid and "0" is the simple list. The broadcast makes every
                // registered list fragment, including this one, rebuild its layout through
                // RefreshReceiver.
                AppSettings.getInstance(activity).setLayoutType("1");
                activity.sendBroadcast(new Intent("REFRESH_VIEW"));
                return true;
            case R.id.menu_view_as_simple:
                AppSettings.getInstance(activity).setLayoutType("0");
                activity.sendBroadcast(new Intent("REFRESH_VIEW"));
                return true;
            case R.id.select_apps:
                // Opens the action mode with nothing selected yet, so the title starts at the
                // current selected count.
                startActionMode(getMenuResource());
                if (actionMode != null)
                    actionMode.setTitle(String.valueOf(adapter.getSelectedCount()) + " selected");
                return true;
            case R.id.sortbyname:
                // Each sort case sorts the adapter, checks the item and saves a code from 1 to 6.
                // These codes must stay matched with getComparator and onPrepareOptionsMenu. With
                // no adapter the item is consumed but nothing is saved.
                if (adapter == null) return true;
                adapter.sortApps(new AppComparators.NameAscending());
                item.setChecked(true);
                saveSortOrder(1);
                return true;
            case R.id.sortbystatus:
                if (adapter == null) return true;
                adapter.sortApps(new AppComparators.CacheSizeAscending());
                item.setChecked(true);
                saveSortOrder(2);
                return true;
            case R.id.sortbyinstalltime:
                if (adapter == null) return true;
                adapter.sortApps(new AppComparators.InstallTimeAscending());
                item.setChecked(true);
                saveSortOrder(3);
                return true;
            case R.id.sortbyinstalltimed:
                if (adapter == null) return true;
                adapter.sortApps(new AppComparators.InstallTimeDescending());
                item.setChecked(true);
                saveSortOrder(4);
                return true;
            case R.id.sortbynamed:
                if (adapter == null) return true;
                adapter.sortApps(new AppComparators.NameDescending());
                item.setChecked(true);
                saveSortOrder(5);
                return true;
            case R.id.sortbystatusd:
                if (adapter == null) return true;
                adapter.sortApps(new AppComparators.CacheSizeDescending());
                item.setChecked(true);
                saveSortOrder(6);
                return true;
            case R.id.move_all_apps:
                // Forced move: the details page of every listed app is opened, selected or not.
                confirmMove(true);
                return true;
            default:
                return false;
        }
    }

    private void confirmMove(boolean force) {
        // Marshmallow and later get their own hint text.
        performMove(force, VersionUtils.isMarshmallow() ? R.string.move_apps_hint_marshmallow : R.string.move_apps_hint);
    }

    private void performMove(boolean force, int msg) {
        // Without force, an empty selection only shows a toast. With force but no adapter, the
        // count is 0, so only the hint toast appears.
        if ((adapter != null ? adapter.getSelectedCount() : 0) == 0 && !force) {
            ToastUtil.showToast(activity, R.string.no_app_selected, Toast.LENGTH_SHORT);
            return;
        }
        ToastUtil.showToast(activity, msg, Toast.LENGTH_LONG);
        int count = adapter != null ? adapter.getItemCount() : 0;
        for (int i = 0; i < count; i++) {
            if (adapter.getItem(i).isSelected() || force) {
                // Opens the system details page for each app so the user performs the move or
                // freeze there.
                AppActions.showAppDetails(activity, adapter.getItem(i).getPackageName());
            }
        }
    }

    private void updateActionMode() {
        // Starts a mode on the first selection, finishes it when the selection empties, and
        // updates the title if a mode is still held.
        final boolean hasItems = adapter.hasSelectedApps();
        if (hasItems && actionMode == null) {
            startActionMode(getMenuResource());
        } else if (!hasItems && actionMode != null) {
            actionMode.finish();
        }
        if (actionMode != null)
            actionMode.setTitle(String.valueOf(adapter.getSelectedCount()) + " selected");
    }

    protected final void startActionMode(int menu) {
        // Chooses a toolbar-based or controller-based mode from VersionUtils. The mode is coloured
        // with the theme's primary colour, and this fragment becomes its listener, receiving
        // onMenuItemSelected and onDismissed.
        actionMode = (VersionUtils.useToolbarActionMode() ? new ToolbarActionMode() : new ActionModeController())
                .attachTo(activity).setMenuRes(menu).setBackgroundColor(ThemeColors.getInstance().getPrimaryColor()).attachTo(activity, BaseAppListFragment.this);
    }

    @SuppressLint("ApplySharedPref")
    private void saveSortOrder(int order) {
        SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
        // commit writes the preferences synchronously.
        preferences.edit().putInt(preferenceKey(), order).commit();
    }

    protected final Comparator<AppInfo> getComparator() {
        // Maps the stored sort code to a comparator with the same numbering as the sort menu
        // cases; any other value falls back to name ascending.
        switch (getSortOrder(activity)) {
            case 1:
                return new AppComparators.NameAscending();
            case 2:
                return new AppComparators.CacheSizeAscending();
            case 3:
                return new AppComparators.InstallTimeAscending();
            case 4:
                return new AppComparators.InstallTimeDescending();
            case 5:
                return new AppComparators.NameDescending();
            case 6:
                return new AppComparators.CacheSizeDescending();
            default:
                return new AppComparators.NameAscending();
        }
    }

    /**
     * Menu shown in the action mode; subclasses may override it to offer different actions.
     */
    protected int getMenuResource() {
        return R.menu.menu_action_items_remove;
    }

    /**
     * Called on swipe-to-refresh.
     */
    protected abstract void loadItems();

    /**
     * Called when a "REFRESH" broadcast arrives.
     */
    protected abstract void refreshData();

    /**
     * Preference key under which this list stores its sort code.
     */
    protected abstract String preferenceKey();

    /**
     * Handles the four actions registered in onActivityReady. Actions not matched by any case are
     * ignored.
     */
    private final class RefreshReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A broadcast without an action would make the string switch throw, so it is dropped.
            if (action == null) return;
            switch (action) {
                case "REFRESH":
                    System.out.println("refresh intent received");
                    refreshData();
                    break;
                case "REFRESH_VIEW":
                    System.out.println("refresh LAYOUT intent received");
                    if (adapter != null) {
                        // Updates the adapter's select-all mode and item layout before the layout
                        // manager is replaced.
                        adapter.setSelectAllMode(isGridLayout());
                        adapter.setLayoutId(getCardLayoutId());
                    }
                    // Recomputes the spacing for the new mode, 0 in list mode and 1 dp scaled by
                    // density in grid mode.
                    itemDecoration.setSpacing((int) (getItemSpacing() * (activity.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT)));
                    RecyclerView.LayoutManager layoutManager = createLayoutManager();
                    AppAdapter adapter = BaseAppListFragment.this.adapter;
                    setLayoutManager(layoutManager);
                    // Re-attaches the same adapter so existing rows are rebound with the new item
                    // layout under the new layout manager.
                    swapAdapter(adapter);
                    break;
                case "accent_color_changed":
                    System.out.println("color change intent received");
                    onColorChanged();
                    break;
                case "pref_changed":
                    // Re-reads the click and multiple-selection flags from settings.
                    loadPreferences(activity);
                    break;
            }
        }
    }
}
