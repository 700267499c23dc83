/*
 * Lists the apps CacheManager.getEnabledApps returns, with a popup of app actions for each item
 * and the freezable action menu. Attaching to the activity asks MainActivity.tryStartLoader to
 * load data. refreshData later fills, sorts and attaches the adapter and sets loaded. From then
 * on, each resume of the visible tab refreshes the state of every selected app through
 * CacheManager.refreshState and broadcasts a REFRESH intent.
 */
package us.renmeto.app2sd.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.util.List;

import us.renmeto.app2sd.MainActivity;
import us.renmeto.app2sd.adapter.AppAdapter;
import us.renmeto.app2sd.cache.CacheManager;
import us.renmeto.app2sdappmgr.R;
import us.renmeto.menu.ItemClickListener;
import us.renmeto.model.AppInfo;
import us.renmeto.util.AppActions;

/**
 * Lists the apps CacheManager reports as not flagged. The bottom button is labelled Freeze.
 */
public class FreezableAppsFragment extends AppListFragment implements ItemClickListener {

    /**
     * Set only at the end of refreshData and never cleared, so onResume skips the state refresh
     * until the first data has been shown.
     */
    private boolean loaded = false;

    @Override
    protected void onViewsReady(View view, Bundle savedInstanceState) {
        super.onViewsReady(view, savedInstanceState);
        showLoading();
        setEmptyMessage(R.string.no_freezable_apps_found);
        // Labels the bottom button; no action mode is started here.
        setActionText(R.string.freeze);


    }
    @Override
    protected final void onActivityReady(AppCompatActivity activity){
        super.onActivityReady(activity);
        // The cast below requires the host activity to be MainActivity; any other host throws
        // ClassCastException.
        setHasOptionsMenu(true);
        ((MainActivity) this.activity).tryStartLoader();

    }


    @Override
    protected final void refreshData() {
        if (adapter == null) {
            adapter = new AppAdapter(activity, this, getCardLayoutId(), this);
        }
        // adapter.disableSelection is not called here before the new items are set, unlike the
        // phone-only and frozen lists.
        adapter.setItems(CacheManager.getEnabledApps());
        adapter.enableAppKey();
        adapter.setSelectAllMode(isGridLayout());
        adapter.sortApps(getComparator());
        attachAdapter(adapter);
        showStorageUsage(Environment.getDataDirectory().getPath());
        setViewState(false, adapter.getItemCount());
        swipeRefresh.setRefreshing(false);
        loaded = true;
    }

    @Override
    public void onResume() {
        // Example: with 3 items of which 1 is selected, refreshState runs once and REFRESH is
        // broadcast. With none selected, only the broadcast is sent.
        if(getUserVisibleHint()) {
            if (loaded) {
                final Context c = activity;
                if (adapter != null) {
                    int size = adapter.getItemCount();
                    List<AppInfo> list = adapter.items;
                    for (int i = 0; i < size; i++) {
                        if (list.get(i).isSelected()) {
                            CacheManager.refreshState(list.get(i), c);
                        }
                    }
                    c.sendBroadcast(new Intent("REFRESH"));
                }
            }
        }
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
    protected final int getMenuResource() {
        return R.menu.menu_action_items_freezable;
    }


    @Override
    public final void toggleSelection(View view, int position){

        if(adapter == null) return;
        // Fetched before the branch because both the details shortcut and the toggle use it.
        AppInfo appInfo = adapter.getItem(position);

        // With neither multiple selection nor action mode active, a tap opens the app's details
        // instead of toggling it. The base class is called in both cases.
        if(!multipleSelection && actionMode == null) {
            AppActions.showAppDetails(activity, appInfo.getPackageName());
        }
        else{
            appInfo.setSelected(!appInfo.isSelected());
            adapter.notifyItemChanged(position);
        }
        super.toggleSelection(view, position);
    }

    @Override
    public final void onItemClick(View v, final AppInfo appInfo, int position) {
        // Offers the same five actions as the other lists. Ids are the string resources, and the
        // listener is attached after show, which still catches later taps.
        PopupMenu p = new PopupMenu(activity, v);
        Menu m = p.getMenu();
        m.add(0,  R.string.launch,0,R.string.launch);
        m.add(0, R.string.view, 1, R.string.view);
        m.add(0,R.string.uninstall,1, R.string.uninstall);
        m.add(0, R.string.share, 2, R.string.share);
        m.add(0, R.string.details, 3, R.string.details);
        p.show();
        p.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public final boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.string.launch:
                        AppActions.launchApp(activity, appInfo);
                        break;

                    case R.string.share:
                        AppActions.shareApp(activity, appInfo);
                        break;

                    case R.string.uninstall:
                        AppActions.uninstallApp(activity, appInfo.getPackageName());
                        break;

                    case R.string.view:
                        AppActions.openPlayStore(activity, appInfo.getPackageName());
                        break;

                    case R.string.details:
                        AppActions.showAppDetails(activity, appInfo.getPackageName());
                        break;

                }

                return false;
            }
        });


    }

    @Override
    protected final void loadItems() {
        // The spinner runs until refreshData turns it off.
        showLoading();
        swipeRefresh.setRefreshing(true);
        reloadLoader();
    }

    @Override
    protected final String preferenceKey() {
        // This list's own key, distinct from sortby2, sortby4 and sortby6 used by the other lists.
        return "sortby5";
    }

    @Override
    public final AppAdapter createAdapter() {
        // Returns null; refreshData builds the adapter.
        return null;
    }

}
