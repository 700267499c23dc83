/*
 * Hosts a navigation drawer and builds a themed toolbar screen in onCreate, installing the drawer
 * fragment the subclass creates and swapping main content fragments into a container. Colours stay
 * in sync through two listeners. ThemePrefs key changes re-tint the navigation bar or restart the
 * activity. Theme and accent colour broadcasts re-tint the bars, the drawer and any
 * ViewPagerFragment currently shown. Both listeners are registered in onCreate and released in
 * onDestroy. The back key closes an open drawer before doing anything else.
 */
package us.renmeto.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;

import us.renmeto.AppResources;
import us.renmeto.fragments.NavigationDrawerFragment;
import us.renmeto.fragments.ViewPagerFragment;
import us.renmeto.util.ActivityUtil;
import us.renmeto.util.ThemeColors;
import us.renmeto.util.ThemePrefs;
import us.renmeto.image.VersionUtils;

public abstract class ToolbarFragmentDrawerActivity extends BaseActivity implements SharedPreferences.OnSharedPreferenceChangeListener, NavigationDrawerFragment.NavigationDrawerCallbacks {

    private ThemeChangeReceiver colorReceiver;
    /**
     * Null until onCreate creates it, which is why the methods below check it before use.
     */
    private NavigationDrawerFragment drawer;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before setupToolbar and the findViewById calls below can find
        // their views.
        setContentView(AppResources.layout.toolbarDrawerActivity);
        reapplyAccentColor();
        setupToolbar();
        applyStatusBarMargin(findViewById(AppResources.id.mainContent));
        tintSystemBars(ThemeColors.getInstance().getPrimaryColor());
        // Runs after tintSystemBars so the tint manager already exists and is made transparent,
        // letting the status bar view's own colour show.
        setStatusBarView(findViewById(AppResources.id.statusBar));
        //Setup nav drawer
        drawer = createDrawerFragment();

        drawer.setArguments(null);
        replaceFragment(AppResources.id.drawerContainer, drawer);
        // The listener and the receiver registered below are unregistered in onDestroy.
        ThemePrefs.getInstance(this).getPreferences().registerOnSharedPreferenceChangeListener(this);
        colorReceiver = new ThemeChangeReceiver();
        IntentFilter filter = new IntentFilter("theme_color_changed");
        filter.addAction("accent_color_changed");
        registerReceiver(colorReceiver, filter);
    }

    @Override
    public final DrawerLayout getDrawerLayout() {
        return (DrawerLayout) findViewById(AppResources.id.drawerLayout);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registrations in onCreate.
        ThemePrefs.getInstance(this).getPreferences().unregisterOnSharedPreferenceChangeListener(this);
        unregisterReceiver(colorReceiver);
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }


    protected final void showMainFragment(Fragment fragment) {
        replaceFragment(AppResources.id.fragmentContainer, fragment);
    }

    /**
     * Commits a replace transaction for the given container, dropping whatever fragment it held
     * before.
     */
    private void replaceFragment(int id, Fragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(id, fragment).commit();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        handlePreferenceChange(key);
    }

    /**
     * Re-tints the status and navigation bars, the status bar view, the action bar and the task
     * entry, reloads the drawer, then broadcasts "refresh_app_ui".
     */
    public final void refreshThemeColor(int color) {
        tintSystemBars(color);
        tintStatusBar();
        setActionBarColor(color);
        if (drawer != null) {
            drawer.reload();
        }
        setTaskColor(color);
        sendBroadcast((new Intent("refresh_app_ui")));
    }

    /**
     * Only the drawer list is redrawn here, because its adapter reads the accent when binding
     * rows; other screens are told through the "refresh_app_ui" broadcast.
     */
    public final void refreshAccentColor() {
        if (drawer != null) {
            if (drawer.adapter != null) {
                drawer.adapter.notifyDataSetChanged();
            }
        }
        sendBroadcast(new Intent("refresh_app_ui"));
    }

    protected void handlePreferenceChange(String key) {
        switch (key) {
            case "tinted_status_bar":
                // Restarts the activity so the changed setting takes effect from onCreate:
                // recreate where VersionUtils.isHoneycomb holds, otherwise finish and start the
                // same intent again with a transition.
                if (VersionUtils.isHoneycomb()) {
                    recreate();
                } else {
                    Intent intent = getIntent();
                    finish();
                    ActivityUtil.startWithTransition(this, intent);
                }
                break;
            case "tinted_navigation_bar":
                tintNavigationBar(ThemePrefs.getInstance(this).getThemeColor());
                break;
            case "base_theme":
                // Reloads themeMode and the dialog dark flag at once, before the restart picks a
                // new style.
                loadThemeMode();
                if (VersionUtils.isHoneycomb()) {
                    recreate();
                } else {
                    Intent intent = getIntent();
                    finish();
                    ActivityUtil.startWithTransition(this, intent);
                }
                break;
            case "solid_action_bar":
                if (VersionUtils.isHoneycomb()) {
                    recreate();
                } else {
                    Intent intent = getIntent();
                    finish();
                    ActivityUtil.startWithTransition(this, intent);
                }
                break;

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // With no drawer, or a closed one, the key falls through to the default behaviour.
        boolean drawerOpen = false;
        if (drawer != null) {
            drawerOpen = drawer.isDrawerOpen();
        }
        if (drawerOpen) {
            if (drawer != null) {
                drawer.closeDrawer();
            }
            return;
        }
        super.onBackPressed();
    }

    /**
     * Implement this to return an appropriate drawer.
     *
     * @return A NavigationDrawerFragment instance for the main drawer to display.
     */
    protected abstract NavigationDrawerFragment createDrawerFragment();

    private final class ThemeChangeReceiver extends BroadcastReceiver {
        private ThemeChangeReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("theme_color_changed".equals(action)) {
                // A missing "color" extra falls back to Color.RED.
                int color = intent.getIntExtra("color", Color.RED);
                refreshThemeColor(color);
                Fragment fragment = getSupportFragmentManager().findFragmentById(AppResources.id.fragmentContainer);
                // Only a ViewPagerFragment in the main container is re-themed; other fragments
                // rely on the "refresh_app_ui" broadcast.
                if (fragment != null && fragment instanceof ViewPagerFragment) {
                    ((ViewPagerFragment) fragment).applyThemeColors();
                }
            } else {
                // For an accent change the colour is passed on only to the pager indicator;
                // refreshAccentColor itself takes no colour.
                if ("accent_color_changed".equals(action)) {
                    int color = intent.getIntExtra("color", Color.RED);
                    refreshAccentColor();
                    Fragment fragment = getSupportFragmentManager().findFragmentById(AppResources.id.fragmentContainer);
                    if (fragment != null && fragment instanceof ViewPagerFragment) {
                        ((ViewPagerFragment) fragment).setIndicatorColor(color);
                    }
                }
            }
        }
    }
}
