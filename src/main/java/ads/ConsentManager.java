package ads;

import android.app.Activity;
import android.os.Handler;

import com.ralvatro.WelmeVik.activities.IntroActivity;
import com.ralvatro.WelmeVik.activities.MainActivity;
import com.ralvatro.WelmeVik.advertissing.OpenAdsImpl;

import welmevik.util.ExceptionLogger;

/**
 * At the splash, requestConsentInfo starts the Mobile Ads SDK and the app-open ad, whose manager
 * posts "context_process" 4 to the splash's handler. In MainActivity the consent dialog
 * (DialogGDPR) asks once, and the Settings GDPR button opens it again.
 */
public class ConsentManager {
    Activity activity;
    Handler handler;
    OpenAdsImpl openAds;

    public ConsentManager(MainActivity activity) {
        this.activity = activity;
        this.handler = new Handler();
    }

    public ConsentManager(Handler handler, IntroActivity activity, OpenAdsImpl openAds) {
        this.handler = handler;
        this.activity = activity;
        this.openAds = openAds;
    }

    public void requestConsentInfo() {
        try {
            openAds.initMobileAds(activity);
            openAds.initAdManager(activity, handler);
        } catch (Exception e) {
            ExceptionLogger.logException("ConsentManager.requestConsentInfo", e);
        }
    }

    // Shown only while no answer is stored, and only for the listed locales.
    public void showConsentDialog() {
        new DialogGDPR(activity, handler);
    }

    public void showConsentForm() {
        try {
            new DialogGDPR(activity, handler).showDialogConsent(activity, handler);
        } catch (Exception e) {
            ExceptionLogger.logException("ConsentManager.showConsentForm", e);
        }
    }
}
