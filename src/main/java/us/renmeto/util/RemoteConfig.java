package us.renmeto.util;

/**
 * Remote flags with local defaults. No remote config service is reached: every flag is its local
 * default.
 */
public final class RemoteConfig {

    /**
     * On: AppListFragment's lists use their standard layout and a banner ad; off: the native-ad
     * layout.
     */
    private static final boolean ENABLED = true;

    /**
     * On: BaseAppListFragment's lists use their standard layout and a banner ad; off: the native-ad
     * layout. The purchase check itself is AppSettings.isProVersion.
     */
    private static final boolean AD_FREE = true;

    private RemoteConfig() {
    }

    public static boolean isEnabled() {
        return ENABLED;
    }

    public static boolean isAdFree() {
        return AD_FREE;
    }
}
