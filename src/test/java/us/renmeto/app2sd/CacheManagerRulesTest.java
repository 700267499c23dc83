/*
 * Checks how CacheManager sorts the host's installed packages: the location code each loaded app
 * gets, which filter list each app lands in, and how the ignore list narrows the movable list.
 * Each test installs the usual app set plus one package with no install location, then calls
 * loadApps before reading any filter. The getters that take no context argument can only read what
 * that earlier load kept, so the filter assertions depend on that order. Package ids are compared
 * as sorted sets, so the order CacheManager returns them in never matters.
 */
package us.renmeto.app2sd;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import us.renmeto.app2sd.cache.CacheManager;
import us.renmeto.model.AppInfo;

/** CacheManager's location codes, its filters and its ignore list, over the host's installed packages. */
@RunWith(RobolectricTestRunner.class)
public class CacheManagerRulesTest {

    /**
     * The app's own package id; every load includes it with code 2, and it sits among the
     * phone-only apps.
     */
    private static final String SELF = "us.renmeto.app2sdappmgr";
    private Context context;

    @Before
    public void installApps() throws Exception {
        AppHost.installUsualApps();
        // Adds a seventh user app next to the six the usual set gives, which is why the counts
        // below are seven.
        AppHost.install("com.example.plain", "Golf Plain", -1, 1_000, 7_000_000L, 0);
        context = AppHost.context();
    }

    @Test
    public void locationCodesFollowExternalFlagAndManifestAndSystemAppsOnlyWhenAllowed() {
        Map<String, Integer> codes = new HashMap<>();
        // Keyed by package id, so the map comparison fails on any extra or missing package as well
        // as on a wrong code.
        for (AppInfo app : CacheManager.loadApps(false, context)) codes.put(app.getPackageName(), app.getLocation());
        Map<String, Integer> expected = new HashMap<>();
        expected.put("com.example.movable", 0);   // auto
        expected.put("com.example.external", 0);  // preferExternal
        expected.put("com.example.onsd", 1);      // on external storage
        expected.put("com.example.phone", 2);     // internalOnly
        expected.put("com.example.frozen", 2);
        expected.put("com.example.plain", 2);     // no install location: internal only
        expected.put(SELF, 2);
        // Codes seen here: 0 for apps that can move, 1 for an app already on external storage, 2
        // for apps that stay internal, the disabled one included.
        assertEquals(expected, codes);

        codes.clear();
        for (AppInfo app : CacheManager.loadApps(true, context)) codes.put(app.getPackageName(), app.getLocation());
        // Allowing system apps adds exactly one entry, the system package, also coded 2.
        expected.put("com.example.system", 2);
        assertEquals(expected, codes);
    }

    @Test
    public void filtersSplitTheLoadedAppsByLocationAndState() {
        CacheManager.loadApps(false, context);
        // Both code-0 apps are movable: auto and preferExternal land in the same list.
        assertEquals(set("com.example.movable", "com.example.external"), ids(CacheManager.getMovableApps(context)));
        assertEquals(set("com.example.onsd"), ids(CacheManager.getSdCardApps()));
        // Phone-only takes every code-2 app, the disabled one too, so one package can sit in two
        // lists.
        assertEquals(set("com.example.phone", "com.example.frozen", "com.example.plain", SELF), ids(CacheManager.getPhoneOnlyApps()));
        assertEquals(set("com.example.frozen"), ids(CacheManager.getDisabledApps()));
        // Enabled and disabled split all seven loaded apps: six enabled plus the frozen one.
        assertEquals(set("com.example.movable", "com.example.external", "com.example.onsd", "com.example.phone",
                "com.example.plain", SELF), ids(CacheManager.getEnabledApps()));
        // Seven because this load left system apps out.
        assertEquals(7, CacheManager.getApps(context).size());
        // The export's own load reads the same states.
        List<AppInfo> disabled = new ArrayList<>();
        // loadUserApps returns its own list, filtered here by isDisabled, to see it marks the same
        // single app.
        for (AppInfo app : CacheManager.loadUserApps(context)) if (app.isDisabled()) disabled.add(app);
        assertEquals(set("com.example.frozen"), ids(disabled));
    }

    /** com.whatsapp and com.whatsapp.w4b: one package id can begin another. */
    @Test
    public void ignoredMovableAppsAreHiddenOnlyWhileIgnoreIsOnAndUnignoreBringsThemBack() throws Exception {
        AppHost.install("com.whatsapp", "WhatsApp", AppHost.AUTO, 2_000, 8_000_000L, 0);
        AppHost.install("com.whatsapp.w4b", "WhatsApp Business", AppHost.AUTO, 3_000, 9_000_000L, 0);
        // Ignoring only the longer id checks that the match is exact: a prefix match would also
        // hide com.whatsapp.
        CacheManager.ignoreApp(app("com.whatsapp.w4b"), context);
        CacheManager.ignoreApp(app("com.example.movable"), context);
        // A phone-only app is ignored too, to see that ignoring doesn't remove it from the
        // phone-only list.
        CacheManager.ignoreApp(app("com.example.phone"), context);

        CacheManager.loadApps(false, context);
        // With the "ignore" preference off, ignored apps still show: four movable apps and nine
        // apps in total.
        assertEquals(set("com.example.movable", "com.example.external", "com.whatsapp", "com.whatsapp.w4b"),
                ids(CacheManager.getMovableApps(context)));
        assertEquals(9, CacheManager.getApps(context).size());

        // The preference is read at each getter call, so the next lines see it without a new load.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("ignore", true).commit();
        assertEquals(set("com.example.external", "com.whatsapp"), ids(CacheManager.getMovableApps(context)));
        // Nine minus the two ignored movable apps gives seven; com.example.phone is ignored as
        // well but is still counted.
        assertEquals(7, CacheManager.getApps(context).size());
        assertEquals(set("com.example.phone", "com.example.frozen", "com.example.plain", SELF), ids(CacheManager.getPhoneOnlyApps()));

        CacheManager.unignoreApp(app("com.example.movable"), context);
        // com.whatsapp was never ignored, so unignoring it changes nothing, and com.whatsapp.w4b
        // stays hidden.
        CacheManager.unignoreApp(app("com.whatsapp"), context);
        CacheManager.loadApps(false, context);
        // After the reload Bravo Movable is back, while the business app is still out.
        assertEquals(set("com.example.movable", "com.example.external", "com.whatsapp"), ids(CacheManager.getMovableApps(context)));
    }

    /**
     * Only the package id is set; it is all the ignore calls are given here.
     */
    private static AppInfo app(String id) {
        AppInfo app = new AppInfo();
        app.setPackageName(id);
        return app;
    }

    private static TreeSet<String> set(String... ids) {
        return new TreeSet<>(Arrays.asList(ids));
    }

    /**
     * Collects ids into a sorted set, so list order and repeated entries don't affect the
     * comparison.
     */
    private static TreeSet<String> ids(List<AppInfo> apps) {
        TreeSet<String> ids = new TreeSet<>();
        for (AppInfo app : apps) ids.add(app.getPackageName());
        return ids;
    }
}
