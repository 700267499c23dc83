/*
 * Runs the main screen under Robolectric the way a user would. Each test installs the usual apps
 * through AppHost, launches with usage access granted and waits for the load. It then selects
 * pager tabs, fires toolbar menu items and reads the labels the RecyclerView shows. Preferences
 * are committed before a launch so the started activity reads them. The helpers at the end idle
 * the main looper between steps, because loads, tab changes and menu preparation arrive there as
 * posted work.
 */
package us.renmeto.app2sd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import us.renmeto.app2sd.cache.CacheManager;
import us.renmeto.app2sd.fragments.BaseAppListFragment;
import us.renmeto.app2sd.fragments.InstalledAppsAdFragment;
import us.renmeto.app2sdappmgr.R;
import us.renmeto.model.AppInfo;

/** The start, the three tabs of the apps pager and their list menus. */
@RunWith(RobolectricTestRunner.class)
public class AppListsJobsTest {


    /**
     * Tab positions in TabLayout order, matching the titles Movable, On SD and Internal asserted
     * in the first test.
     */
    private static final int MOVABLE = 0, ON_SD = 1, INTERNAL = 2;

    @Test
    public void startShowsToolbarDrawerTabsAndLoadsUserAppsOrAllWithSystemApps() throws Exception {
        MainActivity activity = start();
        assertEquals("App2SD", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        ListView drawer = (ListView) ((android.view.ViewGroup) activity.findViewById(R.id.drawerContainer)).getChildAt(0);
        assertEquals(1, drawer.getHeaderViewsCount());
        List<String> items = new ArrayList<>();
        // The drawer's adapter counts the header view as position 0, so items are read from
        // position 1.
        for (int i = 1; i < drawer.getAdapter().getCount(); i++) items.add((String) drawer.getAdapter().getItem(i));
        assertEquals(Arrays.asList("Apps", "App manager", "Freeze", "Settings", "Feedback"), items);
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        assertEquals(Arrays.asList("Movable", "On SD", "Internal"),
                Arrays.asList(tabs.getTabAt(0).getText(), tabs.getTabAt(1).getText(), tabs.getTabAt(2).getText()));
        // With default preferences the first page lists the phone-only apps, including the
        // disabled Echo Frozen, plus App2SD, which installUsualApps does not install, all in name
        // order. The system app Foxtrot System is absent from both the rows and CacheManager's
        // list.
        assertEquals(Arrays.asList("Alpha Phone Only", "App2SD", "Echo Frozen"), rows(shownPage(activity)));
        assertFalse(packages(CacheManager.getApps(activity)).contains("com.example.system"));

        // checkbox_preference brings in system apps, and commit writes it before the second launch
        // loads. After that launch Foxtrot System appears last by name.
        prefs().putBoolean("checkbox_preference", true).commit();
        activity = AppHost.launchLoaded();
        assertTrue(packages(CacheManager.getApps(activity)).contains("com.example.system"));
        assertEquals(Arrays.asList("Alpha Phone Only", "App2SD", "Echo Frozen", "Foxtrot System"), rows(shownPage(activity)));
    }

    @Test
    public void showAppmgrOpensTheAppManagerPage() throws Exception {
        AppHost.installUsualApps();
        // With show_appmgr set, the app starts on the App manager page instead of the apps pager.
        prefs().putBoolean("show_appmgr", true).commit();
        MainActivity activity = AppHost.launchLoaded();
        assertEquals("App manager", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof InstalledAppsAdFragment);
    }

    @Test
    public void withoutUsageAccessTheDialogAsksAndNothingLoads() throws Exception {
        AppHost.installUsualApps();
        // This uses launch rather than launchLoaded, so no usage stats are recorded and storage is
        // not set up, and the app must stop at the access dialog.
        ActivityController<MainActivity> controller = AppHost.launch();
        MainActivity activity = controller.get();
        idle(1000);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Loader 2, which delivers the apps, is never created, so appCount stays 0 and the list
        // stays hidden.
        assertNull(activity.getSupportLoaderManager().getLoader(2));
        assertEquals(0, activity.appCount);
        assertEquals(View.GONE, list(shownPage(activity)).getVisibility());
        // With no list yet, a sort keeps the screen.
        menu(activity).performIdentifierAction(R.id.sortbyinstalltimed, 0);

        // The positive button starts the usage access settings screen and dismisses the dialog.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle(100);
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(dialog.isShowing());

        // Coming back without having granted access shows the dialog again. Declining it finishes
        // the activity, still with no loader.
        controller.pause().resume();
        idle(100);
        dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        idle(100);
        assertTrue(activity.isFinishing());
        assertNull(activity.getSupportLoaderManager().getLoader(2));
    }

    @Test
    public void movableTabListsMovableAppsWithInternalStorageAndTapOpensDetails() throws Exception {
        AppHost.installUsualApps();
        AppInfo ignored = new AppInfo();
        ignored.setPackageName("com.example.external");
        CacheManager.ignoreApp(ignored, AppHost.context());
        // With ignore on, apps ignored through CacheManager are hidden, here Delta Prefers SD, so
        // only Bravo Movable remains. With multiple_selection off, the tap below opens the details
        // screen directly.
        prefs().putBoolean("ignore", true).putBoolean("multiple_selection", false).commit();
        MainActivity activity = launch();
        BaseAppListFragment page = select(activity, MOVABLE);
        assertEquals(Arrays.asList("Bravo Movable"), rows(page));
        // The data partition AppHost registers is 32 GiB with 8 GiB free. 34,359,738,368 bytes
        // show as 34.36 GB in 1000-based units and 8,589,934,592 as 8.59 GB. The bar holds the
        // used share, (32 − 8) / 32 = 75 percent.
        assertStorageBar(page, "34.36 GB", "8.59 GB", 75);
        assertEquals("Move", ((Button) page.getView().findViewById(R.id.bkp)).getText().toString());

        list(page).getChildAt(0).performClick();
        idle(100);
        // The tap shows the move hint and opens the system details screen for that package,
        // addressed by a package: URI.
        assertEquals(activity.getString(R.string.move_apps_hint_marshmallow), ShadowToast.getTextOfLatestToast());
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.example.movable", details.getDataString());
    }

    @Test
    public void onSdTabListsAppsOnExternalStorageWithItsBarOrUnknown() throws Exception {
        MainActivity activity = start();
        BaseAppListFragment page = select(activity, ON_SD);
        assertEquals(Arrays.asList("Charlie On SD"), rows(page));
        // Shared storage is 16 GiB with 12 GiB free, which gives 17.18 GB total, 12.88 GB free and
        // (16 − 12) / 16 = 25 percent used.
        assertStorageBar(page, "17.18 GB", "12.88 GB", 25);
        assertEquals("Move to phone", ((Button) page.getView().findViewById(R.id.bkp)).getText().toString());

        // Once external storage reports removed, a REFRESH broadcast redraws the bar as unknown
        // with no progress.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        activity.sendBroadcast(new Intent("REFRESH"));
        idle(100);
        assertStorageBar(page, "unknown", "unknown", 0);
    }

    @Test
    public void internalTabListsPhoneOnlyAppsAgainAfterVisitingTheOtherTabs() throws Exception {
        MainActivity activity = start();
        // Visiting the other tabs first checks that the Internal page still shows the same rows
        // and data-partition bar as at start.
        select(activity, ON_SD);
        select(activity, MOVABLE);
        BaseAppListFragment page = select(activity, INTERNAL);
        assertEquals(Arrays.asList("Alpha Phone Only", "App2SD", "Echo Frozen"), rows(page));
        assertStorageBar(page, "34.36 GB", "8.59 GB", 75);
    }

    /** Each item saves its code (1 name, 5 its reverse, 2 status, 6 its reverse, 3 install time, 4 its reverse) per tab. */
    @Test
    public void sortItemsReorderTheListAndTheSavedCodeSortsReloadsAndChecksTheItemPerTab() throws Exception {
        AppHost.installUsualApps();
        AppHost.install("com.example.golf", "Golf Movable", AppHost.AUTO, 50_000, 500_000L, 0);
        // These cache bytes give the Movable apps distinct values for the status items: Delta
        // 5,000, Bravo 15,000, Golf 25,000. Install times run Golf 500,000, Delta 1,000,000, Bravo
        // 3,000,000.
        AppHost.caches.put("com.example.external", 5_000L);
        AppHost.caches.put("com.example.movable", 15_000L);
        AppHost.caches.put("com.example.golf", 25_000L);
        MainActivity activity = launch();
        BaseAppListFragment movable = select(activity, MOVABLE);
        // With no saved code, the first launch sorts by name.
        assertChecked(activity, R.id.sortbyname);
        String b = "Bravo Movable", d = "Delta Prefers SD", g = "Golf Movable";
        // Each entry is a menu item followed by the three labels it must give. The list ends on
        // sortbyinstalltime, which stays saved for the Movable tab.
        Object[][] sorts = {{R.id.sortbystatus, d, b, g}, {R.id.sortbynamed, g, d, b}, {R.id.sortbyinstalltimed, b, d, g},
                {R.id.sortbystatusd, g, b, d}, {R.id.sortbyname, b, d, g}, {R.id.sortbyinstalltime, g, d, b}};
        for (Object[] sort : sorts) {
            menu(activity).performIdentifierAction((Integer) sort[0], 0);
            assertEquals(Arrays.asList(sort[1], sort[2], sort[3]), rows(movable));
            // The reload from REFRESH must sort again by the saved code, keeping the same order
            // and the same checked item.
            activity.sendBroadcast(new Intent("REFRESH"));
            assertEquals(Arrays.asList(sort[1], sort[2], sort[3]), rows(movable));
            assertChecked(activity, (Integer) sort[0]);
        }

        // The Internal tab kept its own sort, name, untouched by the choices made on Movable.
        BaseAppListFragment internal = select(activity, INTERNAL);
        assertChecked(activity, R.id.sortbyname);
        assertEquals(Arrays.asList("Alpha Phone Only", "App2SD", "Echo Frozen"), rows(internal));
        select(activity, MOVABLE);
        assertChecked(activity, R.id.sortbyinstalltime);
        // 9 is none of the six codes. Stored under sortby in the activity's preferences, it makes
        // the reloaded Movable list fall back to name order with sortbyname checked.
        activity.getPreferences(Context.MODE_PRIVATE).edit().putInt("sortby", 9).commit();
        activity.sendBroadcast(new Intent("REFRESH"));
        assertEquals(Arrays.asList(b, d, g), rows(movable));
        assertChecked(activity, R.id.sortbyname);
    }

    @Test
    public void searchFiltersTheShownRowsByNameAsYouType() throws Exception {
        MainActivity activity = start();
        BaseAppListFragment page = select(activity, INTERNAL);
        MenuItem search = menu(activity).findItem(R.id.action_search);
        search.expandActionView();
        SearchView view = (SearchView) search.getActionView();
        // The filter matches anywhere in the label: e occurs in Phone and in Echo Frozen but
        // nowhere in App2SD.
        view.setQuery("e", false);
        assertEquals(Arrays.asList("Alpha Phone Only", "Echo Frozen"), rows(page));
        // ec matches only the capital Ec of Echo, so the filter ignores case.
        view.setQuery("ec", false);
        assertEquals(Arrays.asList("Echo Frozen"), rows(page));
        view.setQuery("", false);
        assertEquals(Arrays.asList("Alpha Phone Only", "App2SD", "Echo Frozen"), rows(page));
    }

    @Test
    public void viewAsGridOrSimpleSwitchesEveryList() throws Exception {
        MainActivity activity = start();
        // All three pages are fetched once, so the menu items must switch every page, not only the
        // one shown. The default is a 4-column grid.
        List<BaseAppListFragment> pages = Arrays.asList(select(activity, MOVABLE), select(activity, ON_SD), select(activity, INTERNAL));
        for (BaseAppListFragment page : pages) assertLayout(page, 4);
        menu(activity).performIdentifierAction(R.id.menu_view_as_simple, 0);
        for (BaseAppListFragment page : pages) assertLayout(page, 1);
        select(activity, MOVABLE);
        // Grid is chosen from a different tab than simple was, and it must still apply to every
        // page.
        menu(activity).performIdentifierAction(R.id.menu_view_as_grid, 0);
        for (BaseAppListFragment page : pages) assertLayout(page, 4);
    }

    @Test
    public void moveAllOpensTheDetailsOfEveryListedAppAfterTheHint() throws Exception {
        MainActivity activity = start();
        select(activity, MOVABLE);
        // Move all acts on the listed Movable apps, Bravo Movable and Delta Prefers SD in name
        // order, after a single hint toast.
        menu(activity).performIdentifierAction(R.id.move_all_apps, 0);
        idle(100);
        assertEquals(activity.getString(R.string.move_apps_hint_marshmallow), ShadowToast.getTextOfLatestToast());
        List<String> opened = new ArrayList<>();
        // Drains every started intent. Inserting each at index 0 turns the newest-first order back
        // into start order, movable before external.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
            opened.add(0, intent.getDataString()); // the latest comes first
        }
        assertEquals(Arrays.asList("package:com.example.movable", "package:com.example.external"), opened);
    }

    private static MainActivity start() throws Exception {
        // installUsualApps also drops the app's singletons and clears the cache map, so each test
        // starts from the same state.
        AppHost.installUsualApps();
        return launch();
    }

    private static MainActivity launch() throws Exception {
        return AppHost.launchLoaded();
    }

    private static android.content.SharedPreferences.Editor prefs() {
        // Callers commit the edits so they are written before the next launch reads them.
        return PreferenceManager.getDefaultSharedPreferences(AppHost.context()).edit();
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by millis and runs the work that falls due, without
        // waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static List<String> packages(List<AppInfo> apps) {
        List<String> ids = new ArrayList<>();
        for (AppInfo app : apps) ids.add(app.getPackageName());
        return ids;
    }

    /** Selects the tab as a user does and returns its list page. */
    private static BaseAppListFragment select(MainActivity activity, int tab) {
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(tab).select();
        // The wait lets the tab change and the page creation posted to the main looper run before
        // the page is looked up.
        idle(500);
        return shownPage(activity);
    }

    private static BaseAppListFragment shownPage(MainActivity activity) {
        int tab = ((TabLayout) activity.findViewById(R.id.tab_layout)).getSelectedTabPosition();
        Fragment pager = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        // The tag is the one FragmentPagerAdapter gives a page, with the tab position as its item
        // id. The result is null if that page has no fragment yet.
        return (BaseAppListFragment) pager.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + tab);
    }

    private static RecyclerView list(BaseAppListFragment page) {
        return page.getView().findViewById(R.id.recycler_view);
    }

    /** The labels of the rows the list shows, top to bottom (the row reads "label Vversion"). */
    private static List<String> rows(BaseAppListFragment page) throws Exception {
        RecyclerView list = list(page);
        // Idling first lets a pending reload post its rows before the wait below checks the list.
        idle(300);
        // A row that a change animation is fading out still counts as a child until it ends.
        AppHost.idleUntil(() -> list.getVisibility() == View.VISIBLE && !list.isAnimating());
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            String text = ((TextView) list.getChildAt(i).findViewById(R.id.app_name)).getText().toString();
            // lastIndexOf cuts at the final " V", so "Bravo Movable V1.0" gives "Bravo Movable". A
            // row text without " V" would make substring throw.
            labels.add(text.substring(0, text.lastIndexOf(" V")));
        }
        return labels;
    }

    /** The activity's options menu as the toolbar holds it, prepared again as on opening it. */
    private static Menu menu(MainActivity activity) {
        // Invalidating and idling runs the menu preparation again, so checked states reflect the
        // tab shown now.
        activity.invalidateOptionsMenu();
        idle(100);
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    private static void assertChecked(MainActivity activity, int id) {
        Menu menu = menu(activity);
        for (int sort : new int[]{R.id.sortbyname, R.id.sortbynamed, R.id.sortbystatus, R.id.sortbystatusd,
                R.id.sortbyinstalltime, R.id.sortbyinstalltimed}) {
            // Exactly the given sort item must be checked and the other five not.
            assertEquals(sort == id, menu.findItem(sort).isChecked());
        }
    }

    private static void assertStorageBar(BaseAppListFragment page, String total, String free, int percent) {
        assertEquals(total, ((TextView) page.getView().findViewById(R.id.tot1)).getText().toString());
        assertEquals(free, ((TextView) page.getView().findViewById(R.id.avail1)).getText().toString());
        // progress is the used share of the volume in percent, 0 when its size is unknown.
        assertEquals(percent, ((ProgressBar) page.getView().findViewById(R.id.progressBar)).getProgress());
    }

    /** columns 1: a list of horizontal rows; otherwise a grid of that many columns of vertical cards. */
    private static void assertLayout(BaseAppListFragment page, int columns) throws Exception {
        // rows waits until the list is shown and no longer animating, so its children already have
        // the new layout.
        rows(page);
        RecyclerView list = list(page);
        RecyclerView.LayoutManager manager = list.getLayoutManager();
        if (columns == 1) {
            assertFalse(manager instanceof GridLayoutManager);
            assertTrue(manager instanceof LinearLayoutManager);
        } else {
            assertEquals(columns, ((GridLayoutManager) manager).getSpanCount());
        }
        assertTrue(list.getChildCount() > 0);
        // The first child of the row's root is the LinearLayout whose orientation tells a list row
        // from a grid card.
        LinearLayout row = (LinearLayout) ((android.view.ViewGroup) list.getChildAt(0)).getChildAt(0);
        assertEquals(columns == 1 ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL, row.getOrientation());
    }
}
