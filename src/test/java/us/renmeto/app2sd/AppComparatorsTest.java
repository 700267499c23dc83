/*
 * Sorts one fixed set of four apps with each of the six comparators in AppComparators and checks
 * the label order each gives. Charlie's install time, 20 + 2^32, has the same low 32 bits as
 * beta's 20. Beta's cache of three billion bytes is above Integer.MAX_VALUE. The expected orders
 * therefore hold only when full long values are compared.
 */
package us.renmeto.app2sd;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import us.renmeto.app2sd.cache.AppComparators;
import us.renmeto.model.AppInfo;

/** The sort comparators: by the label the row shows, by cache size and by install time, each both ways. */
public class AppComparatorsTest {

    // label, cache bytes, install time
    private final List<AppInfo> apps = Arrays.asList(app("beta", 3_000_000_000L, 20L), app("Alpha", 10L, 3_000_000_000_000L),
            app("Charlie", 700L, 20L + (1L << 32)), app("alpha two", 700L, 5L));

    @Test
    @SuppressWarnings("unchecked")
    public void eachComparatorOrdersBothWays() {
        // Name order ignores case here: plain String order would give Alpha, Charlie, alpha two,
        // beta. Here Charlie comes last.
        assertEquals(Arrays.asList("Alpha", "alpha two", "beta", "Charlie"), sorted(new AppComparators.NameAscending()));
        assertEquals(Arrays.asList("Charlie", "beta", "alpha two", "Alpha"), sorted(new AppComparators.NameDescending()));
        // Charlie and alpha two tie at 700 cache bytes and keep the same relative order in both
        // directions.
        assertEquals(Arrays.asList("Alpha", "Charlie", "alpha two", "beta"), sorted(new AppComparators.CacheSizeAscending()));
        assertEquals(Arrays.asList("beta", "Charlie", "alpha two", "Alpha"), sorted(new AppComparators.CacheSizeDescending()));
        assertEquals(Arrays.asList("alpha two", "beta", "Charlie", "Alpha"), sorted(new AppComparators.InstallTimeAscending()));
        assertEquals(Arrays.asList("Alpha", "Charlie", "beta", "alpha two"), sorted(new AppComparators.InstallTimeDescending()));
    }

    private List<String> sorted(Comparator<AppInfo> comparator) {
        // Sorting a copy leaves the shared list in its declared order for the next comparator.
        List<AppInfo> list = new ArrayList<>(apps);
        Collections.sort(list, comparator);
        List<String> labels = new ArrayList<>();
        for (AppInfo app : list) labels.add(app.getLabel());
        return labels;
    }

    private static AppInfo app(String label, long cache, long installTime) {
        AppInfo app = new AppInfo();
        app.setLabel(label);
        app.setPackageName("id." + label.length());
        app.setCacheSize(cache);
        app.setInstallTime(installTime);
        return app;
    }
}
