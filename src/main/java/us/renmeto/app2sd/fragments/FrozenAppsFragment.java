/*
 * Lists the apps CacheManager.getDisabledApps returns, with a popup of app actions for each item.
 * loadItems starts a reload through reloadLoader, and refreshData fills, sorts and attaches the
 * adapter and stops the spinner. A tap outside selection mode shows a hint and opens the app's
 * details; inside selection mode, taps toggle the app's selection. Each resume of the visible tab
 * rereads the state of the selected apps and broadcasts REFRESH.
 */
package us.renmeto.app2sd.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import java.util.List;

import us.renmeto.app2sd.adapter.AppAdapter;
import us.renmeto.app2sd.cache.CacheManager;
import us.renmeto.app2sdappmgr.R;
import us.renmeto.menu.ItemClickListener;
import us.renmeto.model.AppInfo;
import us.renmeto.util.AppActions;
import us.renmeto.util.ToastUtil;

public class FrozenAppsFragment extends BaseAppListFragment implements ItemClickListener {

    @Override
    protected void onViewsReady(View view, Bundle savedInstanceState) {
        super.onViewsReady(view, savedInstanceState);
        showLoading();
        setEmptyMessage(R.string.no_freezed_apps_found);


    }
    @Override
    protected final void onActivityReady(AppCompatActivity activity){
        super.onActivityReady(activity);
        setHasOptionsMenu(true);

    }




    @Override
    public final void onItemClick(View v, final AppInfo appInfo, int position) {
        // Ids double as titles. The switch lists Share first but matches by id, so the order of
        // the cases has no effect.
        PopupMenu p = new PopupMenu(activity, v);
        Menu m = p.getMenu();
        m.add(0, R.string.launch, 0, R.string.launch);
        m.add(0, R.string.view, 1, R.string.view);
        m.add(0, R.string.uninstall, 1, R.string.uninstall);
        m.add(0, R.string.share, 2, R.string.share);
        m.add(0, R.string.details, 3, R.string.details);
        p.show();
        p.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public final boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {

                    case R.string.share:

                        AppActions.shareApp(activity, appInfo);
                        break;

                    case R.string.launch:
                        AppActions.launchApp(activity, appInfo);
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
    public void onResume() {
        // There is no loaded flag, unlike FreezableAppsFragment; only the adapter null check
        // guards the loop.
        if(getUserVisibleHint()) {
            final Context c = activity;
            if (adapter != null) {
                int size = adapter.getItemCount();
                List<AppInfo> list = adapter.items;
                // Each selected app is refreshed through CacheManager.refreshState; with none
                // selected, only the REFRESH broadcast is sent.
                for (int i = 0; i < size; i++) {
                    if (list.get(i).isSelected()) {
                        CacheManager.refreshState(list.get(i), c);
                    }
                }
                c.sendBroadcast(new Intent("REFRESH"));
            }
        }

        // Shows usage of the data directory (internal storage), as the other lists do.
        showInternalStorage();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    protected final void loadItems() {
        showLoading();
        // refreshData turns the spinner off.
        swipeRefresh.setRefreshing(true);
        reloadLoader();
    }

    @Override
    public final void toggleSelection(View view, int position){

        if(adapter == null) return;
        AppInfo appInfo = adapter.getItem(position);
        // Outside action mode and multiple selection, a tap shows the freeze hint and opens
        // details. It returns before the base class runs, so no selection is recorded.
        if(!multipleSelection && actionMode == null) {
            ToastUtil.showToast(activity,R.string.freeze_apps_hint,Toast.LENGTH_LONG);
            AppActions.showAppDetails(activity,appInfo.getPackageName());
            return;
        }
        // Reached only in multiple selection or action mode.
        appInfo.setSelected(!appInfo.isSelected());
        adapter.notifyItemChanged(position);
        super.toggleSelection(view, position);
    }

    @Override
    protected final void refreshData() {
        if (adapter == null) {
            adapter = new AppAdapter(activity, this, getCardLayoutId(), this);
        }
        showInternalStorage();
        // Items come from CacheManager.getDisabledApps, the counterpart of the enabled list shown
        // by FreezableAppsFragment.
        adapter.setItems(CacheManager.getDisabledApps());
        adapter.disableSelection();
        adapter.setSelectAllMode(isGridLayout());
        adapter.enableAppKey();
        adapter.sortApps(getComparator());
        attachAdapter(adapter);
        // The count is 0 when no app is disabled.
        setViewState(false, adapter.getItemCount());
        swipeRefresh.setRefreshing(false);
    }

    @Override
    protected final String preferenceKey() {
        // Distinct from the keys of the other lists (sortby2, sortby4, sortby5).
        return "sortby6";
    }

    @Override
    public final AppAdapter createAdapter() {
        // Returns null; refreshData creates the adapter.
        return null;
    }
}
