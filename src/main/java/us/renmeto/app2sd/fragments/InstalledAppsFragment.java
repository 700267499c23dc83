/*
 * Lists installed apps through a LoaderManager loader. Its popup adds ignore actions and a share
 * action that sends every selected app. onActivityReady calls initLoader and loadItems calls
 * restartLoader; each result arrives in onLoadFinished, which fills the adapter, updates storage
 * usage and starts a CacheSizeWatcher. The watcher shares listSize and sizeChecker with this
 * fragment: it polls until sizes are known and then sorts the list, and onDestroy sets listSize to
 * 0. refreshData is a second path that fills the adapter from CacheManager.getApps.
 */
package us.renmeto.app2sd.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.util.List;

import us.renmeto.app2sd.adapter.AppAdapter;
import us.renmeto.app2sd.cache.AppListLoader;
import us.renmeto.app2sd.cache.AppSettings;
import us.renmeto.app2sd.cache.CacheManager;
import us.renmeto.app2sdappmgr.R;
import us.renmeto.menu.ItemClickListener;
import us.renmeto.model.AppInfo;
import us.renmeto.util.AppActions;

/**
 * Lists installed apps delivered by loader id 1. The same id is used by initLoader and
 * restartLoader; onCreateLoader builds an AppListLoader in mode 1, every loaded app.
 */
public class InstalledAppsFragment extends BaseAppListFragment implements LoaderManager.LoaderCallbacks, ItemClickListener {

    /**
     * Set after the first non-empty load; onResume recomputes the sizes of selected apps only
     * after that.
     */
    private boolean loaded = false;
    /**
     * Package-private so CacheSizeWatcher can post and cancel it; each non-empty load replaces it
     * with a new watcher.
     */
    Runnable sizeChecker;
    /**
     * Number of apps the watcher waits for. The watcher reads it and resyncs it, and a value of 0
     * stops it.
     */
    int listSize;
    @Override
    public void onLoadFinished(final Loader loader, final Object data) {
        // Unchecked cast; onCreateLoader declares its loader as returning List<AppInfo>.
        List<AppInfo> apps = (List<AppInfo>) data;
        swipeRefresh.setRefreshing(false);
        // A null or empty result clears the adapter and returns before listSize or the watcher is
        // touched.
        if (apps == null || apps.isEmpty()) {

            if (adapter != null) {
                adapter.clear();
            }
            setViewState(false,0);
            return;
        }

        // The first load creates and attaches the adapter without sorting it; CacheSizeWatcher
        // sorts it once the sizes are ready.
        if (adapter == null) {

            adapter = new AppAdapter(activity, this, getCardLayoutId(), this);
            adapter.setItems(apps);
            adapter.setSelectAllMode(isGridLayout());
            adapter.enableAppKey();
            attachAdapter(adapter);

        } else {
            // Later loads reuse the attached adapter and only redraw it.
            adapter.setItems(apps);
            adapter.notifyDataSetChanged();
        }
        showStorageUsage(Environment.getDataDirectory().getPath());
        listSize = apps.size();
        // The Handler is bound to the thread running onLoadFinished, which LoaderManager calls on
        // the main thread, so the watcher's reposts also run there.
        final Handler handler = new Handler();
        sizeChecker = new CacheSizeWatcher(this,handler,apps);
        // The first pass runs synchronously; while sizes are missing, the watcher reposts itself
        // every 100 ms.
        if (listSize>0) sizeChecker.run();
        setViewState(false, listSize);
        loaded = true;



    }

    @Override
    protected void onViewsReady(View view, Bundle savedInstanceState) {
        super.onViewsReady(view, savedInstanceState);


    }
    @Override
    protected final void onActivityReady(AppCompatActivity activity){
        super.onActivityReady(activity);
        setHasOptionsMenu(true);
        // initLoader reuses an existing loader with id 1 and calls onCreateLoader only when none
        // exists.
        this.activity.getSupportLoaderManager().initLoader(1, null, this);
    }

    @Override
    protected final void refreshData() {
        if (adapter == null) {
            adapter = new AppAdapter(activity, this, getCardLayoutId(), this);
            adapter.enableAppKey();
        }
        // Reads CacheManager.getApps directly instead of going through the loader, and sorts right
        // away.
        adapter.setItems(CacheManager.getApps(activity));
        adapter.sortApps(getComparator());
        attachAdapter(adapter);
        showStorageUsage(Environment.getDataDirectory().getPath());
        setViewState(false,adapter.getItemCount());
        swipeRefresh.setRefreshing(false);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the size watcher at its next pass, as MainActivity does with its polling.
        listSize = 0;
    }

    @Override
    public void onResume() {

        if(getUserVisibleHint()) {
            // Example: with 5 items of which 2 are selected, calculateAppSize runs for those 2
            // only.
            if (loaded && adapter != null) {
                AppAdapter appAdapter = adapter;
                int size = appAdapter.getItemCount();
                for (int i = 0; i < size; i++) {
                    if (appAdapter.items.get(i).isSelected()) {
                        AppAdapter.calculateAppSize(appAdapter.items.get(i), activity);
                    }
                }
            }
        }
        showStorageUsage(Environment.getDataDirectory().getPath());
        super.onResume();
    }


    @Override
    protected final void loadItems() {
        showLoading();
        swipeRefresh.setRefreshing(true);
        // Action mode is finished before the loader restarts. restartLoader drops the old loader
        // and builds a new one through onCreateLoader.
        finishActionMode();
        activity.getSupportLoaderManager().restartLoader(1, null, this);
    }

    @Override
    public final void toggleSelection(View view, int position){

        // Unlike the other lists, every tap toggles the selection; there is no details shortcut.
        if(adapter == null) return;
        AppInfo appInfo = adapter.getItem(position);
        appInfo.setSelected(!appInfo.isSelected());
        adapter.notifyItemChanged(position);
        super.toggleSelection(view, position);
    }

    @Override
    public final void onItemClick(View v,final AppInfo app,final int position) {
        // Seven items with the string resources as ids. Details, R.string.ignorer and
        // R.string.ignorec share order 3.
        PopupMenu p = new PopupMenu(activity, v);
        Menu m = p.getMenu();
        m.add(0,  R.string.launch,0,R.string.launch);
        m.add(0, R.string.view, 1, R.string.view);
        m.add(0,R.string.uninstall,1,R.string.uninstall);
        m.add(0, R.string.share, 2, R.string.share);
        m.add(0, R.string.details, 3, R.string.details);
        m.add(0, R.string.ignorer, 3, R.string.ignorer);
        m.add(0, R.string.ignorec, 3, R.string.ignorec);
        p.show();
        p.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public final boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()){
                    case R.string.launch :

                        AppActions.launchApp(activity, app);
                        break;

                    case R.string.view:
                        AppActions.openPlayStore(activity, app.getPackageName());
                        break;

                    case R.string.uninstall :
                        AppActions.uninstallApp(activity, app.getPackageName());
                        break;

                    case R.string.details :
                        AppActions.showAppDetails(activity,app.getPackageName());
                        break;

                    case R.string.ignorer :
                        app.setIgnored(false);
                        CacheManager.unignoreApp(app,activity);
                        adapter.notifyItemChanged(position);
                        break;

                    case R.string.ignorec :
                        app.setIgnored(true);
                        CacheManager.ignoreApp(app,activity);
                        // With the ignore setting on, the row is removed at the position captured
                        // when the popup opened; otherwise it is only redrawn.
                        if(AppSettings.getInstance(activity).isIgnoreEnabled()) adapter.removeItem(position);
                        else adapter.notifyItemChanged(position);
                        break;

                    case R.string.share :

                        // Shares every selected app, not just the tapped one. Two selected apps
                        // give four lines (Name, Link, Name, Link) plus the two trailing lines; with
                        // none selected only the trailing lines are sent.
                        if (adapter != null) {
                            List<AppInfo> appList = adapter.items;
                            int size = appList.size();
                            String list = "";
                            for (int i = 0; i < size; i++) {
                                if (appList.get(i).isSelected()) {
                                    String entry = String.format("Name : %s", appList.get(i).getLabel())
                                            + "\n" + String.format("Link : market://details?id=%s", appList.get(i).getPackageName());
                                    list += entry + "\n";
                                }
                            }
                            list += "send via App2sd\nlink:market://details?id=" + activity.getPackageName();
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.putExtra(Intent.EXTRA_TEXT, list);
                            sendIntent.setType("text/plain");
                            startActivity(Intent.createChooser(sendIntent, "Share Selected"));
                        }

                        break;

                }

                return false;
            }
        });

    }

    @Override
    public void onLoaderReset(Loader loader) {

        // The loader's data is no longer valid, so the adapter drops it.
        if (adapter != null) {
            adapter.clear();
        }

    }

    @Override
    protected final String preferenceKey() {
        // This list's own key; the other lists use sortby2, sortby5 and sortby6.
        return "sortby4";
    }

    @Override
    public final AppAdapter createAdapter() {
        // Returns null; onLoadFinished or refreshData creates the adapter.
        return null;
    }

    @Override
    public Loader<List<AppInfo>> onCreateLoader (int id, Bundle args) {
        // id and args are not read; the spinner shows while the new loader runs.
        showLoading();
        return new AppListLoader(activity, 1);
    }

}
