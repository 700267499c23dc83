/*
 * Lists the apps that CacheManager.getSdCardApps reports, with external storage shown in the
 * header. It uses the same card layout as the movable-apps list but its own sort key, "sortby1".
 * Pull-to-refresh and loadItems show the loading state and call reloadLoader. refreshData then
 * reads the cache, sorts and attaches the adapter, and stops the spinner. Unlike the movable list,
 * it does not start the loader itself when the activity is ready, and its row menu has no ignore
 * entries.
 */
package us.renmeto.app2sd.fragments;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import us.renmeto.app2sd.adapter.AppAdapter;
import us.renmeto.app2sd.cache.CacheManager;
import us.renmeto.app2sdappmgr.R;
import us.renmeto.menu.ItemClickListener;
import us.renmeto.model.AppInfo;
import us.renmeto.util.AppActions;
import us.renmeto.util.ToastUtil;
import us.renmeto.image.VersionUtils;

public class SdCardAppsFragment extends AppListFragment implements ItemClickListener {

    @Override
    protected final String preferenceKey() {
        return "sortby1";
    }

    @Override
    protected void onViewsReady(View view, Bundle savedInstanceState) {
        super.onViewsReady(view, savedInstanceState);
        // The list starts in the loading state until refreshData sets the view state from the item
        // count.
        showLoading();
        setActionText(R.string.movephone);
        setEmptyMessage(R.string.no_apps_on_sd);

    }

    @Override
    protected final void onActivityReady(AppCompatActivity activity) {
        super.onActivityReady(activity);
        setHasOptionsMenu(true);
    }

    @Override
    public final void onRefresh() {
        // A swipe-to-refresh runs the same path as any other reload.
        loadItems();
    }

    @Override
    protected final void loadItems() {
        // showLoading sets the loading state; refreshData sets the final one once the data
        // arrives.
        showLoading();
        swipeRefresh.setRefreshing(true);
        reloadLoader();
    }

    @Override
    public final void onItemClick(final View view, final AppInfo item, final int position) {
        // Add the row menu items
        PopupMenu popup = new PopupMenu(activity, view);
        Menu menuItems = popup.getMenu();
        // Each item id is the string id of its title, matched by the switch in the listener; the
        // ignore entries of the movable list are not offered here.
        menuItems.add(0, R.string.launch, 0, R.string.launch);
        menuItems.add(0, R.string.view, 1, R.string.view);
        menuItems.add(0, R.string.uninstall, 1, R.string.uninstall);
        menuItems.add(0, R.string.share, 2, R.string.share);
        menuItems.add(0, R.string.details, 3, R.string.details);
        popup.show();

        // Handle the selected menu action
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public final boolean onMenuItemClick(MenuItem item1) {
                // Every action returns false, leaving the click unconsumed.
                int id = item1.getItemId();
                switch (id) {
                    case R.string.share:
                        AppActions.shareApp(activity, item);
                        return false;

                    case R.string.details:
                        AppActions.showAppDetails(activity, item.getPackageName());
                        return false;

                    case R.string.view:
                        AppActions.openPlayStore(activity, item.getPackageName());
                        return false;

                    case R.string.launch:
                        AppActions.launchApp(activity, item);
                        return false;

                    case R.string.uninstall:
                        AppActions.uninstallApp(activity, item.getPackageName());
                        return false;
                }
                return false;
            }
        });

    }

    @Override
    public void onResume() {
        // Updates the external storage figures before the base resume runs.
        showExternalStorage();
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
    protected final void refreshData() {
        // createAdapter returns null in this class, so the adapter is built on the first
        // refreshData and reused after that.
        if (this.adapter == null) this.adapter = new AppAdapter(activity, this, getCardLayoutId(), this);

        ((AppAdapter) this.adapter).setItems(CacheManager.getSdCardApps());
        // Items are replaced from the cache on each call and sorted with getComparator() before
        // the adapter is attached.
        this.adapter.enableAppKey();
        this.setLayoutManager(createLayoutManager());
        ((AppAdapter) this.adapter).sortApps(getComparator());

        this.attachAdapter(this.adapter);
        showExternalStorage();
        // Ends the loading state begun in loadItems with the final count and stops the swipe
        // spinner.
        setViewState(false, this.adapter.getItemCount());
        this.swipeRefresh.setRefreshing(false);
    }

    @Override
    protected final int getMenuResource() {
        return R.menu.menu_action_items_sdcard;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.move_apps, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public final AppAdapter createAdapter() {
        return null;
    }

    @Override
    public final void toggleSelection(View me, int position) {
        // Taps that arrive before the first refreshData has built the adapter are ignored.
        if (this.adapter == null) {
            return;
        }
        AppInfo item = adapter.getItem(position);
        // Outside selection mode a tap shows a hint, worded for Marshmallow on that version, and
        // opens the app's system details screen. Otherwise it flips the item's selected flag,
        // redraws the row and lets the superclass update the selection.
        if ((!multipleSelection) && (actionMode == null)) {
            if (VersionUtils.isMarshmallow()) {
                ToastUtil.showToast(activity, R.string.move_apps_hint_marshmallow, Toast.LENGTH_LONG);
            } else {
                ToastUtil.showToast(activity, R.string.move_apps_hint, Toast.LENGTH_LONG);
            }
            AppActions.showAppDetails(activity, item.getPackageName());
        } else {
            item.setSelected(!item.isSelected());
            adapter.notifyItemChanged(position);
            super.toggleSelection(me, position);
        }
    }
}
