/*
 * Holds static steps the settings tests share: reach the settings activity from the main screen's
 * menu or from an intent, tap a preference by key, find and press the latest dialog, read a
 * main-screen page and its rows, and name the export file. Each step that acts on the UI drains
 * the main looper afterwards, so posted work such as fragment commits, dialogs and started
 * activities has happened before the caller asserts. tap and shown expect a settings activity
 * already started by open or start.
 */
package us.renmeto.app2sd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceGroup;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import us.renmeto.app2sdappmgr.R;

/** Steps of the settings tests, as the user and the host take them. */
final class SettingsScreen {

    private SettingsScreen() {
    }

    /** Taps the main screen's Settings menu item and starts the activity it asked for. */
    static SettingActivity open(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.setting);
        // Robolectric does not launch the intent the menu asks for but records it;
        // getNextStartedActivity takes it off that record so start can build the activity from it.
        return start(shadowOf(main).getNextStartedActivity());
    }

    static SettingActivity start(Intent intent) {
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        // Drains work posted during setup, such as the preference fragment's commit, so shown
        // finds the fragment at once.
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    static PreferenceFragmentCompat shown(FragmentActivity activity) {
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Scrolls the shown screen to the preference's row and taps it. */
    static void tap(FragmentActivity activity, String key) {
        RecyclerView list = shown(activity).getListView();
        int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(key);
        // Rows off screen have no view holder, so the list scrolls to the row and is drained
        // first; otherwise the lookup below gives null.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static MaterialDialog dialog() {
        // The latest dialog of the whole process, so read it right after the tap that opened it;
        // the cast fails for a dialog of any other class.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    static void press(MaterialDialog dialog, DialogAction button) {
        dialog.getActionButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View page(MainActivity main, Class<? extends Fragment> type) {
        shadowOf(Looper.getMainLooper()).idle();
        return FreezePageTest.page(main, type).getView();
    }

    /** The rows of that page's list (laid out in full), by the label each shows. */
    static Map<String, View> rows(MainActivity main, Class<? extends Fragment> type) {
        RecyclerView list = page(main, type).findViewById(R.id.recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        Map<String, View> rows = new LinkedHashMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // A label shown by two rows keeps one entry, the later row, at the earlier row's place
            // in the order.
            rows.put(((TextView) list.getChildAt(i).findViewById(R.id.app_name)).getText().toString(), list.getChildAt(i));
        }
        return rows;
    }

    /** Today's export file, Apps2SD/dd-MM-yyyy.csv on external storage. */
    static File csv() {
        // The name uses the default locale and time zone, with two-digit day and month and a
        // four-digit year; a run that crosses midnight looks for the other day's file.
        return new File(Environment.getExternalStorageDirectory(),
                "Apps2SD/" + new SimpleDateFormat("dd-MM-yyyy").format(new Date()) + ".csv");
    }
}
