package us.renmeto.app2sd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;

/**
 * The host's part of a run: installs packages with real APK files (built by aapt, as the build
 * does), grants usage access the way the system records it, and starts the app from its launcher
 * intent as Android does.
 */
public final class AppHost {

    public static final int AUTO = PackageInfo.INSTALL_LOCATION_AUTO;
    public static final int INTERNAL_ONLY = PackageInfo.INSTALL_LOCATION_INTERNAL_ONLY;
    public static final int PREFER_EXTERNAL = PackageInfo.INSTALL_LOCATION_PREFER_EXTERNAL;
    public static final int ON_SD = -2;

    private AppHost() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Writes an APK whose compiled manifest carries the install location (none for -1) and whose
     * asset makes it about padBytes larger.
     */
    public static File makeApk(String pkg, int installLocation, int padBytes) throws IOException, InterruptedException {
        File dir = Files.createTempDirectory("apk").toFile();
        String location = installLocation == AUTO ? " android:installLocation=\"auto\""
                : installLocation == INTERNAL_ONLY ? " android:installLocation=\"internalOnly\""
                : installLocation == PREFER_EXTERNAL ? " android:installLocation=\"preferExternal\"" : "";
        File manifest = new File(dir, "AndroidManifest.xml");
        Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"" + pkg + "\"" + location + "><application/></manifest>").getBytes("UTF-8"));
        File assets = new File(dir, "assets");
        assets.mkdirs();
        byte[] pad = new byte[padBytes];
        new Random(padBytes).nextBytes(pad);
        try (FileOutputStream out = new FileOutputStream(new File(assets, "pad.bin"))) {
            out.write(pad);
        }
        File apk = new File(dir, pkg + ".apk");
        java.lang.Process aapt = new ProcessBuilder("aapt", "package", "-f", "-0", "", "-M", manifest.getPath(),
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-A", assets.getPath(),
                "-F", apk.getPath()).inheritIO().start();
        if (aapt.waitFor() != 0) {
            throw new IOException("aapt failed for " + pkg);
        }
        return apk;
    }

    /**
     * Installs a package. location is one of AUTO, INTERNAL_ONLY, PREFER_EXTERNAL (on the phone)
     * or ON_SD (an auto app that now lives on external storage).
     */
    public static PackageInfo install(String pkg, String label, int location, int apkBytes, long installTime,
                                      int extraFlags) throws Exception {
        int manifestLocation = location == ON_SD ? AUTO : location;
        File apk = makeApk(pkg, manifestLocation, apkBytes);
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1." + apkBytes % 10;
        info.versionCode = 1;
        info.installLocation = manifestLocation;
        info.firstInstallTime = 1_765_000_000_000L + installTime; // December 2025, plus the given time
        info.lastUpdateTime = info.firstInstallTime;
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = pkg;
        app.nonLocalizedLabel = label;
        app.sourceDir = apk.getPath();
        app.publicSourceDir = apk.getPath();
        app.enabled = true;
        app.flags = extraFlags | (location == ON_SD ? ApplicationInfo.FLAG_EXTERNAL_STORAGE : 0);
        info.applicationInfo = app;
        shadowOf(context().getPackageManager()).installPackage(info);
        return info;
    }

    /** What the system records once the user allows usage access: usage in the last minute. */
    public static void grantUsageAccess() {
        long now = System.currentTimeMillis();
        ShadowUsageStatsManager usage = shadowOf((UsageStatsManager) context().getSystemService(Context.USAGE_STATS_SERVICE));
        usage.addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName(context().getPackageName()).setFirstTimeStamp(now - 30_000)
                .setLastTimeStamp(now).setLastTimeUsed(now).build());
    }

    /** The launcher intent Android builds from the manifest. */
    public static Intent launcherIntent() {
        Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        if (intent == null) {
            throw new AssertionError("no launcher activity in the manifest");
        }
        return intent;
    }

    /** Starts the launcher activity as Android does: create, start, resume, visible. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> launch() throws ClassNotFoundException {
        Intent intent = launcherIntent();
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * Each test gets a new Application, but the app's singletons keep what they read from the last
     * one: drop them, as a new process would start without them.
     */
    public static void newProcess() throws Exception {
        for (Class<?> type : new Class<?>[]{us.renmeto.util.ThemePrefs.class, us.renmeto.util.ThemeColors.class,
                us.renmeto.image.ImageLoader.class, us.renmeto.app2sd.cache.AppSettings.class,
                us.renmeto.app2sd.ads.InterstitialManager.class}) {
            java.lang.reflect.Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Cache bytes the host's storage reports per package (others: none). */
    public static final Map<String, Long> caches = new HashMap<>();

    /**
     * The storage a phone has and Robolectric leaves out: the primary shared volume (mounted), the
     * data partition (32 GiB, 8 GiB free) and the shared storage (16 GiB, 12 GiB free), and the
     * storage stats of each installed package.
     */
    public static void hostStorage() {
        StorageManager storage = (StorageManager) context().getSystemService(Context.STORAGE_SERVICE);
        if (storage.getStorageVolumes().isEmpty()) {
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("emulated",
                    Environment.getExternalStorageDirectory(), "Internal shared storage", Process.myUserHandle(),
                    Environment.MEDIA_MOUNTED).setIsPrimary(true).setIsEmulated(true).setFsUuid(null).build());
            ShadowStatFs.registerStats(Environment.getDataDirectory(), 8 << 20, 2 << 20, 2 << 20);
            ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4 << 20, 3 << 20, 3 << 20);
        }
        for (PackageInfo pkg : context().getPackageManager().getInstalledPackages(0)) {
            StorageStats stats = new StorageStats();
            Long cache = caches.get(pkg.packageName);
            stats.cacheBytes = cache == null ? 0 : cache;
            stats.dataBytes = 4096 + stats.cacheBytes;
            stats.codeBytes = new File(String.valueOf(pkg.applicationInfo.sourceDir)).length();
            shadowOf((StorageStatsManager) context().getSystemService(Context.STORAGE_STATS_SERVICE))
                    .addStorageStats(StorageManager.UUID_DEFAULT, pkg.packageName, Process.myUserHandle(), stats);
        }
    }

    /** The main screen launchLoaded started, to pause, resume or recreate it. */
    public static ActivityController<MainActivity> screen;

    /**
     * Starts the app with usage access granted and waits until loader 2 has delivered the apps
     * and the lists have shown them.
     */
    public static MainActivity launchLoaded() throws Exception {
        grantUsageAccess();
        hostStorage();
        screen = AppHost.<MainActivity>launch();
        final MainActivity activity = screen.get();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.appCount > 0 && activity.getSupportLoaderManager().getLoader(2) == null;
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        return activity;
    }

    /**
     * The apps of a usual run: one of each kind the lists tell apart. Sizes and install times
     * differ, so every sort has an order to show.
     */
    public static void installUsualApps() throws Exception {
        newProcess();
        caches.clear();
        install("com.example.movable", "Bravo Movable", AUTO, 30_000, 3_000_000L, 0);
        install("com.example.external", "Delta Prefers SD", PREFER_EXTERNAL, 10_000, 1_000_000L, 0);
        install("com.example.onsd", "Charlie On SD", ON_SD, 20_000, 2_000_000L, 0);
        install("com.example.phone", "Alpha Phone Only", INTERNAL_ONLY, 40_000, 4_000_000L, 0);
        PackageInfo frozen = install("com.example.frozen", "Echo Frozen", INTERNAL_ONLY, 5_000, 5_000_000L, 0);
        frozen.applicationInfo.enabled = false;
        shadowOf(context().getPackageManager()).installPackage(frozen);
        install("com.example.system", "Foxtrot System", INTERNAL_ONLY, 8_000, 6_000_000L, ApplicationInfo.FLAG_SYSTEM);
    }

    /** Runs the main looper until the condition holds; background loads post their results to it. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 20_000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
    }
}
