package com.ralvatro.WelmeVik.advertissing;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.ralvatro.WelmeVik.activities.IntroActivity;

import welmevik.util.AppConfig;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Registers itself for activity lifecycle callbacks to track the current activity, and shows an ad
 * from onStart. An instance made with new, as IntroActivity does, has not run onCreate, so adManager
 * stays null until initAdManager or showAd sets it.
 */
public class OpenAdsImpl extends Application implements Application.ActivityLifecycleCallbacks, DefaultLifecycleObserver {

    private AppOpenAdManager adManager;
    private Activity currentActivity;

    private String testDeviceIdA = "87C3E06ED8D16537A4FD8C62AD22F5E2";
    private String testDeviceIdB = "9CA96C4EA1F9CE34FD631BF1643A5655";
    private String testDeviceIdC = "B3919FE4D8202A243772B152DB077B17";
    private String testDeviceIdD = "5EBA1082699C24F7CBB3F48490F6E6E3";
    private String testDeviceIdE = "27DC55A867B70FC74730AAA8EC9169B1";
    private String testDeviceIdF = "27DC55A867B70FC74730AAA8EC9169B1";

    /**
     * Only the first call has an effect. The cast throws for any activity other than
     * IntroActivity, and building the manager starts a load.
     */
    public void initAdManager(Activity ctx, Handler msgHandler) {
        if (adManager == null) {
            IntroActivity introActivity = (IntroActivity) ctx;
            adManager = new AppOpenAdManager(introActivity);
            adManager.setMessageHandler(msgHandler);
        }
    }

    public void initMobileAds(Activity ctx) {


        // The test device list is applied before initialize so that later requests from those
        // devices use it.
        List<String> testDeviceIds = Arrays.asList(testDeviceIdF);

        RequestConfiguration configuration =
                new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(configuration);

        MobileAds.initialize(
                ctx,
                new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                    }
                });
        // Log the Mobile Ads SDK version.
        Log.d("MyApplication", "Google Mobile Ads SDK Version: " + MobileAds.getVersion());
    }

    /**
     * A manager created here has no message handler. Its load has only just started, so it takes
     * the "not ready" path, and the handler notification fails inside that path's catch.
     */
    public void showAd(Activity ctx, FinishCallback finishCallback) {
        if (adManager == null) {
            IntroActivity introActivity = (IntroActivity) ctx;
            adManager = new AppOpenAdManager(introActivity);
        }
        adManager.showAdWithCallback(ctx, finishCallback);
    }


    public interface FinishCallback {
        public void onAdFinished();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
        // This manager has no activity, so it loads with the application context.
        adManager = new AppOpenAdManager();
        adManager.loadAd(this);
    }

    /**
     * Relies on onCreate having created adManager. currentActivity is null until some activity has
     * started.
     */
    @Override
    public void onStart(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStart(owner);
        // Show the ad (if available).
        adManager.showAdWithoutCallback(currentActivity);
    }

    /**
     * ActivityLifecycleCallback
     **/
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    /**
     * Skipping updates while an ad is showing keeps currentActivity on the last activity started
     * before the ad.
     */
    @Override
    public void onActivityStarted(Activity activity) {
        // Only track the current activity while no ad is showing.
        if (!adManager.isShowing) {
            currentActivity = activity;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }


    // ============ Manager ==========/

    /**
     * Inner class that loads and shows app open ads.
     */
    private class AppOpenAdManager {

        /**
         * Keep track of the time an app open ad is loaded to ensure you don't show an expired ad.
         */
        private long loadTimeMillis = 0;

        /**
         * Keep track of the app open ad, whether one is loading, and if the ad is showing.
         */
        private AppOpenAd appOpenAd = null;
        /**
         * isLoading refuses a second load while one is in flight. isShowing refuses a second show
         * and freezes currentActivity tracking.
         */
        private boolean isLoading = false;
        private boolean isShowing = false;
        IntroActivity introActivity;
        Handler messageHandler;

        /**
         * Constructor.
         */
        public AppOpenAdManager() {
        }

        /**
         * Starts loading immediately on construction.
         */
        public AppOpenAdManager(IntroActivity activity) {
            this.introActivity = activity;
            loadAd(activity);
        }

        /**
         * Load an ad.
         *
         * @param context the context of the activity that loads the ad
         */
        private void loadAd(Context context) {
            // Do not load ad if there is an unused ad or one is already loading.
            if (isLoading || isAdAvailable()) {
                return;
            }
            // Set before the request so that re-entry is refused until one of the callbacks below
            // clears it.
            isLoading = true;
            AdRequest request = new AdRequest.Builder().build();
            AppOpenAd.load(
                    context, "YOUR_AD_UNIT_ID", request,
                    new AppOpenAd.AppOpenAdLoadCallback() {
                        // The failure path only records the flag, and no retry happens here.
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            isLoading = false;

                            if (AppConfig.isDebug)
                                Log.d("Arecover", "Ads startAdd onAdFailedToLoad: " + loadAdError.getMessage());

                            IntroActivity.adLoadFailed = true;
                        }

                        // The load time starts the four-hour expiry used by isAdAvailable.
                        @Override
                        public void onAdLoaded(AppOpenAd ad) {
                            appOpenAd = ad;
                            isLoading = false;
                            loadTimeMillis = (new Date()).getTime();
                            if (AppConfig.isDebug)
                                Log.d("AppOpenAdManager", "onAdLoaded.");
                            IntroActivity.adLoaded = true;
                        }

                    });
        }

        public void setMessageHandler(Handler msgHandler) {
            this.messageHandler = msgHandler;
        }

        /**
         * Check if ad exists and can be shown.
         */
        private boolean isAdAvailable() {
            // An ad older than four hours counts as unavailable even when the reference is set.
            return appOpenAd != null && isLoadedWithinHours(4);
        }

        /**
         * Ensure a loaded ad is less than n hours old.
         */
        private boolean isLoadedWithinHours(long numHours) {
            // Loaded 3 h ago gives 10,800,000 ms, under 14,400,000, so it is valid. At 5 h,
            // 18,000,000 ms fails. A never-set load time of 0 gives a huge difference and fails
            // too.
            long dateDifference = (new Date()).getTime() - this.loadTimeMillis;
            long numMilliSecondsPerHour = 3600000;
            return (dateDifference < (numMilliSecondsPerHour * numHours));
        }

        /**
         * Show the ad if one isn't already showing.
         */
        private void showAdWithoutCallback(Activity activity) {
            showAdWithCallback(activity, new FinishCallback() {
                @Override
                public void onAdFinished() {
                }
            });
        }

        /**
         * There are three outcomes: already showing does nothing, not available finishes at once,
         * and otherwise the ad is shown and finishes on dismiss or on failure.
         */
        private void showAdWithCallback(Activity activity, FinishCallback finishCallback) {
            // If the app open ad is already showing, do not show the ad again.
            if (isShowing) {
                if (AppConfig.isDebug)
                    Log.d("AppOpenAdManager", "The app open ad is already showing.");
                return;
            }
            // If the app open ad is not available yet, invoke the callback and notify the handler.
            if (!isAdAvailable()) {
                if (AppConfig.isDebug)
                    Log.d("AppOpenAdManager", "The app open ad is not ready yet.");
                // The callback runs first, then code 4 tells IntroActivity to open MainActivity.
                // Errors while messaging are swallowed.
                finishCallback.onAdFinished();
                try {

                    Message msg = messageHandler.obtainMessage();
                    Bundle b = new Bundle();
                    b.putInt("context_process", 4);
                    msg.setData(b);
                    messageHandler.sendMessage(msg);

                } catch (Exception ex) {
                }
                return;
            }
            if (AppConfig.isDebug)
                Log.d("AppOpenAdManager", "Will show ad.");
            FullScreenContentCallback fullscreenCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Called when fullscreen content is dismissed.
                            // Set the reference to null so isAdAvailable() returns false.
                            appOpenAd = null;
                            isShowing = false;
                            if (AppConfig.isDebug)
                                Log.d("AppOpenAdManager", "onAdDismissedFullScreenContent.");
                            // The dismiss path and the failure path both send code 4, so the
                            // splash moves on whether or not the ad was seen.
                            finishCallback.onAdFinished();
                            try {

                                Message msg = messageHandler.obtainMessage();
                                Bundle b = new Bundle();
                                b.putInt("context_process", 4);
                                msg.setData(b);
                                messageHandler.sendMessage(msg);

                            } catch (Exception ex) {
                            }
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // Called when fullscreen content failed to show.
                            // Set the reference to null so isAdAvailable() returns false.
                            appOpenAd = null;
                            isShowing = false;
                            if (AppConfig.isDebug)
                                Log.d("AppOpenAdManager", "onAdFailedToShowFullScreenContent: " + adError.getMessage());
                            finishCallback.onAdFinished();
                            try {

                                Message msg = messageHandler.obtainMessage();
                                Bundle b = new Bundle();
                                b.putInt("context_process", 4);
                                msg.setData(b);
                                messageHandler.sendMessage(msg);

                            } catch (Exception ex) {
                            }
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Called when fullscreen content is shown.

                            IntroActivity.adShown = true;
                            if (AppConfig.isDebug)
                                Log.d("AppOpenAdManager", "onAdShowedFullScreenContent.");

                        }
                    };
            // The callback is attached and isShowing is set before the final call, so a show
            // request arriving meanwhile is refused.
            appOpenAd.setFullScreenContentCallback(fullscreenCallback);
            isShowing = true;
            appOpenAd.show(activity);
        }
    }

}
