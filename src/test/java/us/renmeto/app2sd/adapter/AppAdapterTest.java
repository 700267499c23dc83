/*
 * Exercises AppAdapter's search filter and selection methods on plain AppInfo items, without a
 * list view: shown reads the adapter's items field, the rows currently shown, and search waits
 * until the filter has published its result. The tests show that the adapter keeps a base list
 * apart from the shown one: clearing a search restores the base, removals during a search carry
 * over, setItems replaces the base, and selection lives on each AppInfo, so it outlives a search.
 */
package us.renmeto.app2sd.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AppCompatActivity;
import android.widget.Filter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import us.renmeto.app2sd.AppHost;
import us.renmeto.app2sdappmgr.R;
import us.renmeto.model.AppInfo;

/**
 * The rules of the list adapter that search and selection rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class AppAdapterTest {

    private AppAdapter adapter;

    @Before
    public void setUp() throws Exception {
        AppHost.newProcess();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Built on a bare activity outside any list screen; the tests never bind rows, they only
        // read and change the item lists.
        adapter = new AppAdapter(activity, null, R.layout.card_list_item, null);
    }

    private static AppInfo app(String label, boolean ignored) {
        AppInfo app = new AppInfo();
        app.setLabel(label);
        // Every package name starts with "id.", so the search for "id." returning nothing proves
        // that only labels are matched.
        app.setPackageName("id." + label);
        app.setIgnored(ignored);
        return app;
    }

    private List<String> shown() {
        List<String> out = new ArrayList<>();
        for (AppInfo app : adapter.items) out.add(app.getLabel());
        return out;
    }

    /** Filters as the search box does and waits for the result to be published. */
    private void search(String query) throws Exception {
        // An array, so the anonymous listener can set the flag from inside.
        final boolean[] done = {false};
        adapter.getFilter().filter(query, new Filter.FilterListener() {
            @Override
            public void onFilterComplete(int count) {
                done[0] = true;
            }
        });
        // The filter works off the main thread and publishes through the main looper, so this
        // idles until the listener has run.
        AppHost.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done[0];
            }
        });
    }

    @Test
    public void searchFiltersByLabelAndAnEmptyQueryRestoresTheList() throws Exception {
        adapter.setItems(new ArrayList<>(Arrays.asList(app("Google Maps", false), app("Bravo", false), app("Mail", false))));
        // Matching ignores case and finds the query anywhere in the label: "MA" hits Google Maps
        // and Mail but not Bravo.
        search("MA");
        assertEquals("[Google Maps, Mail]", shown().toString());
        search("id.");
        assertEquals("[]", shown().toString());
        search("");
        assertEquals("[Google Maps, Bravo, Mail]", shown().toString());

        // a row removed while filtered stays out of the restored list
        search("bra");
        // Only Bravo is shown, so position 0 is Bravo; its removal reaches the base list as well.
        adapter.removeItem(0);
        search("");
        assertEquals("[Google Maps, Mail]", shown().toString());

        // new items (a reload) replace the base the next search starts from
        search("mai");
        // Replacing the items while "mai" is active makes the new list the base, so clearing
        // restores Delta and Echo, not the old rows.
        adapter.setItems(new ArrayList<>(Arrays.asList(app("Delta", false), app("Echo", false))));
        search("");
        assertEquals("[Delta, Echo]", shown().toString());
    }

    @Test
    public void selectionCountsTheShownRowsAndKeepsIgnoredOnesOutOfSelectUnignored() throws Exception {
        assertEquals(0, adapter.getSelectedCount());
        assertFalse(adapter.hasSelectedApps());
        // Selecting all with no items passes without an error.
        adapter.selectAll();

        AppInfo ignored = app("Alpha", true);
        adapter.setItems(new ArrayList<>(Arrays.asList(ignored, app("Bravo", false), app("Charlie", false))));
        adapter.selectUnignored();
        assertEquals(2, adapter.getSelectedCount());
        // selectUnignored skipped the one ignored row, leaving 2 of 3 selected.
        assertFalse(ignored.isSelected());
        adapter.selectAll();
        assertEquals(3, adapter.getSelectedCount());
        adapter.deselectAll();
        assertEquals(0, adapter.getSelectedCount());
        assertFalse(adapter.hasSelectedApps());

        // an ignored row selected by hand stays selected
        ignored.setSelected(true);
        adapter.selectUnignored();
        // It adds to the selection without clearing it, so the hand-selected ignored row counts
        // too: 3.
        assertEquals(3, adapter.getSelectedCount());
        adapter.deselectAll();

        // with a search active only the shown rows are selected; the selection outlives the search
        search("bra");
        adapter.selectAll();
        assertTrue(adapter.hasSelectedApps());
        search("");
        // Only Bravo was shown, so only it was selected; back in the full list it sits at position
        // 1.
        assertEquals(1, adapter.getSelectedCount());
        assertTrue(adapter.getItem(1).isSelected());
    }
}
