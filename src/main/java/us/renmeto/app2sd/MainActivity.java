/*
 * Runs the main screen. It picks the opening page from the "show_appmgr" preference, sends
 * navigation drawer picks to pages, settings or a feedback mail chooser, and updates CacheManager
 * when packages are added or removed. Each resume checks usage-stats access until loader 2 has
 * been started; that loader's AppListLoader builds a list for the current pageIndex. When the list
 * arrives, a Handler task polls every 100 ms until the last app's size text is filled in, then
 * broadcasts "REFRESH". The fields appCount and refreshTask tie that polling to onDestroy, which
 * zeroes appCount so the next pass stops.
 */
package us.renmeto.app2sd;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewConfiguration;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.List;

import us.renmeto.activities.ToolbarFragmentDrawerActivity;
import us.renmeto.app2sd.ads.InterstitialManager;
import us.renmeto.app2sd.ads.UsageAccessDialog;
import us.renmeto.app2sd.cache.AppListLoader;
import us.renmeto.app2sd.cache.CacheManager;
import us.renmeto.app2sd.fragments.AppPagerFragment;
import us.renmeto.app2sd.fragments.InstalledAppsAdFragment;
import us.renmeto.app2sd.fragments.NavigationDrawerFragment;
import us.renmeto.app2sdappmgr.R;
import us.renmeto.image.VersionUtils;
import us.renmeto.model.AppInfo;
import us.renmeto.util.ActivityUtil;
import us.renmeto.util.AppActions;
import us.renmeto.util.ToastUtil;

public class MainActivity extends ToolbarFragmentDrawerActivity implements
        LoaderManager.LoaderCallbacks<List<AppInfo>> {

    /**
     * Index of the page on screen. navigateTo compares against it to skip re-showing the same
     * page, and onCreateLoader passes it to AppListLoader, so the loader builds data for whichever
     * page is current when it is created.
     */
    private int pageIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(this);

        // The default is false, so a fresh install opens the apps page at tab 0; true opens the
        // app manager at tab 1.
        boolean showAppManager = sp.getBoolean("show_appmgr", false);

        if (showAppManager) {
            showAppMgrPage(1);
        } else {
            showAppsPage(0);
        }


        if (VersionUtils.isMenuKeyHackSupported()) {
            // Force the overflow menu to show even on devices with a hardware menu key
            try {
                ViewConfiguration config = ViewConfiguration.get(this);
                // getDeclaredField throws when the private field is absent, and the catch below
                // swallows that, so the menu behaviour is simply left unchanged.
                Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
                if (menuKeyField != null) {
                    menuKeyField.setAccessible(true);
                    menuKeyField.setBoolean(config, false);
                }
            } catch (Exception ex) {
                // Ignore
            }
        }

        InterstitialManager.getInstance().loadAd(this);

        // Package broadcasts carry a "package:" data URI, so the filter needs that scheme or it
        // would match none of them. ACTION_PACKAGE_CHANGED is registered, but PackageReceiver acts
        // only on added and removed.
        packageReceiver = new PackageReceiver();
        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        packageFilter.addDataScheme("package");
        registerReceiver(packageReceiver, packageFilter);

    }

    @Override
    protected final us.renmeto.fragments.NavigationDrawerFragment createDrawerFragment() {
        return new NavigationDrawerFragment();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(packageReceiver);
        // Ends the size polling at its next pass.
        appCount = 0;
    }

    private void showAppsPage(int tabIndex) {
        getSupportActionBar().setTitle(R.string.app2sd);

        pageIndex = tabIndex;
        showPage(tabIndex);
    }

    /**
     * Only index 1 maps to InstalledAppsAdFragment. Every other index, including 2 for the freeze
     * page, becomes an AppPagerFragment tab.
     */
    private void showPage(int tabIndex) {
        if (tabIndex == 1)
            showMainFragment(new InstalledAppsAdFragment());
        else
            showMainFragment(AppPagerFragment.newInstance(tabIndex));
    }

    private void showAppMgrPage(int tabIndex) {

        getSupportActionBar().setTitle(R.string.app_mgr);

        pageIndex = tabIndex;
        showPage(tabIndex);

    }


    @Override
    public void onResume() {
        super.onResume();
        // Once a load has been requested, later resumes skip the usage-access check. Until then,
        // each resume without access shows the dialog again.
        if (!loadRequested && !tryStartLoader()) {
            UsageAccessDialog.show(this);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Both menu resources inflate into the same menu; onOptionsItemSelected handles their
        // items.
        inflater.inflate(R.menu.views_as1, menu);
        inflater.inflate(R.menu.home, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected final void handlePreferenceChange(final String key) {

        // Only these two keys send the "pref_changed" broadcast; every key, these included, still
        // reaches the superclass.
        switch (key) {
            case "actionmode_click":
            case "multiple_selection":
                sendBroadcast(new Intent("pref_changed"));
                break;
            default:
                break;
        }
        super.handlePreferenceChange(key);
    }

    /**
     * Indices 0 to 2 swap the page fragment and show an interstitial, but only when the index
     * differs from pageIndex. Index 3 opens SettingActivity and 4 opens a mail chooser; any other
     * index does nothing. Drawer positions arrive here shifted down by one.
     */
    public final void navigateTo(final int navDrawerItemIndex) {
        switch (navDrawerItemIndex) {

            case 0:
                if (pageIndex == navDrawerItemIndex) {
                    return;
                }
                showAppsPage(navDrawerItemIndex);
                InterstitialManager.getInstance().showAd(this);
                break;

            case 1:
                if (pageIndex == navDrawerItemIndex) {
                    return;
                }

                showAppMgrPage(navDrawerItemIndex);
                InterstitialManager.getInstance().showAd(this);

                break;

            case 2:
                if (pageIndex == navDrawerItemIndex) {
                    return;
                }
                // The freeze page has no helper like showAppsPage, so it sets its title and index
                // inline before showPage builds an AppPagerFragment for index 2.
                getSupportActionBar().setTitle(R.string.freeze_apps);
                pageIndex = navDrawerItemIndex;
                showPage(navDrawerItemIndex);

                InterstitialManager.getInstance().showAd(this);
                break;


            case 3:
                startActivity(new Intent(this, SettingActivity.class));
                break;

            case 4:
                // The app's own label becomes the subject, as "Feedback for <label>".
                String mailSubject = getApplicationInfo().loadLabel(getPackageManager()).toString();
                Intent mailIntent = new Intent(Intent.ACTION_SEND);
                mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
                mailIntent.putExtra(Intent.EXTRA_TEXT, "");
                mailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback for " + mailSubject);
                mailIntent.setType("text/html");
                mailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Intent mailActivity = Intent.createChooser(mailIntent,
                        "Send mail");
                // If starting the chooser throws, the user gets a toast instead of a crash.
                try {
                    startActivity(mailActivity);
                } catch (Exception ex) {
                    ToastUtil.showToast(this, "No app found to send mail", Toast.LENGTH_LONG);
                }
                break;

        }

    }

    /**
     * Set only when tryStartLoader gets usage access and starts the loader; it keeps onResume from
     * checking again.
     */
    private boolean loadRequested = false;

    @Override
    public Loader<List<AppInfo>> onCreateLoader(int i, Bundle bundle) {
        // The id and bundle are ignored; the loader is bound to pageIndex as it stands at
        // creation.
        return new AppListLoader(this, pageIndex);

    }

    @Override
    public void onLoadFinished(Loader<List<AppInfo>> loader, final List<AppInfo> list) {
        // The loader is destroyed once its result arrives. The next tryStartLoader then finds no
        // loader 2, calls initLoader, and so gets a fresh AppListLoader for the current pageIndex.
        getSupportLoaderManager().destroyLoader(2);
        // A null or empty list gets one refresh and no size polling.
        if (list == null || list.isEmpty()) {
            sendBroadcast(new Intent("REFRESH"));
            return;
        }

        // appCount selects the entry the poll checks; with 40 apps, each pass reads list.get(39).
        appCount = list.size();
        // The Handler is created on the thread running onLoadFinished, and the posted task runs on
        // that thread's looper.
        final Handler handler = new Handler();

        // Polls until the last app's size is known, then refreshes the lists
        refreshTask = new Runnable() {

            @Override
            public void run() {


                // Reached if the list was emptied during polling (the catch below resets
                // appCount from list.size()) or once onDestroy has set appCount to 0.
                if (appCount == 0) {
                    handler.removeCallbacks(refreshTask);
                    Intent handleIntent = new Intent("REFRESH");
                    MainActivity.this.sendBroadcast(handleIntent);

                } else {

                    try {

                        // Only the last entry is inspected. A null size text means it is not ready
                        // yet, so the task re-posts itself after 100 ms.
                        AppInfo info = list.get(appCount - 1);

                        if (info.getSizeText() == null) {
                            handler.postDelayed(refreshTask, 100);

                            Log.e("SLEEP", "sleep called");
                        } else {

                            handler.removeCallbacks(refreshTask);
                            Intent handleIntent = new Intent("REFRESH");
                            MainActivity.this.sendBroadcast(handleIntent);

                            SharedPreferences preferences = PreferenceManager
                                    .getDefaultSharedPreferences(MainActivity.this);

                            if (preferences.getBoolean("clear_cache", false)) {
                                // 5 * 1024 * 1024 / 10 is 524288 in integer arithmetic. The dialog
                                // appears only when "clear_cache" is on, totalCacheSize exceeds
                                // that figure and the activity is not finishing.
                                if (CacheManager.totalCacheSize > 5 * 1024 * 1024 / 10 && !isFinishing()) {
                                    CacheManager.showClearCacheDialog(MainActivity.this);
                                }
                            }
                        }

                    } catch (IndexOutOfBoundsException e) {
                        // If the index fails, appCount is reset to the list's current size and
                        // polling continues. A size of 0 makes the next pass take the finished
                        // branch.
                        appCount = list.size();
                        handler.postDelayed(refreshTask, 100);
                    }
                }
            }

        };

        // appCount is at least 1 here, since an empty list returned above, so polling always
        // starts.
        if (appCount > 0) {
            handler.postDelayed(refreshTask, 100);
        }

        // The lists refresh at once without waiting for sizes; the polling task sends a second
        // "REFRESH" once the last size is known.
        sendBroadcast(new Intent("REFRESH"));
    }

    @Override
    public void onLoaderReset(Loader<List<AppInfo>> loader) {

    }

    @Override
    public final void onNavigationDrawerItemSelected(final int position) {

        Handler handler = new Handler();
        // The drawer position is shifted by one after a 350 ms delay, so position 1 opens the apps
        // page (index 0) and position 5 the feedback mail.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                navigateTo(position - 1);
            }
        }, 350);
    }

    public final boolean tryStartLoader() {

        boolean hasUsageAccessPermission = true;
        // Where usage stats are unsupported, access is assumed. Otherwise the last minute of daily
        // stats is queried, and an empty result is taken as no access.
        if (VersionUtils.isUsageStatsSupported()) {
            UsageStatsManager mUsageStatsManager = (UsageStatsManager) this.getSystemService(Context.USAGE_STATS_SERVICE);
            if (mUsageStatsManager == null) {
                hasUsageAccessPermission = false;
            } else {
                long now = System.currentTimeMillis();
                List<UsageStats> stats = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, now - DateUtils.MINUTE_IN_MILLIS, now);
                hasUsageAccessPermission = !stats.isEmpty();
            }
        }
        if (hasUsageAccessPermission) {
            loadRequested = true;
            Loader<List<AppInfo>> loader = getSupportLoaderManager().getLoader(2);
            // A started loader is restarted so it loads again; otherwise initLoader creates loader
            // 2 or reuses the existing one.
            if (loader != null && loader.isStarted()) {
                getSupportLoaderManager().restartLoader(2, null, this);
            } else {
                getSupportLoaderManager().initLoader(2, null, this);
            }
            return true;
        }
        return false;
    }


    @Override
    public void onBackPressed() {
        // maybeShowExitAd returning true leaves the activity open. Otherwise the interstitial
        // state is reset and back proceeds normally.
        boolean ret = InterstitialManager.getInstance().maybeShowExitAd(this);

        if (!ret) {
            InterstitialManager.getInstance().reset();
            super.onBackPressed();
        }

    }

    private BroadcastReceiver packageReceiver;

    /**
     * Shared between onLoadFinished and the polling task itself, so the task can remove its own
     * pending callbacks.
     */
    Runnable refreshTask;
    /**
     * Positive while polling. Zero ends polling, whether set by onDestroy or reset from an emptied
     * list.
     */
    int appCount = 0;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.gopro:
                // Opens the store page of a separate package, not this app's own.
                AppActions.openPlayStore(this, "us.renmeto.materialapp2sdpro");
                return true;

            case R.id.clearcache:
                CacheManager.showClearCacheDialog(this);
                CacheManager.refreshApps(this);
                return true;

            case R.id.freeapp:
                String pkgName = getApplicationContext().getPackageName();
                AppActions.openPlayStore(this, pkgName);
                return true;

            case R.id.setting:
                ActivityUtil.startWithTransition(this, new Intent(this,
                        SettingActivity.class));

                return true;
        }
        // Items not matched above are reported as unhandled.
        return false;
    }

    private final class PackageReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Uri data = intent.getData();
            // For a "package:com.x" URI the scheme-specific part is "com.x"; an intent with no
            // data yields an empty name.
            String packageName = data != null ? data.getEncodedSchemeSpecificPart()
                    : "";

            // Actions are compared case-insensitively; ACTION_PACKAGE_CHANGED matches neither
            // branch and is ignored.
            if (Intent.ACTION_PACKAGE_REMOVED.equalsIgnoreCase(action)) {
                CacheManager.removeApp(packageName);
                sendBroadcast(new Intent("REFRESH"));

            } else if (Intent.ACTION_PACKAGE_ADDED.equalsIgnoreCase(action)) {
                CacheManager.addApp(packageName, MainActivity.this);
                sendBroadcast(new Intent("REFRESH"));

            }
        }

    }

}
