/*
 * Launches the main screen on the usual installed apps and prints a text record of it: the toolbar
 * title, the tabs with the selected one in brackets, whether the drawer opened, and the rows of
 * the current page. The drawer is then closed and the window laid out at a fixed pixel size before
 * rows are read and the whole window is drawn into a bitmap. Closing comes before layout and
 * drawing, so the picture shows the list rather than the drawer.
 */
package us.renmeto.app2sd;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import us.renmeto.app2sd.fragments.BaseAppListFragment;
import us.renmeto.app2sdappmgr.R;

/**
 * Starts the app as Android does (launcher intent, usage access granted, a few installed apps),
 * prints what the screen shows and writes a picture of it to target/start.png. Not a test of the
 * default run (its name matches none of Surefire's default includes):
 * mvn -B -ntp test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-xxhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        AppHost.installUsualApps();
        MainActivity activity = AppHost.launchLoaded();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        System.out.println("Toolbar: " + toolbar.getTitle());
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Three tabs with the second one selected print as " A [B] C".
            titles.append(i == tabs.getSelectedTabPosition() ? " [" : " ").append(tabs.getTabAt(i).getText())
                    .append(i == tabs.getSelectedTabPosition() ? "]" : "");
        }
        System.out.println("Tabs:" + titles);

        // The first start opens the drawer to introduce it; close it as the user does.
        DrawerLayout drawer = activity.findViewById(R.id.drawerLayout);
        System.out.println("Drawer: " + (drawer.isDrawerOpen(GravityCompat.START) ? "open" : "closed"));
        // Passing false closes without animation; the one-second idle then runs the drawer's
        // remaining posted and timed work.
        drawer.closeDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        View screen = activity.getWindow().getDecorView();
        // 1080 × 1920 px is the configured 360 × 640 dp at xxhdpi's factor of 3, so the laid-out
        // window matches the bitmap drawn below.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);

        ViewPager pager = activity.findViewById(R.id.view_pager);
        // FragmentPagerAdapter tags each page android:switcher:<pager id>:<item id>; using the
        // current position as the item id relies on the adapter's default item ids.
        BaseAppListFragment page = (BaseAppListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer)
                .getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + pager.getCurrentItem());
        RecyclerView list = page.getView().findViewById(R.id.recycler_view);
        // The count covers every row the adapter holds, while the loop below prints only rows laid
        // out as children, so it can print fewer.
        System.out.println("Rows of " + tabs.getTabAt(pager.getCurrentItem()).getText() + ": " + list.getAdapter().getItemCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println("  " + ((TextView) row.findViewById(R.id.app_name)).getText()
                    + " | " + ((TextView) row.findViewById(R.id.app_size)).getText());
        }

        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        // With the native graphics mode set on the class, drawing fills the bitmap with real
        // pixels.
        screen.draw(new android.graphics.Canvas(bitmap));
        // The path is relative to the working directory; opening the stream fails if the target
        // directory does not exist.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
    }
}
