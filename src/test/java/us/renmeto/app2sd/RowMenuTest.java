/*
 * Drives the option button of a row on the Movable tab. The button opens a popup menu, whose
 * titles the test reads and whose entries it taps through SelectionTest's helpers, and each
 * entry's started intents are then checked. The test fills in the activity and list fields before
 * it calls openRowMenu, which depends on list.
 */
package us.renmeto.app2sd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import us.renmeto.app2sd.fragments.MoveAppsFragment;
import us.renmeto.app2sdappmgr.R;

/**
 * The row's option button on the Movable tab.
 */
@RunWith(RobolectricTestRunner.class)
public class RowMenuTest {

    private MainActivity activity;
    private RecyclerView list;

    /**
     * Always targets adapter position 0; idling lets the popup window attach before its list is
     * looked up.
     */
    private void openRowMenu() {
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.optionbutton).performClick();
        SelectionTest.idle();
    }

    @Test
    public void rowMenuSendsTheRowsPackage() throws Exception {
        AppHost.installUsualApps();
        SelectionTest.addLauncher("com.example.movable");
        activity = AppHost.launchLoaded();
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(0).select();
        SelectionTest.idle();
        MoveAppsFragment movable = SelectionTest.find(activity.getSupportFragmentManager(), MoveAppsFragment.class);
        list = movable.getView().findViewById(R.id.recycler_view);
        assertEquals("com.example.movable", movable.adapter.getItem(0).getPackageName());
        // Drains the intents started during launch so the later checks see only the menu's own.
        SelectionTest.started(activity);

        openRowMenu();
        assertEquals("[Launch, View in store, Uninstall, Share, App details, Ignore]",
                SelectionTest.popupTitles(activity).toString());
        // The popup is opened again before each entry, since tapping an entry closes it.
        for (int id : new int[]{R.string.launch, R.string.view, R.string.uninstall, R.string.details}) {
            openRowMenu();
            SelectionTest.clickPopup(activity, id);
        }
        // started sorts its strings, so the order here is alphabetical rather than tap order;
        // Launch shows its package because its intent carries no data.
        assertEquals("[" + Intent.ACTION_DELETE + " package:com.example.movable, " + Intent.ACTION_MAIN + " com.example.movable, "
                + Intent.ACTION_VIEW + " market://details?id=com.example.movable, "
                + Settings.ACTION_APPLICATION_DETAILS_SETTINGS + " package:com.example.movable]",
                SelectionTest.started(activity).toString());

        openRowMenu();
        SelectionTest.clickPopup(activity, R.string.share);
        // Share goes through a chooser, and the send intent is the chooser's EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Name : Bravo Movable\nLink : market://details?id=com.example.movable", send.getStringExtra(Intent.EXTRA_TEXT));

        // ignoring the row turns its entry into un-ignore, and back
        openRowMenu();
        // Ignore swaps the sixth entry for Un-ignore, and tapping that entry swaps it back.
        SelectionTest.clickPopup(activity, R.string.ignorec);
        openRowMenu();
        assertEquals("[Launch, View in store, Uninstall, Share, App details, Un-ignore]",
                SelectionTest.popupTitles(activity).toString());
        SelectionTest.clickPopup(activity, R.string.ignorer);
        openRowMenu();
        assertEquals("Ignore", SelectionTest.popupTitles(activity).get(5));
    }
}
