package us.renmeto.app2sd.fragments;

import android.os.Bundle;
import android.view.View;

import us.renmeto.fragments.ViewPagerFragment;

public abstract class TypedFragment extends ViewPagerFragment {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected final void populatePages() {
        // The "type" argument picks the tab set. Missing arguments or a missing key fall back to
        // 0, the three-tab pager. Any value outside 0–2 adds no pages at all.
        int type = getArguments() != null ? getArguments().getInt("type", 0) : 0;
        switch (type) {
            case 0:
                setUpViewPager();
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
        return 1;
    }

    @Override
    public final int getTabMode() {
        return 0;
    }

    protected abstract void setUpViewPager();

    protected abstract void loadFreezableTab();

    protected abstract void loadAppManagerTab();
}
