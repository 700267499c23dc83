/*
 * Contract for measuring an app's storage use; both implementations store a formatted size on the
 * AppInfo and return cache bytes from calculateSize.
 */
package us.renmeto.util;

import android.content.Context;
import android.content.pm.PackageManager;

import us.renmeto.model.AppInfo;

public interface SizeCalculator {

    void init(final Context c);
    long calculateSize(final Context c, final PackageManager pacMan, final AppInfo appInfo);
    long calculateCacheSize(final PackageManager pacMan, String packageName);
}
