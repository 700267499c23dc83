package us.renmeto.image;

import android.content.Context;
import android.os.Build;

/**
 * Platform version checks, one method a meaning, plus the status bar height and the base theme
 * index.
 */
public final class VersionUtils {

    private VersionUtils() {
    }

    /**
     * Activity.recreate() exists from here on.
     */
    public static boolean isHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * Translucent status bars exist from here on.
     */
    public static boolean isKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isAtLeastLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isAtLeastOreo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * UsageStatsManager exists from Lollipop on.
     */
    public static boolean isUsageStatsSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Dangerous permissions are granted at run time from Marshmallow on.
     */
    public static boolean requiresRuntimePermissions() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * ViewConfiguration's sHasPermanentMenuKey field, which the overflow hack clears, exists from
     * Ice Cream Sandwich on.
     */
    public static boolean isMenuKeyHackSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * PackageStats.externalCacheSize exists from Honeycomb on.
     */
    public static boolean hasExternalCache() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * PackageStats.externalCodeSize exists from Ice Cream Sandwich on (externalDataSize and
     * externalCacheSize from Honeycomb), and the total reads all three.
     */
    public static boolean hasExternalCodeAndData() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * ApplicationInfo.FLAG_STOPPED exists from Honeycomb MR1 on.
     */
    public static boolean supportsStoppedFlag() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }

    /**
     * From Lollipop on the selection mode is a toolbar over the app bar in the theme colour;
     * before that it is the support ActionMode.
     */
    public static boolean useToolbarActionMode() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * The platform's status_bar_height dimen in pixels, or 0 when the platform has none.
     */
    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    /**
     * The base theme index of a base_theme value: "1" is the dark theme; anything else, null
     * included, is the light theme 0.
     */
    public static int parseThemeIndex(String themeId) {
        return "1".equals(themeId) ? 1 : 0;
    }
}
