package ads;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ralvatro.WelmeVik.activities.MainActivity;

import welmevik.util.ExceptionLogger;
import g2.a_2;
import g2.h_2;
import g2.i_2;
import s2.b_2;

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
    private s2.a_2 interstitialAd;
    private String interstitialUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";

    public AdManager(MainActivity activity) {
        this.activity = activity;
        try {
            adView = new AdView(activity);
            adView.loadAd(new AdRequest.Builder().g());
        } catch (Exception e) {
            ExceptionLogger.logException("AdManager", e);
        }
        loadInterstitial();
    }

    // A closed or failed ad is dropped and the next one is requested.
    private void loadInterstitial() {
        try {
            s2.a_2.b(activity, interstitialUnitId, new AdRequest.Builder().g(), new b_2() {
                @Override
                public void a(i_2 loadAdError) {
                    ready = false;
                }

                @Override
                public void b(Object ad) {
                    interstitialAd = (s2.a_2) ad;
                    interstitialAd.c(new h_2() {
                        @Override
                        public void b() {
                            interstitialAd = null;
                            ready = false;
                            loadInterstitial();
                        }

                        @Override
                        public void c(a_2 adError) {
                            b();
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
                interstitialAd.e(activity);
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
