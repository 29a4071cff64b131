/*
 * Manages Unity Ads interstitial and rewarded placements arranged as floors, loading one placement
 * at a time and showing the highest floor that has finished loading. Each chain begins at floor 6,
 * and a load failure makes the load listener request the next lower floor, down to Common, where
 * the chain stops. The load listeners set per-placement ready flags, which the two show methods
 * and the two get...Reward methods read in the same top-down order. When a show ends, the show
 * listener clears that placement's flag and restarts its chain at floor 6. A completed rewarded
 * view also sends the stored amount to a Handler as a message.
 */
package ads;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import welmevik.util.AppConfig;
import welmevik.util.ExceptionLogger;
import com.ralvatro.WelmeVik.activities.MainActivity;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

/**
 * The three listener classes are inner, not static, so they read and write this instance's flags,
 * listeners and placement names directly.
 */
public class UnityAdsManager {
    /**
     * Passed as the context to every UnityAds.show call, and read for its rewardHandler when
     * showRewardedAd was given no handler.
     */
    MainActivity activity;
    /**
     * Overwritten by every showRewardedAd call, null included, and read later by the completion
     * callback, so a second call made before the first ad completes changes where that first
     * reward goes.
     */
    private Handler rewardHandler;
    /**
     * Read together with rewardHandler at completion; the amount sent is this value whichever
     * floor was actually shown.
     */
    private int rewardAmount;

    public UnityAdsManager(MainActivity activity) {
        // Both load chains start here, so ready flags can turn true shortly after construction as
        // load callbacks arrive.
        this.activity = activity;
        loadInterstitialAds();
        loadRewardAds();
    }

    /**
     * Puts the amount in a Bundle under the key tools_reward, on a message taken from the
     * handler's pool, and posts it so the receiver handles it on that handler's thread. A null
     * handler throws on obtainMessage inside the try, and the exception is logged here instead of
     * reaching the callback.
     */
    private void sendRewardMessage(Handler toolsHandler, int avdReward) {
        try {
            Message msg = toolsHandler.obtainMessage();
            Bundle data = new Bundle();
            data.putInt("tools_reward", avdReward);
            msg.setData(data);
            toolsHandler.sendMessage(msg);
        } catch (Exception e) {
            ExceptionLogger.logException("ThreadPartitionSdcard.sendMessage", e);
        }
    }

    String hashKeyA = "8724E6F6030DEF87C5DDD000F03CB155";
    String hashKeyB = "9CB8B2D61C5A7F5D1CA4DB1E6C315267";
    String hashKeyC = "8F748B984E4A35059946AA4D2390198F";
    String hashKeyD = "437E990263AD57C476C832FB8501F34C";
    String hashKeyE = "A6ECEEE39DFEE5BB35B2082DE881D519";
    String hashKeyF = "9B58F2B4A0DD1A262F1BF06F7D4BE6B6";
    String hashKeyG = "010DA859846D72D5F715EEC7041A0457";


    /**
     * Listeners match placement IDs with startsWith; no name in this class is a prefix of another,
     * so an ID selects at most one block in each callback.
     */
    private String interstitialCommonPlacement = "Interstitial_Common_Placement";
    private String interstitialFloor6Placement = "Interstitial_Floor_6_Placement";
    private String interstitialFloor5Placement = "Interstitial_Floor_5_Placement";

    /**
     * The reward chain has seven steps: floors 6 down to 1, then Common.
     */
    private String rewardedCommonPlacement = "Rewarded_Common";
    private String rewardedFloor6Placement = "Rewarded_Floor_6_Placement";
    private String rewardedFloor5Placement = "Rewarded_Floor_5_Placement";
    private String rewardedFloor4Placement = "Rewarded_Floor_4_Placement";
    private String rewardedFloor3Placement = "Rewarded_Floor_3_placement";
    private String rewardedFloor2Placement = "Rewarded_Floor_2_Placement";
    private String rewardedFloor1Placement = "Rewarded_Floor_1_Placement";

    /**
     * Ready flags are written only by the listener callbacks and read by the show and get...Reward
     * methods; they start false, so nothing can be shown before a load succeeds.
     */
    private Boolean interstitialFloor5Ready = false;
    private Boolean interstitialFloor6Ready = false;
    private Boolean interstitialCommonReady = false;

    private Boolean rewardFloor1Ready = false;
    private Boolean rewardFloor2Ready = false;
    private Boolean rewardFloor3Ready = false;
    private Boolean rewardFloor4Ready = false;
    private Boolean rewardFloor5Ready = false;
    private Boolean rewardFloor6Ready = false;
    private Boolean rewardedCommonReady = false;


    /**
     * Kept in fields so that completion and failure callbacks can hand the same listener back to
     * UnityAds.load when they restart a chain.
     */
    private InterstitialLoadListener loadListener;
    private RewardLoadListener rewardLoadListener;
    /**
     * Replaced by each loadInterstitialAds and loadRewardAds call; ShowListener keeps no state of
     * its own, so every instance behaves the same.
     */
    ShowListener showListener;

    // Loading starts at the highest floor; each failure falls back to the next lower floor.
    public void loadInterstitialAds() {
        try {
            // An exception thrown while starting the load is logged here; the chain then does not
            // start and the flags keep their values.
            loadListener = new InterstitialLoadListener();
            // Creating a new ShowListener here replaces the earlier one; every later show uses
            // whichever was created last.
            showListener = new ShowListener();
            UnityAds.load(interstitialFloor6Placement, loadListener);
        } catch (Exception e) {
            Log.wtf("Ads", "Unity Interstitial error:" + e.getLocalizedMessage());
        }
    }

    /**
     * Starts the rewarded chain at floor 6; RewardLoadListener carries it down one floor per
     * failure.
     */
    public void loadRewardAds() {
        try {
            rewardLoadListener = new RewardLoadListener();
            showListener = new ShowListener();
            UnityAds.load(rewardedFloor6Placement, rewardLoadListener);
        } catch (Exception e) {
            Log.wtf("Ads", "Unity initUnityRewards error:" + e.getLocalizedMessage());
        }
    }

    /**
     * Tries floor 6, then 5, then Common, and returns after showing the first one whose flag is
     * set. Each attempt has its own try, so an exception thrown by show on one floor moves on to
     * the next. If no flag is set the method returns having shown nothing and starts no load.
     */
    public void showInterstitialAd() {
        try {
            if (interstitialFloor6Ready) {
                if (AppConfig.DEBUG)
                    Log.wtf("Ads", "Unity Interstitial show Floor 6");
                UnityAds.show(this.activity, interstitialFloor6Placement, showListener);
                return;
            } else if (AppConfig.DEBUG)
                Log.wtf("Ads", "Unity Interstitial not available Floor 6");

        } catch (Exception e) {
        }
        try {
            if (interstitialFloor5Ready) {
                if (AppConfig.DEBUG)
                    Log.wtf("Ads", "Unity Interstitial show Floor 5");
                UnityAds.show(this.activity, interstitialFloor5Placement, showListener);
                return;
            } else if (AppConfig.DEBUG)
                Log.wtf("Ads", "Unity Interstitial not available Floor 5");

        } catch (Exception e) {
        }
        try {
            if (interstitialCommonReady) {
                if (AppConfig.DEBUG)
                    Log.wtf("Ads", "Unity Interstitial show common");
                UnityAds.show(this.activity, interstitialCommonPlacement, showListener);
                return;
            } else if (AppConfig.DEBUG)
                Log.wtf("Ads", "Unity Interstitial not available Common");

        } catch (Exception e) {
        }

    }

    /**
     * The handler and amount are stored before any show attempt, so the completion callback can
     * deliver them later. Passing a null handler makes completion use the activity's
     * rewardHandler instead. The floors are tried from 6 down to Common. The first ready one is shown, and the
     * method returns.
     */
    public void showRewardedAd(Handler handler, int amount) {
        // Both values are overwritten even when no floor turns out to be ready and nothing is
        // shown.
        rewardHandler = handler;
        rewardAmount = amount;
        try {
            // Each floor has its own try, as in showInterstitialAd, so an exception thrown by show
            // on one floor falls through to the next; if none is ready, nothing is shown and no
            // load is started.
            if (rewardFloor6Ready) {
                if (AppConfig.DEBUG)
                    Log.wtf("Ads", "Unity Reward show Floor 6");
                UnityAds.show(this.activity, rewardedFloor6Placement, showListener);
                return;
            } else if (AppConfig.DEBUG)
                Log.wtf("Ads", "Unity Reward not available Floor 6");

        } catch (Exception e) {
        }
        try {
            if (rewardFloor5Ready) {
                if (AppConfig.DEBUG)
                    Log.wtf("Ads", "Unity Reward show Floor 5");
                UnityAds.show(this.activity, rewardedFloor5Placement, showListener);
                return;
            } else if (AppConfig.DEBUG)
                Log.wtf("Ads", "Unity Reward not available Floor 5");

        } catch (Exception e) {
        }


        try {
            if (rewardFloor4Ready) {
                if (AppConfig.DEBUG)
                    Log.wtf("Ads", "Unity Reward show Floor 4");
                UnityAds.show(this.activity, rewardedFloor4Placement, showListener);
                return;
            } else if (AppConfig.DEBUG)
                Log.wtf("Ads", "Unity Reward not available Floor 4");

        } catch (Exception e) {
        }


        try {
            if (rewardFloor3Ready) {
                if (AppConfig.DEBUG)
                    Log.wtf("Ads", "Unity Reward show Floor 3");
                UnityAds.show(this.activity, rewardedFloor3Placement, showListener);
                return;
            } else if (AppConfig.DEBUG)
                Log.wtf("Ads", "Unity Reward not available Floor 3");

        } catch (Exception e) {
        }


        try {
            if (rewardFloor2Ready) {
                if (AppConfig.DEBUG)
                    Log.wtf("Ads", "Unity Reward show Floor 2");
                UnityAds.show(this.activity, rewardedFloor2Placement, showListener);
                return;
            } else if (AppConfig.DEBUG)
                Log.wtf("Ads", "Unity Reward not available Floor 2");

        } catch (Exception e) {
        }


        try {
            if (rewardFloor1Ready) {
                if (AppConfig.DEBUG)
                    Log.wtf("Ads", "Unity Reward show Floor 1");
                UnityAds.show(this.activity, rewardedFloor1Placement, showListener);
                return;
            } else if (AppConfig.DEBUG)
                Log.wtf("Ads", "Unity Reward not available Floor 1");

        } catch (Exception e) {
        }


        try {
            if (rewardedCommonReady) {
                if (AppConfig.DEBUG)
                    Log.wtf("Ads", "Unity Reward show common");
                UnityAds.show(this.activity, rewardedCommonPlacement, showListener);
                return;
            } else if (AppConfig.DEBUG)
                Log.wtf("Ads", "Unity Reward not available Common");

        } catch (Exception e) {
        }

    }

    /**
     * Checks the floors in the same order as showInterstitialAd and returns 7 for floor 6, 2 for
     * floor 5, 0 for Common and -1 when none is ready. Example: floor 6 false and floor 5 true
     * returns 2. The result holds only until a callback changes a flag.
     */
    public float getInterstitialReward() {
        try {
            if (interstitialFloor6Ready)
                return 7;
        } catch (Exception e) {
        }
        try {
            if (interstitialFloor5Ready)
                return 2;
        } catch (Exception e) {
        }
        try {
            if (interstitialCommonReady)
                return 0;
        } catch (Exception e) {
        }
        return -1;
    }
    /**
     * Same order as showRewardedAd: 40, 30, 20, 10, 7 and 2 for floors 6 down to 1, 0 for Common,
     * and -1 when none is ready. Example: only floor 3 and Common ready returns 10, and floor 3 is
     * also the one showRewardedAd would show.
     */
    public float getRewardedReward() {
        try {
            if (rewardFloor6Ready)
                return 40;
        } catch (Exception e) {
        }
        try {
            if (rewardFloor5Ready)
                return 30;
        } catch (Exception e) {
        }
        try {
            if (rewardFloor4Ready)
                return 20;
        } catch (Exception e) {
        }
        try {
            if (rewardFloor3Ready)
                return 10;
        } catch (Exception e) {
        }
        try {
            if (rewardFloor2Ready)
                return 7;
        } catch (Exception e) {
        }
        try {
            if (rewardFloor1Ready)
                return 2;
        } catch (Exception e) {
        }
        try {
            if (rewardedCommonReady)
                return 0;
        } catch (Exception e) {
        }
        return -1;
    }


    /**
     * Handles load results for all three interstitial placements. A success sets a flag and
     * requests nothing further, which ends the chain; a failure requests the next floor.
     */
    private class InterstitialLoadListener implements IUnityAdsLoadListener {

        @Override
        public void onUnityAdsAdLoaded(String placementId) {
            // The blocks are separate ifs, not else-ifs, and match by prefix, so an ID that begins
            // with a placement name also counts as that placement.
            if (placementId.startsWith(interstitialFloor6Placement)) {
                interstitialFloor6Ready = true;
                if (AppConfig.DEBUG)
                    Log.wtf("Ads", "Unity Adv Interstitial floor 6 loaded PlacementId:" + placementId + "-->" + interstitialFloor6Placement);
            }
            if (placementId.startsWith(interstitialFloor5Placement)) {
                interstitialFloor5Ready = true;
                if (AppConfig.DEBUG)
                    Log.wtf("Ads", "Unity Adv Interstitial floor 5 loaded PlacementId:" + placementId + "-->" + interstitialFloor5Placement);
            }
            if (placementId.startsWith(interstitialCommonPlacement)) {
                interstitialCommonReady = true;
                if (AppConfig.DEBUG)
                    Log.wtf("Ads", "Unity Adv Interstitial Common loaded PlacementId:" + placementId + "-->" + interstitialCommonPlacement);
            }
        }

        @Override
        public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
            // The failure clears the flag and requests the next floor with the same listener, so
            // the chain advances through this method: floor 6 fails, floor 5 is requested; floor 5
            // fails, Common is requested.
            if (placementId.startsWith(interstitialFloor6Placement)) {
                interstitialFloor6Ready = false;
                UnityAds.load(interstitialFloor5Placement, loadListener);
                if (AppConfig.DEBUG)
                    Log.wtf("Ads", "Unity Interstitial floor 6: " + message + " error to load");
            }
            if (placementId.startsWith(interstitialFloor5Placement)) {
                interstitialFloor5Ready = false;
                UnityAds.load(interstitialCommonPlacement, loadListener);
                if (AppConfig.DEBUG)
                    Log.wtf("Ads", "Unity Interstitial floor 5: " + message + " error to load");
            }
            // Common is the last step and requests nothing, so no interstitial loads again until
            // loadInterstitialAds is called once more.
            if (placementId.startsWith(interstitialCommonPlacement)) {
                interstitialCommonReady = false;
                if (AppConfig.DEBUG)
                    Log.wtf("Ads", "Unity Interstitial floor Common: " + message + " error to load");
            }
        }
    }

    /**
     * The rewarded counterpart of InterstitialLoadListener; its chain runs through six floors
     * before Common.
     */
    private class RewardLoadListener implements IUnityAdsLoadListener {

        @Override
        public void onUnityAdsAdLoaded(String placementId) {

            // Each success only raises its own flag and loads nothing more, so the floor that
            // loaded first in the chain is the one kept ready.
            if (placementId.startsWith(rewardedFloor6Placement)) {
                rewardFloor6Ready = true;
                if (AppConfig.DEBUG)
                    Log.wtf("Ads", "Unity Adv Reward floor 6 loaded placementId:" + placementId + " ->PLACEMENT REWARD:" + rewardedFloor6Placement);
            }
            if (placementId.startsWith(rewardedFloor5Placement)) {
                rewardFloor5Ready = true;
                if (AppConfig.DEBUG)
                    Log.wtf("Ads", "Unity Adv Reward floor 5 loaded placementId:" + placementId + " ->PLACEMENT REWARD:" + rewardedFloor5Placement);
            }
            if (placementId.startsWith(rewardedFloor4Placement)) {
                rewardFloor4Ready = true;
                if (AppConfig.DEBUG)
                    Log.wtf("Ads", "Unity Adv Reward floor 4 loaded placementId:" + placementId + " ->PLACEMENT REWARD:" + rewardedFloor4Placement);
            }
            if (placementId.startsWith(rewardedFloor3Placement)) {
                rewardFloor3Ready = true;
                if (AppConfig.DEBUG)
                    Log.wtf("Ads", "Unity Adv Reward floor 3 loaded placementId:" + placementId + " ->PLACEMENT REWARD:" + rewardedFloor3Placement);
            }
            if (placementId.startsWith(rewardedFloor2Placement)) {
                rewardFloor2Ready = true;
                if (AppConfig.DEBUG)
                    Log.wtf("Ads", "Unity Adv Reward floor 2 loaded placementId:" + placementId + " ->PLACEMENT REWARD:" + rewardedFloor2Placement);
            }
            if (placementId.startsWith(rewardedFloor1Placement)) {
                rewardFloor1Ready = true;
                if (AppConfig.DEBUG)
                    Log.wtf("Ads", "Unity Adv Reward floor 1 loaded placementId:" + placementId + " ->PLACEMENT REWARD:" + rewardedFloor1Placement);
            }
            if (placementId.startsWith(rewardedCommonPlacement)) {
                rewardedCommonReady = true;
                if (AppConfig.DEBUG)
                    Log.wtf("Ads", "Unity Adv Reward floor common loaded placementId:" + placementId + " ->PLACEMENT REWARD:" + rewardedCommonPlacement);
            }

        }

        @Override
        public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
            // Passes this, so the chain keeps using the instance that received the failure even if
            // loadRewardAds has since stored a newer one. Example: floors 6 and 5 fail, floor 4
            // loads, and getRewardedReward then returns 20.
            if (placementId.startsWith(rewardedFloor6Placement)) {
                rewardFloor6Ready = false;
                UnityAds.load(rewardedFloor5Placement, this);
                if (AppConfig.DEBUG)
                    Log.wtf("Ads", "Unity Reward floor 6: " + message + " error to load");
            }
            if (placementId.startsWith(rewardedFloor5Placement)) {
                rewardFloor5Ready = false;
                UnityAds.load(rewardedFloor4Placement, this);
                if (AppConfig.DEBUG)
                    Log.wtf("Ads", "Unity Reward floor 5: " + message + " error to load");
            }
            if (placementId.startsWith(rewardedFloor4Placement)) {
                rewardFloor4Ready = false;
                UnityAds.load(rewardedFloor3Placement, this);
                if (AppConfig.DEBUG)
                    Log.wtf("Ads", "Unity Reward floor 4: " + message + " error to load");
            }
            if (placementId.startsWith(rewardedFloor3Placement)) {
                rewardFloor3Ready = false;
                UnityAds.load(rewardedFloor2Placement, this);
                if (AppConfig.DEBUG)
                    Log.wtf("Ads", "Unity Reward floor 3: " + message + " error to load");
            }
            if (placementId.startsWith(rewardedFloor2Placement)) {
                rewardFloor2Ready = false;
                UnityAds.load(rewardedFloor1Placement, this);
                if (AppConfig.DEBUG)
                    Log.wtf("Ads", "Unity Reward floor 2: " + message + " error to load");
            }
            if (placementId.startsWith(rewardedFloor1Placement)) {
                rewardFloor1Ready = false;
                UnityAds.load(rewardedCommonPlacement, this);
                if (AppConfig.DEBUG)
                    Log.wtf("Ads", "Unity Reward floor 1: " + message + " error to load");
            }
            // The end of the reward chain; nothing further is requested after a Common failure.
            if (placementId.startsWith(rewardedCommonPlacement)) {
                rewardedCommonReady = false;
                if (AppConfig.DEBUG)
                    Log.wtf("Ads", "Unity Reward floor Common: " + message + " error to load");
            }
        }
    }

    /**
     * Shared by every show call; start and click do nothing, and all state changes happen on
     * completion or failure.
     */
    private class ShowListener implements IUnityAdsShowListener {

        @Override
        public void onUnityAdsShowStart(String placementId) {

        }

        @Override
        public void onUnityAdsShowClick(String placementId) {

        }

        @Override
        public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
            // Whichever interstitial floor was shown, its flag is cleared and the chain restarts
            // at floor 6, so a floor 5 view is followed by a new floor 6 attempt that may fall
            // back again.
            if (placementId.startsWith(interstitialFloor6Placement)) {
                interstitialFloor6Ready = false;
                UnityAds.load(interstitialFloor6Placement, loadListener);
            }
            if (placementId.startsWith(interstitialFloor5Placement)) {
                interstitialFloor5Ready = false;
                UnityAds.load(interstitialFloor6Placement, loadListener);
            }
            if (placementId.startsWith(interstitialCommonPlacement)) {
                interstitialCommonReady = false;
                UnityAds.load(interstitialFloor6Placement, loadListener);
            }


            // The reload is requested before the reward check and runs for every completion state;
            // the reward itself is sent only when the state is COMPLETED, so any other state
            // grants nothing.
            if (placementId.startsWith(rewardedFloor6Placement)) {
                rewardFloor6Ready = false;
                UnityAds.load(rewardedFloor6Placement, rewardLoadListener);
                if (state.equals(UnityAds.UnityAdsShowCompletionState.COMPLETED)) {
                    // A non-null rewardHandler gets the amount stored by the last showRewardedAd
                    // call as a message. Without a handler, the reward goes to the activity's
                    // rewardHandler.
                    if (rewardHandler != null)
                        sendRewardMessage(rewardHandler, rewardAmount);
                    else {
                        sendRewardMessage(activity.rewardHandler, rewardAmount);
                    }
                }
            }
            // Floors 5 down to Common repeat the floor 6 block exactly, each restarting at floor 6
            // and sending the same stored rewardAmount.
            if (placementId.startsWith(rewardedFloor5Placement)) {
                rewardFloor5Ready = false;
                UnityAds.load(rewardedFloor6Placement, rewardLoadListener);
                if (state.equals(UnityAds.UnityAdsShowCompletionState.COMPLETED)) {
                    if (rewardHandler != null)
                        sendRewardMessage(rewardHandler, rewardAmount);
                    else {
                        sendRewardMessage(activity.rewardHandler, rewardAmount);
                    }
                }
            }
            if (placementId.startsWith(rewardedFloor4Placement)) {
                rewardFloor4Ready = false;
                UnityAds.load(rewardedFloor6Placement, rewardLoadListener);
                if (state.equals(UnityAds.UnityAdsShowCompletionState.COMPLETED)) {
                    if (rewardHandler != null)
                        sendRewardMessage(rewardHandler, rewardAmount);
                    else {
                        sendRewardMessage(activity.rewardHandler, rewardAmount);
                    }
                }
            }
            if (placementId.startsWith(rewardedFloor3Placement)) {
                rewardFloor3Ready = false;
                UnityAds.load(rewardedFloor6Placement, rewardLoadListener);
                if (state.equals(UnityAds.UnityAdsShowCompletionState.COMPLETED)) {
                    if (rewardHandler != null)
                        sendRewardMessage(rewardHandler, rewardAmount);
                    else {
                        sendRewardMessage(activity.rewardHandler, rewardAmount);
                    }
                }
            }
            if (placementId.startsWith(rewardedFloor2Placement)) {
                rewardFloor2Ready = false;
                UnityAds.load(rewardedFloor6Placement, rewardLoadListener);
                if (state.equals(UnityAds.UnityAdsShowCompletionState.COMPLETED)) {
                    if (rewardHandler != null)
                        sendRewardMessage(rewardHandler, rewardAmount);
                    else {
                        sendRewardMessage(activity.rewardHandler, rewardAmount);
                    }
                }
            }
            if (placementId.startsWith(rewardedFloor1Placement)) {
                rewardFloor1Ready = false;
                UnityAds.load(rewardedFloor6Placement, rewardLoadListener);
                if (state.equals(UnityAds.UnityAdsShowCompletionState.COMPLETED)) {
                    if (rewardHandler != null)
                        sendRewardMessage(rewardHandler, rewardAmount);
                    else {
                        sendRewardMessage(activity.rewardHandler, rewardAmount);
                    }
                }
            }
            if (placementId.startsWith(rewardedCommonPlacement)) {
                rewardedCommonReady = false;
                UnityAds.load(rewardedFloor6Placement, rewardLoadListener);
                if (state.equals(UnityAds.UnityAdsShowCompletionState.COMPLETED)) {
                    if (rewardHandler != null)
                        sendRewardMessage(rewardHandler, rewardAmount);
                    else {
                        sendRewardMessage(activity.rewardHandler, rewardAmount);
                    }
                }
            }
        }

        /**
         * A failed show clears the ready flag of that placement and restarts its chain at floor 6.
         * No reward is granted.
         */
        @Override
        public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
            if (placementId.startsWith(interstitialFloor6Placement)) interstitialFloor6Ready = false;
            if (placementId.startsWith(interstitialFloor5Placement)) interstitialFloor5Ready = false;
            if (placementId.startsWith(interstitialCommonPlacement)) interstitialCommonReady = false;
            if (placementId.startsWith(rewardedFloor6Placement)) rewardFloor6Ready = false;
            if (placementId.startsWith(rewardedFloor5Placement)) rewardFloor5Ready = false;
            if (placementId.startsWith(rewardedFloor4Placement)) rewardFloor4Ready = false;
            if (placementId.startsWith(rewardedFloor3Placement)) rewardFloor3Ready = false;
            if (placementId.startsWith(rewardedFloor2Placement)) rewardFloor2Ready = false;
            if (placementId.startsWith(rewardedFloor1Placement)) rewardFloor1Ready = false;
            if (placementId.startsWith(rewardedCommonPlacement)) rewardedCommonReady = false;
            // Any ID that matches none of the interstitial names, including one that matches no
            // name at all, restarts the reward chain.
            if (placementId.startsWith(interstitialFloor6Placement) || placementId.startsWith(interstitialFloor5Placement)
                    || placementId.startsWith(interstitialCommonPlacement))
                UnityAds.load(interstitialFloor6Placement, loadListener);
            else
                UnityAds.load(rewardedFloor6Placement, rewardLoadListener);
        }
    }
}
