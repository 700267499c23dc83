/*
 * Tests the Freeze page reached from the drawer: its two tabs, which apps each tab lists, that
 * Freeze opens the details screen of the selected app, and that a selection ends when the screen
 * returns. tapDrawer, page, list and rows are shared with other tests: they click drawer rows,
 * find a tab fragment nested in the pager fragment and read the names its rows show.
 * openFreezePage waits until loader 2 has finished and then half a second more, so the lists hold
 * their rows before any test reads them.
 */
package us.renmeto.app2sd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import us.renmeto.app2sd.fragments.FreezableAppsFragment;
import us.renmeto.app2sd.fragments.FrozenAppsFragment;
import us.renmeto.app2sdappmgr.R;

@RunWith(RobolectricTestRunner.class)
public class FreezePageTest {

    /** Taps a drawer row (row 0 is the header) and waits out the drawer's delay. */
    static void tapDrawer(MainActivity activity, int row) {
        // The drawer's list is the container's first child; performItemClick needs the row's view,
        // its position and its id.
        ListView list = (ListView) ((ViewGroup) activity.findViewById(R.id.drawerContainer)).getChildAt(0);
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Starts the app and opens the Freeze page from the drawer. */
    private static MainActivity openFreezePage() throws Exception {
        final MainActivity activity = AppHost.launchLoaded();
        tapDrawer(activity, 3);
        // Treats the load as done once the loader manager no longer holds loader 2.
        AppHost.idleUntil(() -> activity.getSupportLoaderManager().getLoader(2) == null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return activity;
    }

    static Fragment page(MainActivity activity, Class<?> type) {
        Fragment pager = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        // The tab pages are children of the pager fragment, so its child fragment manager is
        // searched, not the activity's.
        for (Fragment f : pager.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    static RecyclerView list(Fragment page) {
        // Needs the page's view to exist, so the page must have been created first.
        return page.getView().findViewById(R.id.recycler_view);
    }

    /** The names the rows show, without the version suffix. */
    static List<String> rows(Fragment page) {
        RecyclerView list = list(page);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            String text = ((TextView) list.getChildAt(i).findViewById(R.id.app_name)).getText().toString();
            // Cuts at the last " V", so a label that itself holds " V" keeps it; a row text with
            // none would throw.
            names.add(text.substring(0, text.lastIndexOf(" V")));
        }
        return names;
    }

    @Test
    public void freezePageListsEnabledAndDisabledAppsAndFreezeOpensDetails() throws Exception {
        AppHost.installUsualApps();
        MainActivity activity = openFreezePage();

        assertEquals("Freeze apps", activity.getSupportActionBar().getTitle().toString());
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Freezable", tabs.getTabAt(0).getText().toString());
        assertEquals("Frozen", tabs.getTabAt(1).getText().toString());

        // Opens on the last tab, Frozen: the disabled app.
        Fragment frozen = page(activity, FrozenAppsFragment.class);
        // The Frozen tab holds only the disabled app.
        assertEquals(Arrays.asList("Echo Frozen"), rows(frozen));

        tabs.getTabAt(0).select();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Fragment freezable = page(activity, FreezableAppsFragment.class);
        // Freezable lists the enabled user apps in label order; the system app isn't among them.
        assertEquals(Arrays.asList("Alpha Phone Only", "App2SD", "Bravo Movable", "Charlie On SD", "Delta Prefers SD"),
                rows(freezable));

        // Select "Bravo Movable" by long press, then the action mode's Freeze.
        list(freezable).getChildAt(2).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar cab = activity.findViewById(R.id.cab_stub);
        assertEquals(View.VISIBLE, cab.getVisibility());
        cab.getMenu().performIdentifierAction(R.id.freeze, 0);
        shadowOf(Looper.getMainLooper()).idle();

        // Freeze shows the hint toast and opens the details screen of the selected package.
        assertEquals(activity.getString(R.string.freeze_apps_hint), ShadowToast.getTextOfLatestToast());
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.example.movable", details.getDataString());
    }

    @Test
    public void returningToTheFreezablePageReadsTheSelectedAppsAgain() throws Exception {
        AppHost.installUsualApps();
        MainActivity activity = openFreezePage();
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(0).select();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        FreezableAppsFragment freezable = (FreezableAppsFragment) page(activity, FreezableAppsFragment.class);
        list(freezable).getChildAt(2).performLongClick();
        // Clicking bkp with one app selected; the selection stays while the details screen is up,
        // as the count checks.
        freezable.getView().findViewById(R.id.bkp).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.example.movable", freezable.adapter.getItem(2).getPackageName());
        assertEquals(1, freezable.adapter.getSelectedCount());

        // Back from the details screen, the selected app is read again and the selection ends.
        AppHost.screen.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // On resume the selected app is read again and the selection is cleared, so the count
        // falls from 1 to 0.
        assertEquals(0, freezable.adapter.getSelectedCount());
    }
}
