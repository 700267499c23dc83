package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads listener: every callback is empty. The stand-in
 * InterstitialAd never calls it.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }
}
