/*
 * Loads an interstitial ad, shows it once, and can use it as an exit prompt; each public method
 * returns at once when AppSettings reports the pro version. loadAd builds and requests the ad,
 * showAd shows it if already loaded, and maybeShowExitAd swaps in a listener so that closing the
 * ad opens a confirm dialog that finishes the activity on yes. adShown is shared by both show
 * paths, so the ad is displayed at most once until reset clears the flags.
 */
package us.renmeto.app2sd.ads;

import android.app.Activity;
import android.content.Context;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import us.renmeto.app2sd.cache.AppSettings;
import us.renmeto.app2sdappmgr.R;

public final class InterstitialManager {

    /**
     * Created on the first getInstance call and dropped again by reset.
     */
    private static InterstitialManager instance;

    /**
     * Set by showAd or maybeShowExitAd after a display; both refuse to show again while it is
     * true.
     */
    private boolean adShown = false;
    /**
     * Set only when maybeShowExitAd actually shows the ad; after that the method returns false
     * straight away.
     */
    private boolean exitPrompted = false;

    private String adUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";

    private InterstitialAd interstitialAd;

    private InterstitialManager() {
    }

    public static InterstitialManager getInstance() {
        if (instance == null) {
            instance = new InterstitialManager();
        }
        return instance;

    }

    public void loadAd(Context context) {
        // No ad is created or requested for pro users.
        if (AppSettings.getInstance(context).isProVersion()) return;

        try {
            // Each call builds a fresh ad, replacing any earlier one along with its listener.
            interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(adUnitId);

            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
            // These handlers are empty; maybeShowExitAd later replaces this listener with one that
            // drives the exit dialog.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                }

                @Override
                public void onAdClosed() {
                }
            });
        } catch (Exception e) {
            // Errors are only logged; the isLoaded checks in the show methods keep an unloaded ad
            // from being shown.
            e.printStackTrace();
        }
    }

    public void showAd(Context context) {
        if (AppSettings.getInstance(context).isProVersion()) return;

        // Shows only an ad that has finished loading and only once; an ad still loading is
        // skipped, not queued.
        if (interstitialAd != null && interstitialAd.isLoaded() && !adShown) {
            interstitialAd.show();
            adShown = true;
        }
    }

    public boolean maybeShowExitAd(final Activity activity) {
        if (AppSettings.getInstance(activity).isProVersion()) return false;

        if (!exitPrompted) {
            if (interstitialAd != null) {
                // The listener is replaced even when the ad below turns out not to be ready.
                interstitialAd.setAdListener(new AdListener() {

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        // If the ad fails to load, the activity finishes without asking.
                        activity.finish();
                    }

                    @Override
                    public void onAdLeftApplication() {
                        super.onAdLeftApplication();
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        // No dialog is built for an activity that is already finishing.
                        if (!activity.isFinishing()) {
                            try {
                                new MaterialDialog.Builder(activity)
                                        .title("Confirm Exit")
                                        .positiveText(R.string.yes)
                                        .negativeText(R.string.no)
                                        .content("Are you sure you want to exit the App?")
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                                                activity.finish();
                                            }
                                        })
                                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {

                                            }
                                        }).show();
                            } catch (Exception e) {
                                // If the dialog cannot be shown, the activity finishes as if the
                                // user had said yes.
                                activity.finish();
                            }

                        }
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                    }
                });
            }

            // True only when the ad is shown now. Example: loaded and never shown gives show, both
            // flags set, true; not yet loaded gives false with exitPrompted still false, so a
            // later call can try again.
            if (interstitialAd != null && interstitialAd.isLoaded() && !adShown) {
                interstitialAd.show();
                adShown = true;
                exitPrompted = true;
                return true;
            }
        }
        return false;
    }

    public void reset() {
        // Clearing the static reference makes the next getInstance build a new manager; the field
        // resets below apply to this object.
        instance = null;
        adShown = false;
        exitPrompted = false;
        interstitialAd = null;
    }
}
