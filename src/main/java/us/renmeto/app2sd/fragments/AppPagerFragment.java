/*
 * Builds the tab pages of a pager screen: newInstance stores the requested type in the arguments,
 * and the parent TypedFragment reads it back to decide which of the three loaders below runs. Each
 * loader registers one list fragment class per tab with a localized title.
 */
package us.renmeto.app2sd.fragments;

import android.os.Bundle;
import android.view.View;

import us.renmeto.app2sdappmgr.R;

public final class AppPagerFragment extends TypedFragment {
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Puts the type under the "type" key because TypedFragment.populatePages reads that key,
     * falling back to 0 (the move tabs) when it is missing.
     */
    public static TypedFragment newInstance(int type) {
        TypedFragment fragment = new AppPagerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected final void loadMoveTabs() {
        addPage(MoveAppsAdFragment.class, getResources().getString(R.string.movable));
        addPage(SdCardAppsAdFragment.class, getResources().getString(R.string.onsd));
        addPage(AppsTabAdFragment.class, getResources().getString(R.string.internal));
    }


    @Override
    protected final void loadFreezableTab() {
        addPage(FreezableAppsAdFragment.class, getResources().getString(R.string.freezable));
        addPage(FrozenAppsAdFragment.class, getResources().getString(R.string.frozen));
    }

    @Override
    protected final void loadAppManagerTab() {
        addPage(InstalledAppsAdFragment.class, getResources().getString(R.string.app_mgr));
    }
}
