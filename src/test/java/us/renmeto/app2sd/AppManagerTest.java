/*
 * Opens the App manager through the drawer after the usual loaded launch. It checks the list of
 * apps, the sharing of selected rows, and that sizes are read again on return. open waits until
 * the InstalledAppsFragment's adapter holds items before a test reads them. Selection, idling and
 * popups go through SelectionTest's helpers.
 */
package us.renmeto.app2sd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.format.Formatter;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import us.renmeto.app2sd.fragments.InstalledAppsFragment;
import us.renmeto.app2sdappmgr.R;
import us.renmeto.model.AppInfo;

/**
 * The App manager page, opened from the drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {

    @Test
    public void appManagerListsAllAppsAndSharesTheSelected() throws Exception {
        AppHost.installUsualApps();
        final MainActivity activity = AppHost.launchLoaded();
        InstalledAppsFragment page = open(activity);
        assertEquals(activity.getString(R.string.app_mgr), activity.getSupportActionBar().getTitle());
        List<String> ids = new ArrayList<>();
        // The package names are sorted before comparing, so the list's own order does not matter.
        // With default preferences the system app Foxtrot System is not expected.
        for (AppInfo app : page.adapter.items) ids.add(app.getPackageName());
        Collections.sort(ids);
        assertEquals("[com.example.external, com.example.frozen, com.example.movable, com.example.onsd, com.example.phone, "
                + activity.getPackageName() + "]", ids.toString());

        // tapping rows selects them; the row menu's share names each selected app with its link
        RecyclerView list = page.getView().findViewById(R.id.recycler_view);
        for (int i = 0; i < page.adapter.getItemCount(); i++) {
            String id = page.adapter.getItem(i).getPackageName();
            // Tapping selects a row, so two apps end up selected, Bravo Movable and Alpha Phone
            // Only.
            if (id.equals("com.example.movable") || id.equals("com.example.phone")) {
                list.findViewHolderForAdapterPosition(i).itemView.performClick();
            }
        }
        SelectionTest.idle();
        // The menu is opened from row 0, whichever app that is, yet the shared text must name both
        // selected apps.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.optionbutton).performClick();
        SelectionTest.idle();
        SelectionTest.started(activity);
        SelectionTest.clickPopup(activity, R.string.share);
        // The started activity is a chooser, and the send intent it wraps is its EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        String bravo = "Name : Bravo Movable\nLink : market://details?id=com.example.movable\n";
        String alpha = "Name : Alpha Phone Only\nLink : market://details?id=com.example.phone\n";
        String tail = "send via App2sd\nlink:market://details?id=" + activity.getPackageName();
        // Each app block must appear once, followed by the tail. The two blocks follow the list's
        // order, so either order is accepted.
        assertEquals(text.indexOf(bravo) < text.indexOf(alpha) ? bravo + alpha + tail : alpha + bravo + tail, text);
    }

    @Test
    public void returningToTheAppManagerReadsTheSelectedAppsSizesAgain() throws Exception {
        AppHost.installUsualApps();
        InstalledAppsFragment page = open(AppHost.launchLoaded());
        RecyclerView list = page.getView().findViewById(R.id.recycler_view);
        AppInfo bravo = null;
        for (int i = 0; i < page.adapter.getItemCount(); i++) {
            if (page.adapter.getItem(i).getPackageName().equals("com.example.movable")) {
                bravo = page.adapter.getItem(i);
                list.findViewHolderForAdapterPosition(i).itemView.performClick();
            }
        }
        SelectionTest.idle();
        // Away in the details screen, the app's cache grows by 1 MB.
        AppHost.caches.put("com.example.movable", 1_000_000L);
        // hostStorage registers every package's stats again, now with data bytes 4096 + 1,000,000
        // for the movable app.
        AppHost.hostStorage();
        // Pausing and resuming the main screen stands for the return from the details screen.
        AppHost.screen.pause().resume();
        SelectionTest.idle();
        long apk = new File(bravo.getApkPath()).length();
        // The expected size is code plus data bytes: the APK length plus 4096 + 1,000,000. AppHost
        // already counts the cache inside the data bytes, so it is not added a second time.
        assertEquals(Formatter.formatFileSize(AppHost.context(), apk + 4096 + 1_000_000L), bravo.getSizeText());
    }

    private static InstalledAppsFragment open(final MainActivity activity) throws Exception {
        ListView drawer = (ListView) ((ViewGroup) activity.findViewById(R.id.drawerContainer)).getChildAt(0);
        // Position 0 of the drawer is its header, so position 2 is App manager.
        drawer.performItemClick(null, 2, drawer.getItemIdAtPosition(2));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        AppHost.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Right after the click the page may not exist yet, and its adapter fills only
                // after its load.
                InstalledAppsFragment page = SelectionTest.find(activity.getSupportFragmentManager(), InstalledAppsFragment.class);
                return page != null && page.adapter != null && page.adapter.getItemCount() > 0;
            }
        });
        return SelectionTest.find(activity.getSupportFragmentManager(), InstalledAppsFragment.class);
    }
}
