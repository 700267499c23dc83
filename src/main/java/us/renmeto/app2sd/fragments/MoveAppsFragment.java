/*
 * Shows the apps that CacheManager.getMovableApps reports for the activity as a sortable card
 * list, with internal storage usage in the header. The first load starts when the activity is
 * ready, through MainActivity.tryStartLoader. loadItems reloads through reloadLoader, and
 * refreshData then reads the items from CacheManager, sorts and attaches the adapter, and ends the
 * refresh. A plain tap opens the system details screen with a hint. Each row's popup menu acts on
 * the tapped AppInfo and includes ignore or unignore.
 */
package us.renmeto.app2sd.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import us.renmeto.app2sd.MainActivity;
import us.renmeto.app2sd.adapter.AppAdapter;
import us.renmeto.app2sd.cache.CacheManager;
import us.renmeto.app2sdappmgr.R;
import us.renmeto.menu.ItemClickListener;
import us.renmeto.image.VersionUtils;
import us.renmeto.model.AppInfo;
import us.renmeto.util.AppActions;
import us.renmeto.util.ToastUtil;

/**
 * One of the {@link AppListFragment} lists. This fragment will
 * display all the applications that are eligible to be moved from the Internal Memory to the SD Card
 */

public class MoveAppsFragment extends AppListFragment implements ItemClickListener {

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Differs from the "sortby1" key returned by SdCardAppsFragment, so each list has its own key.
     */
    @Override
    protected final String preferenceKey() {
        return "sortby";
    }

    @Override
    protected void onViewsReady(View view, Bundle savedInstanceState) {
        super.onViewsReady(view, savedInstanceState);
        // The list starts in the loading state and stays there until refreshData calls
        // setViewState with the item count.
        showLoading();
        setEmptyMessage(R.string.no_movable_apps);
        setActionText(R.string.move);

    }

    @Override
    protected final void onActivityReady(AppCompatActivity activity) {
        super.onActivityReady(activity);
        // Enables this fragment's options menu, inflated in onCreateOptionsMenu, and then asks the
        // host to start its loader; the cast on the next line requires the host to be a
        // MainActivity.
        setHasOptionsMenu(true);
        ((MainActivity) this.activity).tryStartLoader();
    }

    @Override
    public void onResume() {
        // Refreshes the storage figures each time the tab returns, using the internal data
        // partition path.
        showStorageUsage(Environment.getDataDirectory().getPath());
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected final void loadItems() {
        // Shows the loading state and the swipe spinner before reloadLoader; refreshData clears
        // both once it has the new items.
        setViewState(true, 1);
        swipeRefresh.setRefreshing(true);
        reloadLoader();
    }

    @Override
    public final void toggleSelection(View me, int position) {
        // Taps that arrive before the first refreshData has built the adapter are ignored.
        if (adapter == null) {
            return;
        }
        AppInfo item = adapter.getItem(position);
        // Outside multi-selection and action mode a tap does not select anything. It shows a hint,
        // with different text on Marshmallow, and opens the app's system details screen.
        if ((!multipleSelection) && (actionMode == null)) {
            if (VersionUtils.isMarshmallow()) {
                ToastUtil.showToast(activity, R.string.move_apps_hint_marshmallow, Toast.LENGTH_LONG);
            } else {
                ToastUtil.showToast(activity, R.string.move_apps_hint, Toast.LENGTH_LONG);
            }
            AppActions.showAppDetails(activity, item.getPackageName());
        } else {
            // In selection mode the item's flag is flipped and the row redrawn before the
            // superclass updates the selection.
            item.setSelected(!item.isSelected());
            adapter.notifyItemChanged(position);
            super.toggleSelection(me, position);
        }
    }

    @Override
    protected final void refreshData() {
        if (adapter == null) {
            // Built once and reused; later calls only replace its items.
            adapter = new AppAdapter(activity, this, getCardLayoutId(), this);
        }

        // Items are read from CacheManager on every call and then sorted with getComparator().
        adapter.setItems(CacheManager.getMovableApps(activity));
        adapter.enableAppKey();
        setLayoutManager(createLayoutManager());
        adapter.sortApps(getComparator());

        attachAdapter(adapter);

        showStorageUsage(Environment.getDataDirectory().getPath());
        // Passes the final item count, which ends the loading state set in loadItems.
        setViewState(false, adapter.getItemCount());

        swipeRefresh.setRefreshing(false);
    }

    @Override
    public final AppAdapter createAdapter() {
        return new AppAdapter(activity, this, getCardLayoutId(), this);
    }

    @Override
    protected final int getMenuResource() {
        return R.menu.menu_action_items_movable;
    }

    @Override
    protected final void onColorChanged() {
        super.onColorChanged();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.move_apps, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public final void onItemClick(final View view, final AppInfo item, final int position) {
        // Initialize the menus
        PopupMenu popup = new PopupMenu(activity, view);
        // Each item id is the string resource id of its title, and the switch in the listener
        // matches on those ids.
        Menu menuItems = popup.getMenu();

        // Add the row menu items
        menuItems.add(0, R.string.launch, 0, R.string.launch);
        menuItems.add(0, R.string.view, 1, R.string.view);
        menuItems.add(0, R.string.uninstall, 1, R.string.uninstall);
        menuItems.add(0, R.string.share, 2, R.string.share);
        menuItems.add(0, R.string.details, 3, R.string.details);
        // The ignored flag mirrors ignore-list membership, so only the opposite action is offered.
        if (item.isIgnored()) menuItems.add(0, R.string.ignorer, 3, R.string.ignorer);
        else menuItems.add(0, R.string.ignorec, 3, R.string.ignorec);
        popup.show();

        // Handle the selected menu action
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public final boolean onMenuItemClick(MenuItem item1) {
                // Every branch returns false after acting, so the click is reported as not
                // consumed.
                int id = item1.getItemId();
                switch (id) {
                    case R.string.ignorer:
                        item.setIgnored(false);
                        CacheManager.unignoreApp(item, activity);
                        adapter.notifyItemChanged(position);
                        return false;

                    case R.string.ignorec:
                        // The row's flag is updated together with the ignore list. With the
                        // "ignore" preference on (it defaults to false) the row is removed at
                        // once; otherwise it is only redrawn.
                        item.setIgnored(true);
                        CacheManager.ignoreApp(item, activity);
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                        if (prefs.getBoolean("ignore", false))
                            adapter.removeItem(position);
                        else adapter.notifyItemChanged(position);
                        return false;

                    case R.string.launch:
                        AppActions.launchApp(activity, item);
                        return false;

                    case R.string.uninstall:
                        AppActions.uninstallApp(activity, item.getPackageName());
                        return false;

                    case R.string.view:
                        AppActions.openPlayStore(activity, item.getPackageName());
                        return false;

                    case R.string.share:
                        AppActions.shareApp(activity, item);
                        return false;

                    case R.string.details:
                        AppActions.showAppDetails(activity, item.getPackageName());
                        return false;
                }
                return false;
            }
        });
    }
}
