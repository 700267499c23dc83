package us.renmeto.app2sd;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import us.renmeto.app2sdappmgr.R;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void startsWithThreeTabs() throws Exception {
        AppHost.installUsualApps();
        MainActivity activity = AppHost.launchLoaded();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
    }
}
