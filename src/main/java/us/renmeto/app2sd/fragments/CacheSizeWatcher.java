/*
 * Polls until the apps of one load all have a size text, then sorts the fragment's adapter and may
 * offer to clear the cache. It checks the item at fragment.listSize - 1, and while that item's
 * size text is null it reposts fragment.sizeChecker every 100 ms; a fragment.listSize of 0 ends
 * the polling.
 */
package us.renmeto.app2sd.fragments;

import android.os.Handler;
import android.util.Log;

import java.util.List;

import us.renmeto.app2sd.adapter.AppAdapter;
import us.renmeto.app2sd.cache.AppSettings;
import us.renmeto.app2sd.cache.CacheManager;
import us.renmeto.model.AppInfo;

final class CacheSizeWatcher implements Runnable
{

    final List list;
    final InstalledAppsFragment fragment;
    final Handler handler;




    CacheSizeWatcher(InstalledAppsFragment fragment, Handler handler, List list)
    {

        this.fragment = fragment;
        this.handler = handler;
        this.list = list;

    }

    @Override
    public final void run()
    {
        if(fragment.listSize ==0)
        {
            handler.removeCallbacks(fragment.sizeChecker);
            return;
        }

        try
        {

            if(((AppInfo)list.get(fragment.listSize -1)).getSizeText()==null)
            {
                // Posts fragment.sizeChecker rather than this, so after a reload the newer watcher
                // takes over.
                handler.postDelayed(fragment.sizeChecker, 100);
                Log.e("SLEEP", "sleep called");
                return;
            }


            fragment.adapter.sortApps(fragment.getComparator());

            handler.removeCallbacks(fragment.sizeChecker);

            boolean clearCache = AppSettings.getInstance(fragment.activity).isClearCacheEnabled();
            boolean showAppMgr = AppSettings.getInstance(fragment.activity).isShowAppManager();

            // The dialog needs both settings on and totalCacheSize above 512*1024 = 524288.
            if(clearCache&&showAppMgr&& CacheManager.totalCacheSize >512*1024)
            {
                    CacheManager.showClearCacheDialog(fragment.activity);
            }

        }

        catch(IndexOutOfBoundsException e)
        {
            // The list shrank, so listSize is resynced to its size and polling retries; an empty
            // list gives 0, which stops the next pass.
            fragment.listSize = list.size();
            handler.postDelayed(fragment.sizeChecker, 100);
            return;

        }

    }



}
