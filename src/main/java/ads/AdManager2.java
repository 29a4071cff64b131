/*
 * Keeps a ladder of AdMob interstitial and rewarded ads, six numbered floors plus a common unit
 * for each kind, and shows the best one that has loaded. Loading walks down the ladder: a walk
 * usually starts at floor 6, and each failed load requests the next lower floor, ending at the
 * common unit, whose failure stops the walk. A successful load stores the ad in its floor's field
 * and ends the walk there. When an ad is dismissed or fails to show, its field is cleared and a
 * new walk starts from floor 6. The show and priority methods scan the fields from floor 6 down,
 * and the constructor builds both AdRequest objects before any load uses them.
 */
package ads;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.ralvatro.WelmeVik.activities.MainActivity;

import welmevik.util.AppConfig;
import welmevik.util.ExceptionLogger;

/**
 * Each slot field holds either a ready ad or null. Null means the slot was never filled, was used,
 * or its last load failed. The interstitial loaders treat null as the signal that a request is
 * allowed.
 */
public class AdManager2 {
    /**
     * Passed as the context to each load and as the host to each show; its rewardHandler receives
     * reward messages when a caller passes no handler.
     */
    MainActivity activity;
    /**
     * Built once by initAdRequest and passed to every interstitial load on all seven rungs; the
     * constructor builds it before the first load so the SDK never receives this field unset.
     */
    private AdRequest interstitialRequest;
    /**
     * Slot for the common interstitial, the last rung. Only loadInterstitialCommon fills it, and
     * that method is reached after floor 1 fails, from showInterstitial when nothing is loaded, or
     * from getInterstitialPriority.
     */
    private InterstitialAd interstitialCommon;
    /**
     * Floor slots run from 1, the lowest, to 6, the highest. showInterstitial and
     * getInterstitialPriority read them from 6 down, so a filled higher floor is chosen over a
     * lower one unless its show call throws.
     */
    private InterstitialAd interstitialFloor1;
    private InterstitialAd interstitialFloor2;
    private InterstitialAd interstitialFloor3;
    private InterstitialAd interstitialFloor4;
    private InterstitialAd interstitialFloor5;
    private InterstitialAd interstitialFloor6;
    String deviceHashA = "8724E6F6030DEF87C5DDD000F03CB155";
    String deviceHashB = "9CB8B2D61C5A7F5D1CA4DB1E6C315267";
    String deviceHashC = "8F748B984E4A35059946AA4D2390198F";
    String deviceHashD = "437E990263AD57C476C832FB8501F34C";
    String deviceHashE = "A6ECEEE39DFEE5BB35B2082DE881D519";
    String deviceHashF = "9B58F2B4A0DD1A262F1BF06F7D4BE6B6";
    String deviceHashG = "010DA859846D72D5F715EEC7041A0457";
    public String deviceHashH = "E368B72EEDA464FA2B72E66F9A4BB908";
    public String deviceHashI = "3B07EF327EEEA2F30B30C61025B5ED8E";
    /**
     * Interstitial unit ids, one per slot, each passed unchanged as the second argument of
     * InterstitialAd.load by its own loader.
     */
    private String interstitialCommonUnitId = "YOUR_INTERSTITIAL_COMMON_AD_UNIT_ID";
    private String interstitialFloor1UnitId = "YOUR_INTERSTITIAL_FLOOR1_AD_UNIT_ID";
    private String interstitialFloor2UnitId = "YOUR_INTERSTITIAL_FLOOR2_AD_UNIT_ID";
    private String interstitialFloor3UnitId = "YOUR_INTERSTITIAL_FLOOR3_AD_UNIT_ID";
    private String interstitialFloor4UnitId = "YOUR_INTERSTITIAL_FLOOR4_AD_UNIT_ID";
    private String interstitialFloor5UnitId = "YOUR_INTERSTITIAL_FLOOR5_AD_UNIT_ID";
    private String interstitialFloor6UnitId = "YOUR_INTERSTITIAL_FLOOR6_AD_UNIT_ID";
    /**
     * Rewarded unit ids, paired the same way with the rewarded slots and passed to
     * RewardedAd.load.
     */
    private String rewardCommonUnitId = "YOUR_REWARD_COMMON_AD_UNIT_ID";
    private String rewardFloor1UnitId = "YOUR_REWARD_FLOOR1_AD_UNIT_ID";
    private String rewardFloor2UnitId = "YOUR_REWARD_FLOOR2_AD_UNIT_ID";
    private String rewardFloor3UnitId = "YOUR_REWARD_FLOOR3_AD_UNIT_ID";
    private String rewardFloor4UnitId = "YOUR_REWARD_FLOOR4_AD_UNIT_ID";
    private String rewardFloor5UnitId = "YOUR_REWARD_FLOOR5_AD_UNIT_ID";
    private String rewardFloor6UnitId = "YOUR_REWARD_FLOOR6_AD_UNIT_ID";
    /**
     * The rewarded slots are public, so other code can read or clear them. showRewardAd and
     * getRewardPriority skip any slot that holds null.
     */
    public RewardedAd rewardCommon;
    public RewardedAd rewardFloor1;
    public RewardedAd rewardFloor2;
    public RewardedAd rewardFloor3;
    public RewardedAd rewardFloor4;
    public RewardedAd rewardFloor5;
    public RewardedAd rewardFloor6;
    Handler resultHandler;
    private int rewardAmount;
    /**
     * Built in initRewardAds rather than initAdRequest, so the rewarded loaders rely on
     * initRewardAds having run first; the constructor calls it before any rewarded load.
     */
    AdRequest rewardRequest;

    /**
     * Starts both ladders at once. Each call below sends a floor 6 request and returns before the
     * ad arrives, so right after construction the slots are still null and the show methods find
     * nothing until the load callbacks fire.
     */
    public AdManager2(MainActivity activity) {
        this.activity = activity;
        // The request must exist before the next line, because the floor 6 load passes
        // interstitialRequest to the SDK.
        this.initAdRequest();
        this.loadInitialInterstitial();
        // Builds rewardRequest and starts the rewarded walk at floor 6. The two ladders share no
        // fields, so this order does not affect the interstitial walk started above.
        this.initRewardAds();
    }

    /**
     * Floor 1 loader, the rung just above common: a failed load sends the walk on to the common
     * unit. Like every interstitial loader, it catches and ignores any exception thrown while
     * starting the request.
     */
    private void loadInterstitialFloor1() {
        try {
            // The null check keeps an existing ad and sends no request. It also ends any walk that
            // reaches a filled floor, because no failure callback fires. For example, if floor 2
            // fails while floor 1 still holds an ad, this method returns at once and the common
            // unit is not requested.
            if (this.interstitialFloor1 == null) {
                // A fresh callback is built for each load and is bound to this floor's field and
                // its next rung.
                InterstitialAdLoadCallback adLoadCallback = new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        if (AppConfig.DEBUG) {
                            Log.d("Ads", "Admob Interstitial floor 1 not matched, loading next floor: Common");
                        }

                        // Clearing the field before moving down leaves the slot empty, so
                        // showInterstitial skips it and a later walk may request it again.
                        AdManager2.this.interstitialFloor1 = null;
                        // Next rung: floor 1 hands off to the common unit.
                        AdManager2.this.loadInterstitialCommon();
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        handleLoaded(ad);
                    }

                    // A plain helper on the callback, reached here only through onAdLoaded.
                    public void handleLoaded(InterstitialAd interstitialAd) {

                        // Storing the ad makes it visible to showInterstitial and
                        // getInterstitialPriority. The walk stops here because no further load is
                        // issued.
                        AdManager2.this.interstitialFloor1 = interstitialAd;
                        // The callback is attached at load time, so it is already in place when
                        // showInterstitial later calls show on this ad.
                        AdManager2.this.interstitialFloor1.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                if (AppConfig.DEBUG) {
                                    Log.d("ContentValues", "Ad 1 dismissed fullscreen content.");
                                }

                                // The slot must be emptied before the reload. If the new walk
                                // falls this far, the null guard in this floor's loader would
                                // otherwise block the request. The new walk starts at floor 6, not
                                // floor 1, so the best floor is tried first again.
                                AdManager2.this.interstitialFloor1 = null;
                                AdManager2.this.loadInterstitialFloor6();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // A failed show is handled like a dismissal: the ad is dropped and
                                // the ladder restarts from the top.
                                AdManager2.this.interstitialFloor1 = null;
                                AdManager2.this.loadInterstitialFloor6();
                            }
                        });
                        if (AppConfig.DEBUG) {
                            Log.d("Ads", "Admob Interstitial floor 2 loaded.");
                        }

                    }

                };
                // load returns before the result arrives; the callback above receives it later, so
                // the field is still null right after this call.
                InterstitialAd.load(this.activity, this.interstitialFloor1UnitId, this.interstitialRequest, adLoadCallback);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Floor 2 loader. A miss moves the walk to floor 1; a success and the later dismissal follow
     * the same path as on the other floors.
     */
    private void loadInterstitialFloor2() {
        try {
            // No request is sent while floor 2 holds an ad, which also halts a walk coming down
            // from floor 3.
            if (this.interstitialFloor2 == null) {
                InterstitialAdLoadCallback adLoadCallback = new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {

                        if (AppConfig.DEBUG) {
                            Log.d("Ads", "Admob Interstitial floor 2 not matched, loading next floor: 1");
                        }

                        AdManager2.this.interstitialFloor2 = null;
                        // Passing to floor 1 continues the walk; floor 1 may stop it at once if it
                        // already holds an ad.
                        AdManager2.this.loadInterstitialFloor1();
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        handleLoaded(ad);
                    }

                    public void handleLoaded(InterstitialAd interstitialAd) {

                        // Filling this slot ends the walk, so floor 1 and common are not requested
                        // on this pass.
                        AdManager2.this.interstitialFloor2 = interstitialAd;
                        AdManager2.this.interstitialFloor2.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                if (AppConfig.DEBUG) {
                                    Log.d("ContentValues", "Ad 2 dismissed fullscreen content.");
                                }

                                // Emptying the slot first lets the floor 2 null guard pass if the
                                // new walk from floor 6 falls this far.
                                AdManager2.this.interstitialFloor2 = null;
                                AdManager2.this.loadInterstitialFloor6();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Same recovery after a failed show: the ad is discarded and floor
                                // 6 is requested again.
                                AdManager2.this.interstitialFloor2 = null;
                                AdManager2.this.loadInterstitialFloor6();
                            }

                        });
                        if (AppConfig.DEBUG) {
                            Log.d("Ads", "Admob Interstitial floor 2 loaded.");
                        }

                    }

                };
                // Uses floor 2's unit id with the request object shared by all interstitial
                // loaders.
                InterstitialAd.load(this.activity, this.interstitialFloor2UnitId, this.interstitialRequest, adLoadCallback);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Floor 3 loader. A miss moves the walk to floor 2, so up to three more requests (2, 1,
     * common) can follow it in sequence.
     */
    private void loadInterstitialFloor3() {
        try {
            // A filled floor 3 stops both a new request and any walk arriving from floor 4.
            if (this.interstitialFloor3 == null) {
                InterstitialAdLoadCallback adLoadCallback = new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {

                        if (AppConfig.DEBUG) {
                            Log.d("Ads", "Admob Interstitial floor 3 not matched, loading next floor: 2");
                        }

                        AdManager2.this.interstitialFloor3 = null;
                        // The chain continues through 2, 1 and common until a load succeeds, a
                        // filled floor halts it, or common fails.
                        AdManager2.this.loadInterstitialFloor2();
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        handleLoaded(ad);
                    }

                    public void handleLoaded(InterstitialAd interstitialAd) {

                        // A success here leaves floors 2, 1 and common untouched on this pass.
                        AdManager2.this.interstitialFloor3 = interstitialAd;
                        AdManager2.this.interstitialFloor3.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                if (AppConfig.DEBUG) {
                                    Log.d("ContentValues", "Ad 3 dismissed fullscreen content.");
                                }

                                // Cleared so the floor 3 guard lets a later walk request this rung
                                // again; the refill begins at floor 6.
                                AdManager2.this.interstitialFloor3 = null;
                                AdManager2.this.loadInterstitialFloor6();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // The failed ad is dropped rather than retried, and the walk
                                // restarts from the top.
                                AdManager2.this.interstitialFloor3 = null;
                                AdManager2.this.loadInterstitialFloor6();
                            }

                        });
                        if (AppConfig.DEBUG) {
                            Log.d("Ads", "Admob Interstitial floor 3 loaded.");
                        }

                    }

                };
                // Request for floor 3's unit; its result arrives in the callback built above.
                InterstitialAd.load(this.activity, this.interstitialFloor3UnitId, this.interstitialRequest, adLoadCallback);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Floor 4 loader. A miss moves the walk to floor 3, so up to four more requests (3, 2, 1,
     * common) can follow it.
     */
    private void loadInterstitialFloor4() {
        try {
            // The guard skips the request while floor 4 holds an ad; a walk from floor 5 ends here
            // in that case.
            if (this.interstitialFloor4 == null) {
                InterstitialAdLoadCallback adLoadCallback = new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {

                        if (AppConfig.DEBUG) {
                            Log.d("Ads", "Admob Interstitial floor 4 not matched, loading next floor: 3");
                        }

                        AdManager2.this.interstitialFloor4 = null;
                        // Continues the walk one rung down after floor 4 had no fill.
                        AdManager2.this.loadInterstitialFloor3();
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        handleLoaded(ad);
                    }

                    public void handleLoaded(InterstitialAd interstitialAd) {

                        // The stored ad outranks floors 3 to common in showInterstitial, which
                        // scans from the top.
                        AdManager2.this.interstitialFloor4 = interstitialAd;
                        AdManager2.this.interstitialFloor4.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                if (AppConfig.DEBUG) {
                                    Log.d("ContentValues", "Ad 4 dismissed fullscreen content.");
                                }

                                // Emptying the slot before the floor 6 walk lets this rung be
                                // requested again if the floors above it fail.
                                AdManager2.this.interstitialFloor4 = null;
                                AdManager2.this.loadInterstitialFloor6();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // A failed show also clears the slot, so showInterstitial does not
                                // pick the same ad on its next call.
                                AdManager2.this.interstitialFloor4 = null;
                                AdManager2.this.loadInterstitialFloor6();
                            }

                        });
                        if (AppConfig.DEBUG) {
                            Log.d("Ads", "Admob Interstitial floor 4 loaded.");
                        }

                    }

                };
                // Starts the floor 4 request; nothing is stored until onAdLoaded runs.
                InterstitialAd.load(this.activity, this.interstitialFloor4UnitId, this.interstitialRequest, adLoadCallback);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Floor 5 loader. A miss moves the walk to floor 4, so up to five more requests can follow it.
     */
    private void loadInterstitialFloor5() {
        try {
            // A held floor 5 ad blocks the request and ends a walk coming from floor 6.
            if (this.interstitialFloor5 == null) {
                InterstitialAdLoadCallback adLoadCallback = new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {

                        if (AppConfig.DEBUG) {
                            Log.d("Ads", "Admob Interstitial floor 5 not matched, loading next floor: 4");
                        }

                        AdManager2.this.interstitialFloor5 = null;
                        // One rung down: floor 5 passes the walk to floor 4.
                        AdManager2.this.loadInterstitialFloor4();
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        handleLoaded(ad);
                    }

                    public void handleLoaded(InterstitialAd interstitialAd) {

                        // Filling floor 5 makes getInterstitialPriority return 30 unless floor 6
                        // is also filled.
                        AdManager2.this.interstitialFloor5 = interstitialAd;
                        AdManager2.this.interstitialFloor5.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                if (AppConfig.DEBUG) {
                                    Log.d("ContentValues", "Ad 5 dismissed fullscreen content.");
                                }

                                // After floor 5 is used, the refill starts at floor 6, so floor 5
                                // is requested again only if floor 6 fails.
                                AdManager2.this.interstitialFloor5 = null;
                                AdManager2.this.loadInterstitialFloor6();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Drops the ad that could not be shown and restarts the walk from
                                // the top.
                                AdManager2.this.interstitialFloor5 = null;
                                AdManager2.this.loadInterstitialFloor6();
                            }

                        });
                        if (AppConfig.DEBUG) {
                            Log.d("Ads", "Admob Interstitial floor 5 loaded.");
                        }

                    }

                };
                // Request for floor 5's unit with the shared interstitial request.
                InterstitialAd.load(this.activity, this.interstitialFloor5UnitId, this.interstitialRequest, adLoadCallback);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Top rung, where most interstitial walks start: from the constructor through
     * loadInitialInterstitial, from every dismissal or failed show, and from the catch blocks in
     * showInterstitial.
     */
    private void loadInterstitialFloor6() {
        try {
            // While floor 6 holds an ad this call does nothing, so calling it repeatedly does not
            // stack requests for a filled slot.
            if (this.interstitialFloor6 == null) {
                InterstitialAdLoadCallback adLoadCallback = new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        if (AppConfig.DEBUG) {
                            Log.d("Ads", "Admob Interstitial floor 6 not matched, loading next floor: 5");
                        }

                        AdManager2.this.interstitialFloor6 = null;
                        // Worst case from here: floors 6, 5, 4, 3, 2, 1 and common fail in turn,
                        // seven requests one after another, and the walk stops with no new ad
                        // stored.
                        AdManager2.this.loadInterstitialFloor5();
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        handleLoaded(ad);
                    }

                    public void handleLoaded(InterstitialAd interstitialAd) {

                        // The highest-scoring slot; getInterstitialPriority returns 40 while it is
                        // filled.
                        AdManager2.this.interstitialFloor6 = interstitialAd;
                        AdManager2.this.interstitialFloor6.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                if (AppConfig.DEBUG) {
                                    Log.d("ContentValues", "Ad dismissed fullscreen content.");
                                }

                                AdManager2.this.interstitialFloor6 = null;
                                // Floor 6's own dismissal reloads floor 6, so the top slot is
                                // refilled first whenever the top ad is used.
                                AdManager2.this.loadInterstitialFloor6();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                AdManager2.this.interstitialFloor6 = null;
                                // The same refill follows a failed show, starting again at this
                                // rung.
                                AdManager2.this.loadInterstitialFloor6();
                            }

                        });
                        if (AppConfig.DEBUG) {
                            Log.d("Ads", "Admob Interstitial floor 6 loaded.");
                        }

                    }

                };
                // Request for the top unit; the lower floors are requested only if this one fails.
                InterstitialAd.load(this.activity, this.interstitialFloor6UnitId, this.interstitialRequest, adLoadCallback);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Packs the amount into a Bundle under "tools_reward" and posts it to the given handler's
     * queue, so the receiver handles it on that handler's looper thread, not inside the ad
     * callback.
     */
    private void sendRewardMessage(Handler handler, int amount) {
        try {
            // obtainMessage on a null handler throws NullPointerException, which lands in the
            // catch below and is logged; in that case no reward message is delivered.
            Message msg = handler.obtainMessage();
            Bundle bundle = new Bundle();
            // The amount is sent unchanged; for example, a caller's 3 arrives as "tools_reward" 3
            // for the receiving handler to read under the same key.
            bundle.putInt("tools_reward", amount);
            msg.setData(bundle);
            // sendMessage only enqueues the message, so this method returns before the receiver
            // runs.
            handler.sendMessage(msg);
        } catch (Exception e) {
            // Exceptions are logged through ExceptionLogger rather than rethrown, so a failed
            // delivery does not propagate into the ad callback that called this method.
            ExceptionLogger.logException("ThreadPartitionSdcard.sendMessage", e);
        }
    }

    private void initAdRequest() {
        // A default request with no extras, built once and shared by all seven interstitial
        // loaders.
        this.interstitialRequest = new AdRequest.Builder().build();
    }

    /**
     * Common loader, the last rung, with no lower floor to fall back to. It is reached after floor
     * 1 fails, from showInterstitial when no slot is filled, and from getInterstitialPriority.
     */
    private void loadInterstitialCommon() {
        try {
            // Same guard as the floors: a stored common ad blocks a new request.
            if (this.interstitialCommon == null) {
                InterstitialAdLoadCallback adLoadCallback = new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        if (AppConfig.DEBUG) {
                            Log.d("Ads", "Admob Interstitial floor 1 not matched, loading next floor: Common");
                        }

                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        handleLoaded(ad);
                    }

                    public void handleLoaded(InterstitialAd interstitialAd) {

                        // The stored ad is the last choice in showInterstitial and scores 0 in
                        // getInterstitialPriority.
                        AdManager2.this.interstitialCommon = interstitialAd;
                        AdManager2.this.interstitialCommon.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                if (AppConfig.DEBUG) {
                                    Log.d("ContentValues", "Ad 1 dismissed fullscreen content.");
                                }

                                AdManager2.this.interstitialCommon = null;
                                // After the common ad is used, the walk restarts at floor 6, not
                                // here, so on this path common is retried only after floors 6 to 1
                                // fail again.
                                AdManager2.this.loadInterstitialFloor6();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                AdManager2.this.interstitialCommon = null;
                                // Same restart from the top after a failed show.
                                AdManager2.this.loadInterstitialFloor6();
                            }

                        });
                        if (AppConfig.DEBUG) {
                            Log.d("Ads", "Admob Interstitial floor 2 loaded.");
                        }

                    }

                };
                // Requests the common unit with the shared request object.
                InterstitialAd.load(this.activity, this.interstitialCommonUnitId, this.interstitialRequest, adLoadCallback);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Last rung of the rewarded ladder, reached after floor 1 fails. Unlike the interstitial
     * loaders, the rewarded loaders have no null check, so each call sends a request and a success
     * replaces whatever ad the slot held.
     */
    public void loadRewardCommon() {
        try {
            // Passes rewardRequest, which initRewardAds builds; the callback is created inline for
            // this one load.
            RewardedAd.load(this.activity, this.rewardCommonUnitId, this.rewardRequest, new RewardedAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    if (AppConfig.DEBUG) {
                        Log.wtf("Ads", "->!! Admob Reward Common ad ERROR not loaded.");
                    }
                    // The walk ends here. No lower rewarded unit exists, and a new walk starts
                    // only when floor 6 is loaded again, for example when showRewardAd finds no
                    // ad.
                    AdManager2.this.rewardCommon = null;
                }

                @Override
                public void onAdLoaded(RewardedAd ad) {
                    handleLoaded(ad);
                }

                // Only stores the ad. The FullScreenContentCallback for rewarded ads is attached
                // later by showRewardAd, just before each show.
                public void handleLoaded(RewardedAd rewardedAd) {
                    AdManager2.this.rewardCommon = rewardedAd;
                    if (AppConfig.DEBUG) {
                        Log.wtf("Ads", "Admob Reward Common ad loaded.");
                    }
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Floor 1 rewarded loader; a miss moves to the common unit. Because there is no guard, calling
     * it while rewardFloor1 is filled sends another request.
     */
    public void loadRewardFloor1() {
        try {
            RewardedAd.load(this.activity, this.rewardFloor1UnitId, this.rewardRequest, new RewardedAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    if (AppConfig.DEBUG) {
                        Log.wtf("Ads", "->!! Admob Reward Floor 1 ad ERROR not loaded.");
                    }
                    // Setting the field to null on failure also discards any ad this slot held
                    // from an earlier walk.
                    AdManager2.this.rewardFloor1 = null;
                    // Continues the rewarded walk one rung down; the full chain is 6, 5, 4, 3, 2,
                    // 1, common.
                    AdManager2.this.loadRewardCommon();
                }

                @Override
                public void onAdLoaded(RewardedAd ad) {
                    handleLoaded(ad);
                }

                public void handleLoaded(RewardedAd rewardedAd) {
                    // Filling floor 1 makes getRewardPriority return 2 unless a higher floor is
                    // filled.
                    AdManager2.this.rewardFloor1 = rewardedAd;
                    if (AppConfig.DEBUG) {
                        Log.wtf("Ads", "Admob Reward Floor 1 ad loaded.");
                    }
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Floor 2 rewarded loader; a miss drops the walk to floor 1.
     */
    public void loadRewardFloor2() {
        try {
            RewardedAd.load(this.activity, this.rewardFloor2UnitId, this.rewardRequest, new RewardedAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    if (AppConfig.DEBUG) {
                        Log.wtf("Ads", "->!! Admob Reward Floor 2 ad ERROR not loaded.");
                    }
                    // A failed reload empties the slot even if an older floor 2 ad was stored.
                    AdManager2.this.rewardFloor2 = null;
                    // Hands the walk to floor 1, which sends its request regardless of what its
                    // slot holds.
                    AdManager2.this.loadRewardFloor1();
                }

                @Override
                public void onAdLoaded(RewardedAd ad) {
                    handleLoaded(ad);
                }

                public void handleLoaded(RewardedAd rewardedAd) {
                    // The walk stops on success; floors 1 and common are not requested on this
                    // pass.
                    AdManager2.this.rewardFloor2 = rewardedAd;
                    if (AppConfig.DEBUG) {
                        Log.wtf("Ads", "Admob Reward Floor 2 ad loaded.");
                    }
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Floor 3 rewarded loader; a miss drops the walk to floor 2, with up to three more requests
     * after it.
     */
    public void loadRewardFloor3() {
        try {
            RewardedAd.load(this.activity, this.rewardFloor3UnitId, this.rewardRequest, new RewardedAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    if (AppConfig.DEBUG) {
                        Log.wtf("Ads", "->!! Admob Reward Floor 3 ad ERROR not loaded.");
                    }
                    AdManager2.this.rewardFloor3 = null;
                    // Continues down to floor 2 after floor 3 had no fill.
                    AdManager2.this.loadRewardFloor2();
                }

                @Override
                public void onAdLoaded(RewardedAd ad) {
                    handleLoaded(ad);
                }

                public void handleLoaded(RewardedAd rewardedAd) {
                    // A success overwrites the slot, replacing any floor 3 ad still held from
                    // earlier.
                    AdManager2.this.rewardFloor3 = rewardedAd;
                    if (AppConfig.DEBUG) {
                        Log.wtf("Ads", "Admob Reward Floor 3 ad loaded.");
                    }
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Floor 4 rewarded loader; a miss drops the walk to floor 3.
     */
    public void loadRewardFloor4() {
        try {
            RewardedAd.load(this.activity, this.rewardFloor4UnitId, this.rewardRequest, new RewardedAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    if (AppConfig.DEBUG) {
                        Log.wtf("Ads", "->!! Admob Reward Floor 4 ad ERROR not loaded.");
                    }
                    AdManager2.this.rewardFloor4 = null;
                    // Moves on to floor 3; up to four more requests may follow in sequence.
                    AdManager2.this.loadRewardFloor3();
                }

                @Override
                public void onAdLoaded(RewardedAd ad) {
                    handleLoaded(ad);
                }

                public void handleLoaded(RewardedAd rewardedAd) {
                    // Stored here, this ad outranks floors 3 to common in showRewardAd.
                    AdManager2.this.rewardFloor4 = rewardedAd;
                    if (AppConfig.DEBUG) {
                        Log.wtf("Ads", "Admob Reward Floor 4 ad loaded.");
                    }
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Floor 5 rewarded loader; a miss drops the walk to floor 4.
     */
    public void loadRewardFloor5() {
        try {
            RewardedAd.load(this.activity, this.rewardFloor5UnitId, this.rewardRequest, new RewardedAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    if (AppConfig.DEBUG) {
                        Log.wtf("Ads", "->!! Admob Reward Floor 5 ad ERROR not loaded.");
                    }
                    AdManager2.this.rewardFloor5 = null;
                    // Moves on to floor 4 after floor 5 had no fill.
                    AdManager2.this.loadRewardFloor4();
                }

                @Override
                public void onAdLoaded(RewardedAd ad) {
                    handleLoaded(ad);
                }

                public void handleLoaded(RewardedAd rewardedAd) {
                    // Filling floor 5 makes getRewardPriority return 30 unless floor 6 is filled.
                    AdManager2.this.rewardFloor5 = rewardedAd;
                    if (AppConfig.DEBUG) {
                        Log.wtf("Ads", "Admob Reward Floor 5 ad loaded.");
                    }
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Top rung of the rewarded ladder. Every rewarded walk that is not a continuation of a failure
     * starts here: from initRewardAds, from each dismissal or failed show in showRewardAd, and
     * from the catch paths there and in getRewardPriority.
     */
    public void loadRewardFloor6() {
        try {
            RewardedAd.load(this.activity, this.rewardFloor6UnitId, this.rewardRequest, new RewardedAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    if (AppConfig.DEBUG) {
                        Log.wtf("Ads", "->!! Admob Reward Floor 6 ad ERROR not loaded.");
                    }
                    AdManager2.this.rewardFloor6 = null;
                    // Worst case: seven requests in sequence, from floor 6 down to common, each
                    // failure nulling its slot, so the walk ends with no rewarded ad stored.
                    AdManager2.this.loadRewardFloor5();
                }

                @Override
                public void onAdLoaded(RewardedAd ad) {
                    handleLoaded(ad);
                }

                public void handleLoaded(RewardedAd rewardedAd) {
                    // A success replaces the current top ad, even one still unused, since there is
                    // no guard.
                    AdManager2.this.rewardFloor6 = rewardedAd;
                    if (AppConfig.DEBUG) {
                        Log.wtf("Ads", "Admob Reward Floor 6 ad loaded.");
                    }
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Starts the interstitial walk at its top rung; because of the floor 6 null guard, calling it
     * while floor 6 is filled sends nothing.
     */
    public void loadInitialInterstitial() {
        this.loadInterstitialFloor6();
    }

    /**
     * Builds the rewarded request and starts the walk. Calling it again replaces rewardRequest and
     * sends another floor 6 request even if floor 6 holds an ad, replacing that ad on success.
     */
    public void initRewardAds() {
        // Must run before the load on the next line, which passes this field to the SDK.
        this.rewardRequest = new AdRequest.Builder().build();
        this.loadRewardFloor6();
    }

    // Shows the loaded interstitial with the highest floor, from floor 6 down to the common unit.
    public void showInterstitial() {
        // Each floor has its own try, so an exception from one show is caught, floor 6 is
        // requested, and the scan goes on to the next lower floor.
        try {
            if (this.interstitialFloor6 != null) {
                if (AppConfig.DEBUG) {
                    Log.d("Ads", "Admob Interstitial show Floor 6");
                }

                // show returns at once; the slot is cleared later by the dismiss or failed-show
                // callback attached when the ad loaded.
                this.interstitialFloor6.show(this.activity);
                // Returning here stops the scan, so at most one interstitial is shown per call.
                return;
            } else if (AppConfig.DEBUG) {
                Log.d("Ads", "Admob Interstitial not available Floor 6");
            }
        } catch (Exception err1) {
            this.loadInterstitialFloor6();
        }

        try {
            if (this.interstitialFloor5 != null) {
                if (AppConfig.DEBUG) {
                    Log.d("Ads", "Admob Interstitial show Floor 5");
                }

                this.interstitialFloor5.show(this.activity);
                return;
            } else if (AppConfig.DEBUG) {
                Log.d("Ads", "Admob Interstitial not available Floor 5");
            }
        } catch (Exception err2) {
            // Every catch in this method requests floor 6 rather than the floor whose show threw.
            this.loadInterstitialFloor6();
        }

        try {
            if (this.interstitialFloor4 != null) {
                if (AppConfig.DEBUG) {
                    Log.d("Ads", "Admob Interstitial show Floor 4");
                }

                // Reached only when floors 6 and 5 held no ad or their show calls threw.
                this.interstitialFloor4.show(this.activity);
                return;
            } else if (AppConfig.DEBUG) {
                Log.d("Ads", "Admob Interstitial not available Floor 4");
            }
        } catch (Exception err3) {
            this.loadInterstitialFloor6();
        }

        try {
            if (this.interstitialFloor3 != null) {
                if (AppConfig.DEBUG) {
                    Log.d("Ads", "Admob Interstitial show Floor 3");
                }

                this.interstitialFloor3.show(this.activity);
                return;
            } else if (AppConfig.DEBUG) {
                Log.d("Ads", "Admob Interstitial not available Floor 3");
            }
        } catch (Exception err4) {
            this.loadInterstitialFloor6();
        }

        try {
            if (this.interstitialFloor2 != null) {
                if (AppConfig.DEBUG) {
                    Log.d("Ads", "Admob Interstitial show Floor 2");
                }

                // Floor 2 is tried only after the four higher slots were empty or failed to show.
                this.interstitialFloor2.show(this.activity);
                return;
            } else if (AppConfig.DEBUG) {
                Log.d("Ads", "Admob Interstitial not available Floor 2");
            }
        } catch (Exception err5) {
            this.loadInterstitialFloor6();
        }

        try {
            if (this.interstitialFloor1 != null) {
                if (AppConfig.DEBUG) {
                    Log.d("Ads", "Admob Interstitial show Floor 1");
                }

                // Floor 1 is the last numbered floor before the common fallback.
                this.interstitialFloor1.show(this.activity);
                return;
            } else if (AppConfig.DEBUG) {
                Log.d("Ads", "Admob Interstitial not available Floor 1");
            }
        } catch (Exception err6) {
            this.loadInterstitialFloor6();
        }

        try {
            if (this.interstitialCommon != null) {
                if (AppConfig.DEBUG) {
                    Log.d("Ads", "Admob Interstitial show Floor Common");
                }

                this.interstitialCommon.show(this.activity);
                return;
            } else {
                if (AppConfig.DEBUG) {
                    Log.d("Ads", "Admob Interstitial not available Common");
                }

                // With nothing to show, only the common unit is requested here; the higher floors
                // wait for a later walk. Example: if all seven slots are null, the call shows
                // nothing and sends a single common request.
                this.loadInterstitialCommon();
            }
        } catch (Exception err7) {
            this.loadInterstitialFloor6();
        }
    }

    // The reward is also granted when the ad fails to show.
    public void showRewardAd(Handler handler, int amount) {
        this.resultHandler = handler;
        this.rewardAmount = amount;

        // The rungs are tried from floor 6 down. Each has its own try, so a throw while showing
        // one ad requests floor 6 and falls through to the next lower ad.
        try {
            if (this.rewardFloor6 != null) {
                // The callback is set before each show because the loaders store rewarded ads
                // without one; it captures this call's handler and amount.
                this.rewardFloor6.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {

                        if (AppConfig.DEBUG) {
                            Log.wtf("Ads", "Reward Floor 6 ad closed.");
                        }

                        AdManager2.this.rewardFloor6 = null;
                        // Dismissal clears the slot and refills floor 6; no reward is sent here,
                        // only from onUserEarnedReward or the failed-show path.
                        AdManager2.this.loadRewardFloor6();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // The slot is cleared first, so a later showRewardAd cannot pick the same
                        // ad that failed to show.
                        AdManager2.this.rewardFloor6 = null;

                        if (handler != null) {
                            sendRewardMessage(handler, amount);
                        } else {
                            // Falls back to activity.rewardHandler, the same choice that
                            // onUserEarnedReward makes.
                            sendRewardMessage(AdManager2.this.activity.rewardHandler, amount);
                        }

                        // The refill starts at floor 6 and walks down through failures as usual.
                        AdManager2.this.loadRewardFloor6();
                        if (AppConfig.DEBUG) {
                            Log.wtf("Ads", "->!! Admob Reward Floor 6 ad failed to show, loading new reward request.");
                        }

                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        if (AppConfig.DEBUG) {
                            Log.wtf("Ads", "Reward Floor 6 ad opened.");
                        }

                    }

                });
                // The SDK reports the earned reward through this listener. It sends the same
                // message as the failed-show path; for example, amount 5 yields a "tools_reward"
                // value of 5 on the chosen handler.
                this.rewardFloor6.show(this.activity, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(RewardItem rewardItem) {
                        // A null handler sends the reward to the activity's rewardHandler
                        // instead of the caller's, so callers without a handler still get
                        // paid.
                        if (handler != null) {
                            sendRewardMessage(handler, amount);
                        } else {
                            sendRewardMessage(AdManager2.this.activity.rewardHandler, amount);
                        }

                        if (AppConfig.DEBUG) {
                            Log.wtf("Ads", "Admob Reward Floor 6 ad earned.");
                        }

                    }
                });
                // Returning ends the scan after one ad is shown, so the lower floors keep their
                // ads.
                return;
            }
        } catch (Exception err1) {
            // A throw from setFullScreenContentCallback or show lands here; floor 6 is requested
            // and the scan continues at floor 5.
            this.loadRewardFloor6();
        }

        try {
            if (this.rewardFloor5 != null) {
                this.rewardFloor5.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        if (AppConfig.DEBUG) {
                            Log.wtf("Ads", "Reward Floor 5 ad closed.");
                        }

                        AdManager2.this.rewardFloor5 = null;
                        // After floor 5 is used, the refill starts at floor 6, so floor 5 is
                        // requested again only if floor 6 fails.
                        AdManager2.this.loadRewardFloor6();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Cleared before the reward is sent so the slot cannot be reused during
                        // the delivery.
                        AdManager2.this.rewardFloor5 = null;

                        if (handler != null) {
                            sendRewardMessage(handler, amount);
                        } else {
                            sendRewardMessage(AdManager2.this.activity.rewardHandler, amount);
                        }

                        AdManager2.this.loadRewardFloor6();
                        if (AppConfig.DEBUG) {
                            Log.wtf("Ads", "->!! Admob Reward Floor 5 ad failed to show, loading new reward request.");
                        }

                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        if (AppConfig.DEBUG) {
                            Log.wtf("Ads", "Reward Floor 5 ad opened.");
                        }

                    }

                });
                // Shown only when floor 6 held no ad or its show threw.
                this.rewardFloor5.show(this.activity, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(RewardItem rewardItem) {
                        if (handler != null) {
                            sendRewardMessage(handler, amount);
                        } else {
                            sendRewardMessage(AdManager2.this.activity.rewardHandler, amount);
                        }

                        if (AppConfig.DEBUG) {
                            Log.wtf("Ads", "Admob Reward Floor 5 ad earned.");
                        }

                    }
                });
                return;
            }
        } catch (Exception err2) {
            this.loadRewardFloor6();
        }

        try {
            if (this.rewardFloor4 != null) {
                this.rewardFloor4.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        if (AppConfig.DEBUG) {
                            Log.wtf("Ads", "Reward Floor 4 ad closed.");
                        }

                        AdManager2.this.rewardFloor4 = null;
                        // Floor 4 is refilled only through a walk from the top that reaches it.
                        AdManager2.this.loadRewardFloor6();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        AdManager2.this.rewardFloor4 = null;

                        if (handler != null) {
                            sendRewardMessage(handler, amount);
                        } else {
                            sendRewardMessage(AdManager2.this.activity.rewardHandler, amount);
                        }

                        AdManager2.this.loadRewardFloor6();
                        if (AppConfig.DEBUG) {
                            Log.wtf("Ads", "->!! Admob Reward Floor 4 ad failed to show, loading new reward request.");
                        }

                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        if (AppConfig.DEBUG) {
                            Log.wtf("Ads", "Reward Floor 4 ad opened.");
                        }

                    }

                });
                // The same reward routing applies: the caller's handler if given, otherwise the
                // activity's.
                this.rewardFloor4.show(this.activity, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(RewardItem rewardItem) {
                        if (handler != null) {
                            sendRewardMessage(handler, amount);
                        } else {
                            sendRewardMessage(AdManager2.this.activity.rewardHandler, amount);
                        }

                        if (AppConfig.DEBUG) {
                            Log.wtf("Ads", "Admob Reward Floor 4 ad earned.");
                        }

                    }

                });
                return;
            }
        } catch (Exception err3) {
            this.loadRewardFloor6();
        }

        try {
            if (this.rewardFloor3 != null) {
                this.rewardFloor3.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        if (AppConfig.DEBUG) {
                            Log.wtf("Ads", "Reward Floor 3 ad closed.");
                        }

                        AdManager2.this.rewardFloor3 = null;
                        // Dismissal of floor 3 restarts the rewarded walk at floor 6, not at floor
                        // 3.
                        AdManager2.this.loadRewardFloor6();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        AdManager2.this.rewardFloor3 = null;

                        if (handler != null) {
                            sendRewardMessage(handler, amount);
                        } else {
                            sendRewardMessage(AdManager2.this.activity.rewardHandler, amount);
                        }

                        AdManager2.this.loadRewardFloor6();
                        if (AppConfig.DEBUG) {
                            Log.wtf("Ads", "->!! Admob Reward Floor 3 ad failed to show, loading new reward request.");
                        }

                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        if (AppConfig.DEBUG) {
                            Log.wtf("Ads", "Reward Floor 3 ad opened.");
                        }

                    }

                });
                // Reached after floors 6, 5 and 4 were empty or their show calls threw.
                this.rewardFloor3.show(this.activity, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(RewardItem rewardItem) {
                        if (handler != null) {
                            sendRewardMessage(handler, amount);
                        } else {
                            sendRewardMessage(AdManager2.this.activity.rewardHandler, amount);
                        }

                        if (AppConfig.DEBUG) {
                            Log.wtf("Ads", "Admob Reward Floor 3 ad earned.");
                        }

                    }
                });
                return;
            }
        } catch (Exception err4) {
            this.loadRewardFloor6();
        }

        try {
            if (this.rewardFloor2 != null) {
                this.rewardFloor2.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        if (AppConfig.DEBUG) {
                            Log.wtf("Ads", "Reward Floor 2 ad closed.");
                        }

                        AdManager2.this.rewardFloor2 = null;
                        // As on every rung, dismissal reloads from the top of the ladder.
                        AdManager2.this.loadRewardFloor6();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        AdManager2.this.rewardFloor2 = null;

                        if (handler != null) {
                            sendRewardMessage(handler, amount);
                        } else {
                            sendRewardMessage(AdManager2.this.activity.rewardHandler, amount);
                        }

                        AdManager2.this.loadRewardFloor6();
                        if (AppConfig.DEBUG) {
                            Log.wtf("Ads", "->!! Admob Reward Floor 2 ad failed to show, loading new reward request.");
                        }

                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        if (AppConfig.DEBUG) {
                            Log.wtf("Ads", "Reward Floor 2 ad opened.");
                        }

                    }

                });
                // Floor 2 is shown only when every higher rewarded slot was empty or threw.
                this.rewardFloor2.show(this.activity, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(RewardItem rewardItem) {
                        if (handler != null) {
                            sendRewardMessage(handler, amount);
                        } else {
                            sendRewardMessage(AdManager2.this.activity.rewardHandler, amount);
                        }

                        if (AppConfig.DEBUG) {
                            Log.wtf("Ads", "Admob Reward Floor 2 ad earned.");
                        }

                    }
                });
                return;
            }
        } catch (Exception err5) {
            this.loadRewardFloor6();
        }

        try {
            if (this.rewardFloor1 != null) {
                this.rewardFloor1.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        if (AppConfig.DEBUG) {
                            Log.wtf("Ads", "Reward Floor 1 ad closed.");
                        }

                        AdManager2.this.rewardFloor1 = null;
                        // Floor 1 is the last numbered floor before the common unit.
                        AdManager2.this.loadRewardFloor6();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        AdManager2.this.rewardFloor1 = null;

                        if (handler != null) {
                            sendRewardMessage(handler, amount);
                        } else {
                            sendRewardMessage(AdManager2.this.activity.rewardHandler, amount);
                        }

                        AdManager2.this.loadRewardFloor6();
                        if (AppConfig.DEBUG) {
                            Log.wtf("Ads", "->!! Admob Reward Floor 1 ad failed to show, loading new reward request.");
                        }

                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        if (AppConfig.DEBUG) {
                            Log.wtf("Ads", "Reward Floor 1 ad opened.");
                        }

                    }

                });
                // The reward is sent only through this listener or the failed-show callback, never
                // from dismissal.
                this.rewardFloor1.show(this.activity, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(RewardItem rewardItem) {
                        if (handler != null) {
                            sendRewardMessage(handler, amount);
                        } else {
                            sendRewardMessage(AdManager2.this.activity.rewardHandler, amount);
                        }

                        if (AppConfig.DEBUG) {
                            Log.wtf("Ads", "Admob Reward Floor 1 ad earned.");
                        }

                    }
                });
                return;
            }
        } catch (Exception err6) {
            this.loadRewardFloor6();
        }

        try {
            if (this.rewardCommon != null) {
                this.rewardCommon.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        if (AppConfig.DEBUG) {
                            Log.wtf("Ads", "Reward Common ad closed.");
                        }

                        AdManager2.this.rewardCommon = null;
                        // After the common ad is used, the walk starts at floor 6, so common is
                        // requested only after floors 6 to 1 fail again.
                        AdManager2.this.loadRewardFloor6();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        AdManager2.this.rewardCommon = null;

                        if (handler != null) {
                            sendRewardMessage(handler, amount);
                        } else {
                            sendRewardMessage(AdManager2.this.activity.rewardHandler, amount);
                        }

                        AdManager2.this.loadRewardFloor6();
                        if (AppConfig.DEBUG) {
                            Log.wtf("Ads", "->!! Admob Reward Common ad failed to show, loading new reward request.");
                        }

                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        if (AppConfig.DEBUG) {
                            Log.wtf("Ads", "Reward Common ad opened.");
                        }

                    }

                });
                // The last rewarded ad this method will try.
                this.rewardCommon.show(this.activity, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(RewardItem rewardItem) {
                        if (handler != null) {
                            sendRewardMessage(handler, amount);
                        } else {
                            sendRewardMessage(AdManager2.this.activity.rewardHandler, amount);
                        }

                        if (AppConfig.DEBUG) {
                            Log.wtf("Ads", "Admob Reward Common ad earned.");
                        }

                    }
                });
                return;
            }
        } catch (Exception err7) {
            this.loadRewardFloor6();
        }

        // Reached when no slot held an ad or every show attempt threw. Nothing is shown, no reward
        // message is sent, and a new walk starts at floor 6.
        this.loadRewardFloor6();
    }

    // PartitionActions' entry (activity.rewardManager): the code goes out as the "tools_reward"
    // amount that MainActivity.rewardHandler turns into the Tools action. The third argument is
    // not read.
    public void requestReward(Handler handler, int code, Object unused) {
        // The code is passed through unchanged as the amount; for example, code 2 is sent as
        // "tools_reward" 2.
        showRewardAd(handler, code);
    }

    // Called after the swap result dialog, where the older version showed an interstitial.
    public void refreshState() {
        // Nothing is shown if every interstitial slot is null; in that case showInterstitial
        // requests only the common unit.
        showInterstitial();
    }

    // Returns the floor of the best loaded interstitial (-1 if none) and requests the missing ones on the way.
    public float getInterstitialPriority() {
        try {
            if (this.interstitialFloor6 != null) {
                // Scores fall with the floor: 40, 30, 20, 10, 7, 2, and 0 for common, with -1 when
                // all are empty. Example: floors 6 and 5 are empty and floor 4 is filled, so
                // requests go out for 6 and 5, then 20.0 is returned.
                return 40.0F;
            }

            // A walk started here may continue downward through failure callbacks, while the
            // blocks below also call the lower loaders directly. The null guards keep a filled
            // slot from receiving another request.
            this.loadInterstitialFloor6();
        } catch (Exception err1) {
            this.loadInterstitialFloor6();
        }

        try {
            if (this.interstitialFloor5 != null) {
                return 30.0F;
            }

            this.loadInterstitialFloor5();
        } catch (Exception err2) {
            this.loadInterstitialFloor5();
        }

        try {
            if (this.interstitialFloor4 != null) {
                return 20.0F;
            }

            this.loadInterstitialFloor4();
        } catch (Exception err3) {
            this.loadInterstitialFloor4();
        }

        try {
            if (this.interstitialFloor3 != null) {
                return 10.0F;
            }

            this.loadInterstitialFloor3();
        } catch (Exception err4) {
            this.loadInterstitialFloor3();
        }

        try {
            if (this.interstitialFloor2 != null) {
                return 7.0F;
            }

            this.loadInterstitialFloor2();
        } catch (Exception err5) {
            this.loadInterstitialFloor2();
        }

        try {
            if (this.interstitialFloor1 != null) {
                return 2.0F;
            }

            this.loadInterstitialFloor1();
        } catch (Exception err6) {
            this.loadInterstitialFloor1();
        }

        try {
            if (this.interstitialCommon != null) {
                return 0.0F;
            }

            this.loadInterstitialCommon();
        } catch (Exception err7) {
            this.loadInterstitialCommon();
        }

        // -1 means no interstitial is loaded; by this point a request has been made for each rung
        // whose slot was empty.
        return -1.0F;
    }

    /**
     * Uses the same scores as getInterstitialPriority but only reads the slots. The loads sit in
     * catch blocks, so a call with every slot empty returns -1 without requesting anything.
     */
    public float getRewardPriority() {
        try {
            if (this.rewardFloor6 != null) {
                // 40 marks floor 6, the highest score; lower floors return 30, 20, 10, 7, 2 and 0
                // in order.
                return 40.0F;
            }
        } catch (Exception err1) {
            this.loadRewardFloor6();
        }

        try {
            if (this.rewardFloor5 != null) {
                return 30.0F;
            }
        } catch (Exception err2) {
            this.loadRewardFloor6();
        }

        try {
            if (this.rewardFloor4 != null) {
                return 20.0F;
            }
        } catch (Exception err3) {
            this.loadRewardFloor6();
        }

        try {
            if (this.rewardFloor3 != null) {
                return 10.0F;
            }
        } catch (Exception err4) {
            this.loadRewardFloor6();
        }

        try {
            if (this.rewardFloor2 != null) {
                return 7.0F;
            }
        } catch (Exception err5) {
            this.loadRewardFloor6();
        }

        try {
            if (this.rewardFloor1 != null) {
                return 2.0F;
            }
        } catch (Exception err6) {
            this.loadRewardFloor6();
        }

        try {
            if (this.rewardCommon != null) {
                return 0.0F;
            }
        } catch (Exception err7) {
            this.loadRewardFloor6();
        }

        // -1 means no rewarded ad is loaded; showRewardAd would then show nothing and only start a
        // floor 6 walk.
        return -1.0F;
    }
}
