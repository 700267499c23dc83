package us.renmeto.app2sd;

import static org.robolectric.Shadows.shadowOf;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;

/**
 * The storage a phone has and Robolectric leaves out: the primary shared volume (mounted), the
 * sizes of the data partition (32 GiB, 8 GiB free) and of the shared storage (16 GiB, 12 GiB free),
 * and the system's storage stats of each installed package (code = its APK, cache = half of that).
 * Call after installing the packages, before launching.
 */
final class HostStorage {

    private HostStorage() {
    }

    static void setUp() {
        Context context = AppHost.context();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf((StorageManager) context.getSystemService(Context.STORAGE_SERVICE)).addStorageVolume(
                new StorageVolumeBuilder("emulated", Environment.getExternalStorageDirectory(), "Internal shared storage",
                        Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).setIsEmulated(true).setFsUuid(null).build());
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 8 << 20, 2 << 20, 2 << 20);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4 << 20, 3 << 20, 3 << 20);
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            if (info.applicationInfo == null || info.applicationInfo.publicSourceDir == null) continue;
            StorageStats stats = new StorageStats();
            stats.codeBytes = new File(info.applicationInfo.publicSourceDir).length();
            stats.cacheBytes = stats.codeBytes / 2;
            shadowOf((StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE))
                    .addStorageStats(StorageManager.UUID_DEFAULT, info.packageName, Process.myUserHandle(), stats);
        }
    }
}
