/*
 * Drives MainActivity's navigation drawer: it shows open on first start, back closes it without
 * leaving, the home button reopens it, and its rows switch pages, start the settings screen or
 * send a feedback mail through a chooser. frames draws the window and moves the main looper on in
 * 16 ms steps until the drawer's slide has ended, since the slide is checked only after frames
 * run. Rows are tapped through FreezePageTest.tapDrawer. The final back only leaves the app
 * because the drawer is closed and no ad has loaded.
 */
package us.renmeto.app2sd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import us.renmeto.app2sd.fragments.AppPagerFragment;
import us.renmeto.app2sd.fragments.InstalledAppsAdFragment;
import us.renmeto.app2sdappmgr.R;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /** The display's part: a frame every 16 ms until the drawer's slide has ended (open, or gone). */
    static void frames(Activity activity, boolean open) {
        DrawerLayout drawer = activity.findViewById(R.id.drawerLayout);
        View window = activity.getWindow().getDecorView();
        // Draws into a bitmap the size of the decor view; the window has to be laid out, since a
        // zero width or height makes createBitmap throw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        // At most 60 frames, about a second; if the drawer hasn't settled by then the loop just
        // stops and the caller's assertion reports it.
        for (int frame = 0; frame < 60; frame++) {
            window.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // Both open and visible must match, so a drawer still partly on screen keeps the loop
            // running.
            if (drawer.isDrawerOpen(GravityCompat.START) == open && drawer.isDrawerVisible(GravityCompat.START) == open) return;
        }
    }

    @Test
    public void itemsSwitchPagesOpenSettingsAndMailAndBackClosesTheDrawerThenLeaves() throws Exception {
        AppHost.installUsualApps();
        MainActivity activity = AppHost.launchLoaded();
        DrawerLayout drawer = activity.findViewById(R.id.drawerLayout);

        // The first start shows the drawer; back closes it and the app stays.
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        activity.onBackPressed();
        frames(activity, false);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // With the drawer open, back is spent on closing it and the activity keeps running.
        assertFalse(activity.isFinishing());

        // android.R.id.home is the toolbar's navigation button, which opens the drawer again.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        frames(activity, true);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        FreezePageTest.tapDrawer(activity, 2);
        assertEquals("App manager", activity.getSupportActionBar().getTitle().toString());
        // Row 2 puts the app manager fragment in the container under its own title.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof InstalledAppsAdFragment);

        FreezePageTest.tapDrawer(activity, 3);
        assertEquals("Freeze apps", activity.getSupportActionBar().getTitle().toString());
        // The Freeze page has two tabs, against the three of the App2SD page below.
        assertEquals(2, ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabCount());

        FreezePageTest.tapDrawer(activity, 1);
        assertEquals("App2SD", activity.getSupportActionBar().getTitle().toString());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof AppPagerFragment);
        // Row 1 brings back the App2SD pager fragment with its three tabs.
        assertEquals(3, ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabCount());

        FreezePageTest.tapDrawer(activity, 4);
        // Row 4 starts SettingActivity, read from the next started intent.
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        FreezePageTest.tapDrawer(activity, 5);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Row 5 wraps the send intent in a chooser, so the mail itself is read from the chooser's
        // EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"feedback@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // Each tap closed the drawer; no ad ever loads, so back leaves the app.
        frames(activity, false);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        activity.onBackPressed();
        // This second back finds the drawer closed and finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
