package com.common.admobadlib;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the ad library's banner view: an empty view that stays GONE and loads no ad.
 */
public class BannerAdView extends FrameLayout {

    public BannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public void loadAd(Activity activity, String bannerUnitId, String nativeUnitId, boolean darkTheme, int accentColor) {
    }

    public void pause() {
    }

    public void resume(Activity activity, String bannerUnitId, String nativeUnitId, boolean darkTheme, int accentColor) {
    }

    public void destroy() {
    }
}
