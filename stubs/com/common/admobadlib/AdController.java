package com.common.admobadlib;

import android.view.View;

/**
 * Stand-in for the ad library's controller of an ad in a list screen: loads no ad and shows
 * nothing; the attached container is left as the layout has it.
 */
public abstract class AdController {

    public void attach(View container) {
    }

    public void load(String bannerUnitId, String nativeUnitId, boolean darkTheme, int accentColor) {
    }

    public void pause() {
    }

    public void resume(String bannerUnitId, String nativeUnitId, boolean darkTheme, int accentColor) {
    }

    public void destroy() {
    }
}
