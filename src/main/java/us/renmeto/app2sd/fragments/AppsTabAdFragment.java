/*
 * Adds an ad slot to the inherited apps tab screen for non-pro users. Once the views are ready, it
 * attaches a banner controller when the button layout is shown, or a native controller otherwise,
 * to the view with id ad. It then loads the ad with two fixed strings, the dark-theme flag and the
 * accent color. For pro users adView stays null, which turns every lifecycle forward into a no-op.
 */
package us.renmeto.app2sd.fragments;

import android.os.Bundle;
import android.view.View;

import us.renmeto.app2sd.cache.AppSettings;
import us.renmeto.app2sdappmgr.R;
import us.renmeto.util.ThemeColors;

public class AppsTabAdFragment extends AppsTabFragment {
    private com.common.admobadlib.AdController adView;

    @Override
    protected final void onViewsReady(View rootView, Bundle savedInstanceState) {
        super.onViewsReady(rootView, savedInstanceState);
        // Read once per view creation, so turning pro later does not remove an ad already
        // attached.
        if (!AppSettings.getInstance(rootView.getContext()).isProVersion()) {
            if (isButtonsShown()) {
                adView = new com.common.admobadlib.BannerAdController();
                adView.attach(rootView.findViewById(R.id.ad));
            } else {
                adView = new com.common.admobadlib.NativeAdController();
                adView.attach(rootView.findViewById(R.id.ad));
            }
            rootView.getContext();
            adView.load("ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY", "ca-app-pub-XXXXXXXXXXXXXXXX/ZZZZZZZZZZ", ThemeColors.getInstance().darkTheme
                    , ThemeColors.getInstance().getAccentColor());
        }
    }

    @Override
    public void onPause() {
        if (adView != null) adView.pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (adView != null) adView.destroy();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Passes the theme values again, so a theme change made while paused reaches the ad.
        if (adView != null)
            adView.resume("ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY", "ca-app-pub-XXXXXXXXXXXXXXXX/ZZZZZZZZZZ", ThemeColors.getInstance().darkTheme
                    , ThemeColors.getInstance().getAccentColor());
        super.onResume();
    }
}
