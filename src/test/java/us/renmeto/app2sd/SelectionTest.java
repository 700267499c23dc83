package us.renmeto.app2sd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import us.renmeto.app2sd.fragments.BaseAppListFragment;
import us.renmeto.app2sd.fragments.MoveAppsFragment;
import us.renmeto.app2sdappmgr.R;
import us.renmeto.model.AppInfo;

/**
 * Selecting rows on the Movable tab and acting on the selection through the action mode
 * and the bottom buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectionTest {


    static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
            T inner = find(fragment.getChildFragmentManager(), type);
            if (inner != null) return inner;
        }
        return null;
    }

    /** Gives the installed package a launcher activity, as an app with a launcher icon has. */
    static void addLauncher(String pkg) {
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(AppHost.context().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(AppHost.context().getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** The list of the popup menu shown last (a support PopupMenu lives in its own window). */
    static ListView popupList(Activity activity) {
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        View top = windows.get(windows.size() - 1);
        if (top == activity.getWindow().getDecorView()) throw new AssertionError("no popup menu shown");
        return findList(top);
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) return list;
            }
        }
        return null;
    }

    /** Titles of the shown popup menu's entries, in order. */
    static List<String> popupTitles(Activity activity) {
        ListView list = popupList(activity);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(String.valueOf(((MenuItem) list.getAdapter().getItem(i)).getTitle()));
        }
        return out;
    }

    /** Taps the shown popup menu's entry with the given id. */
    static void clickPopup(Activity activity, int id) {
        ListView list = popupList(activity);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == id) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no popup entry " + activity.getString(id));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intents started since the last call, each as action and data (or package), sorted. */
    static List<String> started(Activity activity) {
        List<String> out = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            out.add(intent.getAction() + " " + (intent.getData() != null ? intent.getData() : intent.getPackage()));
        }
        Collections.sort(out);
        return out;
    }

    static List<String> selected(BaseAppListFragment fragment) {
        List<String> out = new ArrayList<>();
        for (AppInfo app : fragment.adapter.items) {
            if (app.isSelected()) out.add(app.getPackageName());
        }
        return out;
    }

    private MainActivity activity;
    private MoveAppsFragment movable;
    private RecyclerView list;

    /** Starts the app and shows the Movable tab: Bravo Movable (row 0), Delta Prefers SD (row 1). */
    private void openMovableTab() throws Exception {
        AppHost.installUsualApps();
        addLauncher("com.example.movable");
        activity = AppHost.launchLoaded();
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(0).select();
        idle();
        movable = find(activity.getSupportFragmentManager(), MoveAppsFragment.class);
        list = movable.getView().findViewById(R.id.recycler_view);
        assertEquals(2, movable.adapter.getItemCount());
        assertEquals("com.example.movable", movable.adapter.getItem(0).getPackageName());
        started(activity);
    }

    private void longPress(int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performLongClick();
        idle();
    }

    /** Taps an item of the open action mode. */
    private void cab(int id) {
        Toolbar cab = activity.findViewById(R.id.cab_stub);
        assertEquals(View.VISIBLE, cab.getVisibility());
        cab.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    private String cabTitle() {
        Toolbar cab = activity.findViewById(R.id.cab_stub);
        return cab.getVisibility() == View.VISIBLE ? String.valueOf(cab.getTitle()) : "closed";
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void selectionActsOnTheSelectedPackages() throws Exception {
        openMovableTab();
        View move = movable.getView().findViewById(R.id.bkp);
        View selectAll = ((View) move.getParent()).findViewById(R.id.check1);

        // nothing selected: the Move and delete buttons only say so
        move.performClick();
        idle();
        assertEquals(activity.getString(R.string.no_app_selected), toast());
        ShadowToast.reset();
        movable.getView().findViewById(R.id.delete).performClick();
        idle();
        assertEquals(activity.getString(R.string.no_app_selected), toast());
        assertEquals("[]", started(activity).toString());

        // a long press selects the row and opens the action mode; details acts on the selection
        longPress(0);
        assertEquals("1 selected", cabTitle());
        assertEquals("[com.example.movable]", selected(movable).toString());
        cab(R.id.details);
        assertEquals("[" + Settings.ACTION_APPLICATION_DETAILS_SETTINGS + " package:com.example.movable]", started(activity).toString());
        assertEquals("closed", cabTitle());
        assertEquals("[]", selected(movable).toString());

        // the mode's ignore marks the second app ignored; the select-all button then selects the
        // apps not ignored, then all
        longPress(1);
        cab(R.id.ignorec);
        assertTrue(movable.adapter.getItem(1).isIgnored());
        selectAll.performClick();
        assertEquals("[com.example.movable]", selected(movable).toString());
        selectAll.performClick();
        assertEquals("[com.example.movable, com.example.external]", selected(movable).toString());

        // Move: the hint, then the details screen of each selected app
        move.performClick();
        idle();
        assertEquals(activity.getString(R.string.move_apps_hint_marshmallow), toast());
        assertEquals("[" + Settings.ACTION_APPLICATION_DETAILS_SETTINGS + " package:com.example.external, "
                + Settings.ACTION_APPLICATION_DETAILS_SETTINGS + " package:com.example.movable]", started(activity).toString());

        // delete: nothing until Yes, then each selected app is uninstalled
        movable.getView().findViewById(R.id.delete).performClick();
        idle();
        assertEquals("[]", started(activity).toString());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("[" + Intent.ACTION_DELETE + " package:com.example.external, " + Intent.ACTION_DELETE
                + " package:com.example.movable]", started(activity).toString());

        // the third tap of select-all selects none
        selectAll.performClick();
        assertEquals("[]", selected(movable).toString());

        // the select menu item opens the mode with nothing selected; a tap then selects; share
        // sends the selected app's APK file
        shadowOf(activity).clickMenuItem(R.id.select_apps);
        idle();
        assertEquals("0 selected", cabTitle());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        assertEquals("1 selected", cabTitle());
        cab(R.id.share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        String apk = activity.getPackageManager().getApplicationInfo("com.example.movable", 0).sourceDir;
        assertEquals("[" + Uri.fromFile(new File(apk)) + "]",
                String.valueOf(share.getParcelableArrayListExtra(Intent.EXTRA_STREAM)));
    }

    @Test
    public void actionModeItemsActOnTheSelection() throws Exception {
        openMovableTab();
        longPress(1);
        cab(R.id.ignorec);

        // with nothing selected the mode's move only says so
        shadowOf(activity).clickMenuItem(R.id.select_apps);
        idle();
        cab(R.id.move_apps);
        assertEquals(activity.getString(R.string.no_app_selected), toast());
        assertEquals("[]", started(activity).toString());

        // select not ignored, select all, then view: one store page per selected app
        shadowOf(activity).clickMenuItem(R.id.select_apps);
        idle();
        cab(R.id.select_un_ignored);
        assertEquals("[com.example.movable]", selected(movable).toString());
        assertEquals("1 selected", cabTitle());
        cab(R.id.select_all);
        assertEquals("2 selected", cabTitle());
        cab(R.id.view);
        assertEquals("[" + Intent.ACTION_VIEW + " market://details?id=com.example.external, " + Intent.ACTION_VIEW
                + " market://details?id=com.example.movable]", started(activity).toString());

        // uninstall, launch and move each act on the selected package only
        longPress(0);
        cab(R.id.uninstall);
        longPress(0);
        cab(R.id.launch);
        longPress(0);
        cab(R.id.move_apps);
        assertEquals(activity.getString(R.string.move_apps_hint_marshmallow), toast());
        assertEquals("[" + Intent.ACTION_DELETE + " package:com.example.movable, " + Intent.ACTION_MAIN + " com.example.movable, "
                + Settings.ACTION_APPLICATION_DETAILS_SETTINGS + " package:com.example.movable]", started(activity).toString());

        // un-ignore clears the ignored mark; unselect closes the mode and clears the selection
        longPress(1);
        cab(R.id.ignorer);
        assertFalse(movable.adapter.getItem(1).isIgnored());
        longPress(0);
        cab(R.id.unselect_all);
        assertEquals("closed", cabTitle());
        assertEquals("[]", selected(movable).toString());

        // with "ignore" on, ignoring takes every selected row out of the list
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("ignore", true).commit();
        longPress(0);
        cab(R.id.select_all);
        cab(R.id.ignorec);
        assertEquals(0, movable.adapter.getItemCount());
    }
}
