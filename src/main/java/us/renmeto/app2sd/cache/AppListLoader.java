package us.renmeto.app2sd.cache;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.text.Collator;
import java.util.Comparator;
import java.util.List;

import us.renmeto.loaders.InstalledAppsObserver;
import us.renmeto.loaders.SystemLocaleObserver;
import us.renmeto.model.AppInfo;

/**
 * Loads the list of installed applications in the background.
 */
public final class AppListLoader extends android.support.v4.content.AsyncTaskLoader {

    /**
     * Orders by label, using the Collator for the default locale.
     */
    private static final Comparator<AppInfo> nameComparator = new Comparator() {

        Collator collator = Collator.getInstance();

        @Override
        public final int compare(Object object, Object object2) {
            AppInfo appInfo = (AppInfo) object;
            AppInfo appInfo2 = (AppInfo) object2;
            return collator.compare(appInfo.getLabel(), appInfo2.getLabel());
        }
    };
    private static final String TAG = "ADP_AppListLoader";
    private List<AppInfo> apps;
    private InstalledAppsObserver installedAppsObserver;
    private SystemLocaleObserver localeObserver;
    /**
     * Mode 2 returns only the enabled (not frozen) apps; any other value returns every loaded app.
     */
    public int mode = 0;

    public AppListLoader(Activity activity, int mode1) {
        super(activity);
        mode = mode1;
    }

    @Override
    public final void onCanceled(Object data) {
        List<AppInfo> apps1 = (List<AppInfo>) data;
        Log.i(TAG, "+++ onCanceled() called! +++");
        super.onCanceled(apps1);
    }

    @Override
    public final void deliverResult(Object object) {
        // Routed through setResult so the cached list is updated before anything is delivered.
        setResult((List<AppInfo>) object);
    }

    private void setResult(List<AppInfo> data) {
        // While reset, a non-null result is dropped without being stored.
        if (isReset()) {
            // An async query came in while the loader is reset.  We
            // don't need the result.
            Log.w(TAG, "+++ Warning! An async query came in while the Loader was reset! +++");
            if (data != null) {
                return;
            }
        }

        // The previous list is kept only for the comparison below; nothing besides logging is done
        // with it.
        List oldApps = this.apps;
        this.apps = data;

        // Results that arrive while stopped are only stored; onStartLoading delivers them later.
        if (isStarted()) {
            // If the Loader is in a started state, deliver the results to the
            // client.  The superclass method does this for us.
            Log.i(TAG, "+++ Delivering results to the LoaderManager for the ListFragment to display! +++");
            super.deliverResult(data);
        }

        // The old data is no longer needed.
        if (oldApps != null && oldApps != data) {
            Log.i(TAG, "+++ Releasing any old data associated with this Loader. +++");
        }
    }

    /**
     * Reloads the installed applications; in mode 2 only the enabled ones are returned.
     */
    @Override
    public final Object loadInBackground() {
        Log.i(TAG, "+++ loadInBackground() called! +++");
        // A local, so a reset during the load leaves the cleared field alone; deliverResult stores.
        List<AppInfo> apps;
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Whether system apps are included; defaults to false when the preference was never set.
        boolean isSystemAppsIncluded = mPrefs.getBoolean("checkbox_preference", false);
        System.out.println(isSystemAppsIncluded);
        if (mode == 2) {
            // Its return value is discarded here; the list returned comes from getEnabledApps.
            CacheManager.loadApps(isSystemAppsIncluded, getContext());
            apps = CacheManager.getEnabledApps();
        } else {
            apps = CacheManager.loadApps(isSystemAppsIncluded, getContext());
        }
        return apps;
    }

    /**
     * Called when the Loader has been started.
     */
    @Override
    protected final void onStartLoading() {
        Log.i(TAG, "+++ onStartLoading() called! +++");
        // Cached data is shown at once; a reload follows only on a content change or when there is
        // no data.
        if (apps != null) {
            // If we currently have a result available, deliver it immediately.
            Log.i(TAG, "+++ Delivering previously loaded data to the client...");
            setResult(apps);
        }
        // Package and locale changes mark the content changed; onReset unregisters both.
        if (installedAppsObserver == null) {
            installedAppsObserver = new InstalledAppsObserver(this);
        }
        if (localeObserver == null) {
            localeObserver = new SystemLocaleObserver(this);
        }
        // takeContentChanged also clears the flag, so it is read once into a local.
        boolean changed = takeContentChanged();
        if (changed) {
            // If the data has changed since the last time it was loaded
            // or is not currently available, start a load.
            Log.i(TAG, "+++ A content change has been detected... so force load! +++");
            forceLoad();
        } else if (apps == null) {
            Log.i(TAG, "+++ The current data is data is null... so force load! +++");
            forceLoad();
        }
    }

    @Override
    protected final void onStopLoading() {
        Log.i(TAG, "+++ onStopLoading() called! +++");
        // Attempt to halt the loading func early.
        cancelLoad();
    }

    /**
     * Called when the Loader is being reset.  This is where we should clean
     * up and release any resources.
     */
    @Override
    protected final void onReset() {
        Log.i(TAG, "+++ onReset() called! +++");
        // Ensure the loader is stopped & cancel the current load
        onStopLoading();
        if (apps != null) {
            apps = null;
        }
        // Unregister any previously registered broadcast receivers
        if (installedAppsObserver != null) {
            // Each receiver is unregistered only if it was registered and then nulled, because
            // unregistering an unknown receiver throws IllegalArgumentException.
            this.getContext().unregisterReceiver(installedAppsObserver);
            installedAppsObserver = null;
        }
        if (localeObserver != null) {
            this.getContext().unregisterReceiver(localeObserver);
            localeObserver = null;
        }
    }

    @Override
    public final void forceLoad() {
        Log.i(TAG, "+++ forceLoad() called! +++");
        // Adds only logging to the base behavior.
        super.forceLoad();
    }
}
