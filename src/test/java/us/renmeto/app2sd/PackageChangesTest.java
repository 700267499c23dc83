package us.renmeto.app2sd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

import us.renmeto.app2sd.fragments.AppsTabFragment;

@RunWith(RobolectricTestRunner.class)
public class PackageChangesTest {

    /**
     * What the system sends once a package was installed or removed: the broadcast to the
     * receivers registered at run time, and to a new instance of each manifest receiver whose
     * filter matches (Robolectric registers manifest filters without their data scheme, so a
     * package: broadcast never reaches them by itself).
     */
    static void packageBroadcast(String action, String pkg) throws Exception {
        Context context = AppHost.context();
        Intent intent = new Intent(action, Uri.fromParts("package", pkg, null));
        context.sendBroadcast(intent);
        for (ResolveInfo receiver : context.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(context, intent);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void installAddsThePackageAndRemovalTakesItOut() throws Exception {
        AppHost.installUsualApps();
        MainActivity activity = AppHost.launchLoaded();
        // The pager opens on its last tab, Internal: the phone-only apps.
        assertEquals(Arrays.asList("Alpha Phone Only", "App2SD", "Echo Frozen"),
                FreezePageTest.rows(FreezePageTest.page(activity, AppsTabFragment.class)));

        AppHost.install("com.example.added", "Golf Added", AppHost.INTERNAL_ONLY, 12_000, 7_000_000L, 0);
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.added");
        assertEquals(Arrays.asList("Alpha Phone Only", "App2SD", "Echo Frozen", "Golf Added"),
                FreezePageTest.rows(FreezePageTest.page(activity, AppsTabFragment.class)));

        shadowOf(AppHost.context().getPackageManager()).removePackage("com.example.phone");
        packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.phone");
        assertEquals(Arrays.asList("App2SD", "Echo Frozen", "Golf Added"),
                FreezePageTest.rows(FreezePageTest.page(activity, AppsTabFragment.class)));
    }
}
