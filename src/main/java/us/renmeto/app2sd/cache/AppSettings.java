/*
 * Process-wide singleton over the default SharedPreferences that gives typed reads of the user's
 * list options and one write for the layout. getInstance builds it on the first call from the
 * application context and returns that same object afterwards, so later context arguments have no
 * effect. The "ignore" key read here is the same one CacheManager checks before it hides ignored
 * apps.
 */
package us.renmeto.app2sd.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import us.renmeto.util.BasePreferences;

public final class AppSettings extends BasePreferences {

    private static AppSettings instance;
    private SharedPreferences prefs;

    @Override
    public final SharedPreferences getPreferences() {
        return prefs;
    }

    private AppSettings(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static final AppSettings getInstance(Context context) {
        if (instance == null) {
            instance = new AppSettings(context.getApplicationContext());
        }
        return instance;
    }

    private static final Boolean DEFAULT_ACTION_MODE_CLICK = true;
    private static final Boolean DEFAULT_CLEAR_CACHE = false;
    private static final Boolean DEFAULT_SHOW_APP_MANAGER = false;
    private static final Boolean DEFAULT_IGNORE = false;

    public final boolean isActionModeClick() {
        // Goes through the base class helper, while the other getters read prefs directly.
        return getBoolean("actionmode_click", DEFAULT_ACTION_MODE_CLICK);
    }

    public final boolean isListLayout() {
        // layout_type is stored as a string: "0" means list and "1" means grid. "1" is also the
        // default when the key is unset, and any other value makes both checks false.
        return prefs.getString("layout_type","1").equals("0");
    }

    public final boolean isGridLayout() {
        return prefs.getString("layout_type","1").equals("1");
    }
    
    public final boolean isClearCacheEnabled() {
        return prefs.getBoolean("clear_cache",DEFAULT_CLEAR_CACHE);
    }
    public final boolean isShowAppManager() {
        return prefs.getBoolean("show_appmgr", DEFAULT_SHOW_APP_MANAGER);
    }
    public final boolean isIgnoreEnabled() {
        return prefs.getBoolean("ignore", DEFAULT_IGNORE);
    }
    private static final Boolean DEFAULT_MULTIPLE_SELECTION = true;

    public final boolean isMultipleSelection() {
        return prefs.getBoolean("multiple_selection", DEFAULT_MULTIPLE_SELECTION);
    }
    public final void setLayoutType(String l) {
        // apply writes to disk in the background, but the layout getters see the new value at once
        // through the same preferences object.
        prefs.edit().putString("layout_type", l).apply();
    }


}
