/*
 * Base for pager screens whose pages depend on the integer "type" argument. populatePages
 * dispatches that type to one of three abstract page loaders, and the tab bar is fixed to
 * centered, scrollable tabs.
 */
package us.renmeto.app2sd.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.View;

import us.renmeto.fragments.ViewPagerFragment;

public abstract class TypedFragment extends ViewPagerFragment {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected final void populatePages() {
        // A missing argument bundle or key means type 0. The mapping is 0 for the move tabs, 1 for
        // the app manager and 2 for the freezable tabs, and any other value adds no pages.
        int type = getArguments() != null ? getArguments().getInt("type", 0) : 0;
        switch (type) {
            case 0:
                loadMoveTabs();
                break;
            case 1:
                loadAppManagerTab();
                break;
            case 2:
                loadFreezableTab();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final int getTabGravity() {
        return TabLayout.GRAVITY_CENTER;
    }

    @Override
    public final int getTabMode() {
        // Scrollable mode lets the tabs keep their width instead of being squeezed to fit the
        // screen.
        return TabLayout.MODE_SCROLLABLE;
    }

    protected abstract void loadMoveTabs();

    protected abstract void loadFreezableTab();

    protected abstract void loadAppManagerTab();
}
