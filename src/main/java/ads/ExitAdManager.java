package ads;

import com.ralvatro.WelmeVik.activities.MainActivity;

/**
 * Shows the loaded interstitial on Back and returns at once, so the Exit dialog follows.
 */
public class ExitAdManager {
    MainActivity activity;

    public ExitAdManager(MainActivity activity) {
        this.activity = activity;
    }

    public void showExitAd() {
        try {
            if (activity.adManager.ready)
                activity.adManager.show();
        } catch (Exception e) {
        }
    }
}
