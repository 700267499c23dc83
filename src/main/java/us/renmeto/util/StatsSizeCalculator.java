/*
 * SizeCalculator built on StorageStatsManager: init looks up the stats and storage services and
 * records the storage volumes and current user, and the two query methods then ask for a package's
 * stats on each volume. init must run first; until it has set the volume list and stats manager,
 * calculateSize falls back to the APK file length and calculateCacheSize returns 0. Like
 * LegacySizeCalculator, calculateSize writes a formatted size and the cache size onto the AppInfo
 * and returns the cache size.
 */
package us.renmeto.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.format.Formatter;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

import us.renmeto.model.AppInfo;

public final class StatsSizeCalculator implements SizeCalculator {

    private StorageStatsManager statsManager = null;

    /**
     * storageVolumes and userHandle are set only when both services exist; the query methods check
     * storageVolumes and statsManager before use.
     */
    private List<StorageVolume> storageVolumes;

    private UserHandle userHandle;

    /**
     * StorageStatsManager and StorageManager.getStorageVolumes exist only from API 26, matching
     * the TargetApi annotation.
     */
    @SuppressLint("WrongConstant")
    @TargetApi(Build.VERSION_CODES.O)
    @Override
    public final void init(final Context c) {
        this.statsManager = (StorageStatsManager)c.getSystemService(Context.STORAGE_STATS_SERVICE);
        final StorageManager storageManager = (StorageManager)c.getSystemService(Context.STORAGE_SERVICE);
        if (storageManager != null && this.statsManager != null) {
            this.storageVolumes = storageManager.getStorageVolumes();
            this.userHandle = Process.myUserHandle();
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    @Override
    public final long calculateSize(final Context c, final PackageManager pacMan, final AppInfo appInfo) {
        long cacheSize = 0;
        long size = 0;

        if (this.storageVolumes != null && this.statsManager != null) {
            // Each volume's result replaces the previous one rather than adding to it, so the last
            // volume whose query succeeds sets both values; the APK length stands in only until
            // one does.
            for (StorageVolume volume : this.storageVolumes) {
                StorageStats stats = null;

                final String uuidStr = volume.getUuid();
                UUID uuid;
                // A volume without a UUID, such as the primary volume, maps to UUID_DEFAULT; a
                // string that is not a valid UUID falls back to it too.
                try {
                    uuid = uuidStr == null ? StorageManager.UUID_DEFAULT : UUID.fromString(uuidStr);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    uuid = StorageManager.UUID_DEFAULT;
                }

                try {
                    stats = this.statsManager.queryStatsForPackage(uuid, appInfo.getPackageName(), this.userHandle);
                    cacheSize = stats.getCacheBytes();
                    // Size is data plus app bytes and cache bytes go to cacheSize separately, e.g.
                    // app 40 MB and data 10 MB give 50 MB.
                    size = stats.getDataBytes() + stats.getAppBytes();
                } catch (PackageManager.NameNotFoundException | IOException | SecurityException e) {
                    e.printStackTrace();
                    File apkFile = new File(appInfo.getApkPath());
                    // The APK length is used only while no earlier volume has produced a size; a
                    // size and cache from an earlier success are kept.
                    if (size == 0) size = apkFile.length();
                }

                // sizeText is rewritten after every volume, including ones whose query failed.
                appInfo.setSizeText(Formatter.formatFileSize(c, size));
            }
        } else {
            File apkFile = new File(appInfo.getApkPath());
            appInfo.setSizeText(Formatter.formatFileSize(c, apkFile.length()));
        }

        // cacheSize stays 0 when init has not set the volumes or no volume query succeeded.
        appInfo.setCacheSize(cacheSize);
        return cacheSize;
    }

    @TargetApi(Build.VERSION_CODES.O)
    @Override
    public final long calculateCacheSize(final PackageManager pacMan, final String packageName) {
        // Unlike calculateSize, returns the cache bytes of the first volume whose query succeeds
        // and skips later volumes; 0 when none succeed or init has not run.
        if (this.storageVolumes != null && this.statsManager != null) {
            for (StorageVolume volume : this.storageVolumes) {
                StorageStats stats;

                final String uuidStr = volume.getUuid();
                UUID uuid;
                try {
                    // As in calculateSize, a card's short serial id falls back to UUID_DEFAULT.
                    uuid = uuidStr == null ? StorageManager.UUID_DEFAULT : UUID.fromString(uuidStr);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    uuid = StorageManager.UUID_DEFAULT;
                }
                try {
                    stats = this.statsManager.queryStatsForPackage(uuid, packageName, this.userHandle);
                    return stats.getCacheBytes();
                } catch (PackageManager.NameNotFoundException | IOException | SecurityException e) {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }
}
