package ads;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.ralvatro.WelmeVik.activities.MainActivity;
import com.unity3d.ads.UnityAds;

import welmevik.util.AppConfig;
import welmevik.util.ExceptionLogger;

/**
 * Starts both ad SDKs before MainActivity builds the managers that load from them (UnityAdsManager
 * loads right away in its constructor).
 */
public class AdInitializer {
    MainActivity activity;
    private String unityGameId = "YOUR_UNITY_GAME_ID";

    public AdInitializer(MainActivity activity) {
        this.activity = activity;
    }

    public void initAds() {
        try {
            MobileAds.initialize(activity, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });
            UnityAds.initialize(activity, unityGameId, AppConfig.DEBUG);
        } catch (Exception e) {
            ExceptionLogger.logException("AdInitializer.initAds", e);
        }
    }
}
