package us.renmeto.util;

import android.content.SharedPreferences;

/**
 * Typed reads and writes over the preferences a subclass supplies.
 */
public abstract class BasePreferences {

    public abstract SharedPreferences getPreferences();

    public final boolean getBoolean(String key, Boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public final void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    /**
     * The purchase flag; nothing in the app sets it.
     */
    public final boolean isProVersion() {
        return getBoolean("proversion", false);
    }
}
