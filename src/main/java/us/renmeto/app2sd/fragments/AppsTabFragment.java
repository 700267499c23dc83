/*
 * Shows the apps CacheManager.getPhoneOnlyApps returns, with a popup of app actions for each item.
 * loadItems shows the spinner and calls reloadLoader. refreshData later builds the adapter on
 * first use, fills it, sorts it with getComparator and stops the spinner. A tap outside selection
 * mode opens the app's details and stores the row in selectedPosition, which onResume uses to
 * recompute that app's size when the visible tab resumes.
 */
package us.renmeto.app2sd.fragments;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.util.List;

import us.renmeto.app2sd.adapter.AppAdapter;
import us.renmeto.app2sd.cache.CacheManager;
import us.renmeto.app2sdappmgr.R;
import us.renmeto.menu.ItemClickListener;
import us.renmeto.model.AppInfo;
import us.renmeto.util.AppActions;

public class AppsTabFragment extends BaseAppListFragment implements ItemClickListener{

    /**
     * Row of the last tapped app, written by toggleSelection before its details shortcut returns;
     * it starts at 0 and only onResume reads it.
     */
    private int selectedPosition;

    @Override
    protected void onViewsReady(View view, Bundle savedInstanceState) {
        super.onViewsReady(view, savedInstanceState);
        showLoading();
        setEmptyMessage(R.string.no_apps_found);


    }

    @Override
    protected final void onActivityReady(AppCompatActivity activity){
        super.onActivityReady(activity);
        setHasOptionsMenu(true);
    }

    @Override
    public final void onRefresh() {
        loadItems();
    }

    @Override
    public final void onItemClick(View v,final   AppInfo appInfo,int position) {
        // Each menu item uses its string resource as both id and title, so the switch below
        // matches on the same R.string constants; View and Uninstall share order 1.
        PopupMenu p = new PopupMenu(activity,v);
        Menu m = p.getMenu();
        m.add(0 ,  R.string.launch,0,R.string.launch);
        m.add(0, R.string.view,1, R.string.view);
        m.add(0,R.string.uninstall,1,R.string.uninstall);
        m.add(0, R.string.share, 2, R.string.share);
        m.add(0, R.string.details,3,R.string.details);
        p.show();
        p.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public final boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()){
                    case R.string.launch:
                        AppActions.launchApp(activity, appInfo);
                        break;

                    case R.string.share :
                        AppActions.shareApp(activity, appInfo);
                        break;

                    case R.string.uninstall :
                        AppActions.uninstallApp(activity,appInfo.getPackageName());
                        break;

                    case R.string.view :
                        AppActions.openPlayStore(activity,appInfo.getPackageName());
                        break;

                    case R.string.details :
                        AppActions.showAppDetails(activity,appInfo.getPackageName());
                        break;

                }

                return false;
            }
        });


    }

    @Override
    public void onResume() {
        // Runs only while this is the visible tab and the adapter exists. The bounds check skips a
        // row that is gone, for example selectedPosition 5 after the list shrank to 3 items.
        if(getUserVisibleHint() && adapter != null) {
            List<AppInfo> items = adapter.items;
            if (selectedPosition < items.size()) {
                AppAdapter.calculateAppSize(items.get(selectedPosition), activity);
            }
        }
        showStorageUsage(Environment.getDataDirectory().getPath());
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
        // The spinner is turned off again at the end of refreshData.
        swipeRefresh.setRefreshing(true);
        reloadLoader();
    }

    @Override
    public final void toggleSelection(View view, int position){

        if(adapter == null) return;
        AppInfo appInfo = adapter.getItem(position);
        selectedPosition = position;
        // Outside multiple selection and action mode a tap opens details and returns, so the
        // selected flag and the base class are left unchanged.
        if(!multipleSelection && actionMode == null) {
            AppActions.showAppDetails(activity,appInfo.getPackageName());
            return;
        }
        appInfo.setSelected(!appInfo.isSelected());
        adapter.notifyItemChanged(position);
        super.toggleSelection(view, position);
    }

    @Override
    protected final void refreshData() {
        if (adapter == null) {
            adapter = new AppAdapter(activity, this, getCardLayoutId(), this);
        }
        // Selection is disabled before the new items are set, and the items are sorted before
        // attachAdapter, so the list first appears in comparator order.
        adapter.disableSelection();
        adapter.setItems(CacheManager.getPhoneOnlyApps());
        adapter.setSelectAllMode(isGridLayout());
        adapter.enableAppKey();
        adapter.sortApps(getComparator());
        attachAdapter(adapter);
        showStorageUsage(Environment.getDataDirectory().getPath());
        // Passes the item count, which is 0 when CacheManager has no phone-only apps.
        setViewState(false,adapter.getItemCount());
        swipeRefresh.setRefreshing(false);
    }





    @Override
    protected final String preferenceKey() {
        // Differs from the keys of the other list fragments (sortby4, sortby5, sortby6).
        return "sortby2";
    }

    @Override
    public final AppAdapter createAdapter() {
        // Returns null; refreshData creates the adapter on first use instead.
        return null;
    }

}
