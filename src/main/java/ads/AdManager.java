package ads;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.ralvatro.WelmeVik.activities.MainActivity;

import welmevik.util.ExceptionLogger;

/**
 * The banner that MainActivity moves to the selected tab (adView) and one interstitial, shown at
 * the first focus, before the Create warning dialog and, while the first-focus ad is still owed
 * (adPending), on a partition click.
 */
public class AdManager {
    MainActivity activity;
    public AdView adView;
    // ready: an interstitial is loaded. rewardEarned is set by MainActivity's reward callback.
    public boolean ready;
    public boolean adPending;
    public boolean rewardEarned;
    private InterstitialAd interstitialAd;
    private String interstitialUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";

    public AdManager(MainActivity activity) {
        this.activity = activity;
        try {
            adView = new AdView(activity);
            adView.loadAd(new AdRequest.Builder().build());
        } catch (Exception e) {
            ExceptionLogger.logException("AdManager", e);
        }
        loadInterstitial();
    }

    // A closed or failed ad is dropped and the next one is requested.
    private void loadInterstitial() {
        try {
            InterstitialAd.load(activity, interstitialUnitId, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    ready = false;
                }

                @Override
                public void onAdLoaded(InterstitialAd ad) {
                    interstitialAd = ad;
                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            interstitialAd = null;
                            ready = false;
                            loadInterstitial();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            onAdDismissedFullScreenContent();
                        }
                    });
                    ready = true;
                }
            });
        } catch (Exception e) {
        }
    }

    public void show() {
        try {
            if (interstitialAd != null)
                interstitialAd.show(activity);
        } catch (Exception e) {
        }
    }

    public void showAd() {
        if (ready) {
            adPending = false;
            show();
        }
    }

    public void showInitialAd() {
        adPending = true;
        showAd();
    }
}
