/*
 * SizeCalculator that asks PackageManager's hidden getPackageSizeInfo method, through reflection,
 * for an app's storage stats and blocks the calling thread until the stats observer answers.
 * calculateSize stores a formatted total size and the cache size on the AppInfo and returns the
 * cache size; calculateCacheSize returns the cache size alone. Which size fields are summed
 * depends on the VersionUtils checks for external cache and external code and data. init does
 * nothing, so either method can be called straight away.
 */
package us.renmeto.util;

import android.content.Context;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.RemoteException;
import android.text.format.Formatter;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;

import us.renmeto.image.VersionUtils;
import us.renmeto.model.AppInfo;

public final class LegacySizeCalculator implements SizeCalculator {

    @Override
    public final void init(final Context c) {

    }

    @Override
    public final long calculateSize(final Context c, final PackageManager pacMan, final AppInfo appInfo) {
        // One-element array so the anonymous observer can write the result back; a local long
        // could not be assigned from inside it.
        final long[] sizes = new long[1];
        sizes[0] = 0;
        // The observer answers on a binder thread; calculateSize waits for it.
        final CountDownLatch answered = new CountDownLatch(1);
        try {
            // getPackageSizeInfo is hidden API, so it is called through reflection
            Method getPackageSizeInfo = pacMan.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
            getPackageSizeInfo.invoke(pacMan, appInfo.getPackageName(), new IPackageStatsObserver.Stub(){
                @Override
                public final void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {
                    final long size;
                    // Success path: cache is cacheSize plus externalCacheSize when external cache
                    // exists, e.g. 2 MB internal and 1 MB external cache give 3 MB.
                    if (succeeded && pStats != null) {
                        if (VersionUtils.hasExternalCache()) {
                            sizes[0] = sizes[0] + pStats.cacheSize + pStats.externalCacheSize;
                        } else {
                            sizes[0] = sizes[0] + pStats.cacheSize;
                        }

                        if (VersionUtils.hasExternalCodeAndData()) {
                            // Total counts code, data and cache plus their external parts, e.g.
                            // code 10 MB, data 5 MB, cache 2 MB, external cache 1 MB and nothing
                            // else external give 18 MB.
                            size = pStats.codeSize + pStats.dataSize + pStats.cacheSize + pStats.externalCacheSize + pStats.externalCodeSize + pStats.externalDataSize;
                        } else {
                            size = pStats.codeSize + pStats.dataSize + pStats.cacheSize;
                        }
                    } else {
                        // On a failed or empty answer the size falls back to the APK file's
                        // length, which is 0 for a missing file, and the cache is reported as 0.
                        File apkFile = new File(appInfo.getApkPath());
                        size = apkFile.length();
                        sizes[0] = 0;
                    }
                    // The total is kept as human-readable text from Formatter.formatFileSize.
                    appInfo.setCacheSize(sizes[0]);
                    appInfo.setSizeText(Formatter.formatFileSize(c, size));
                    // Counting down only after both setters have run means the waiting thread sees
                    // the updated AppInfo once await returns.
                    answered.countDown();
                }
            });
            // The wait has no timeout, so the call returns only after onGetStatsCompleted counts
            // down or the thread is interrupted.
            answered.await();

        } catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | InterruptedException e) {
            e.printStackTrace();
            // Reflection failure or interruption: sizeText falls back to the APK length, the
            // AppInfo's cache size is not touched, and whatever sizes[0] holds is returned.
            File apkFile = new File(appInfo.getApkPath());
            appInfo.setSizeText(Formatter.formatFileSize(c, apkFile.length()));
        }

        // Returns the cache bytes, not the total size; the total is only available as text on the
        // AppInfo.
        return sizes[0];
    }

    /**
     * Same reflective query as calculateSize but reads only cache bytes and touches no AppInfo; a
     * failed query or reflection error gives 0.
     */
    @Override
    public final long calculateCacheSize(final PackageManager pacMan, String packageName) {
        final long[] sizes = new long[1];
        sizes[0] = 0;
        final CountDownLatch answered = new CountDownLatch(1);

        try {
            Method getPackageSizeInfo = pacMan.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
            getPackageSizeInfo.invoke(pacMan, packageName, new IPackageStatsObserver.Stub(){
                @Override
                public final void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {
                    if (succeeded && pStats != null) {
                        if (VersionUtils.hasExternalCache()) {
                            // Assigns rather than adds as calculateSize does, but both start from
                            // 0, so the cache figure comes out the same.
                            sizes[0] = pStats.cacheSize + pStats.externalCacheSize;
                        } else {
                            sizes[0] = pStats.cacheSize;
                        }
                    } else {
                        sizes[0] = 0;
                    }
                    answered.countDown();
                }
            });
            answered.await();

        } catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | InterruptedException e) {
            e.printStackTrace();
        }

        return sizes[0];
    }
}
