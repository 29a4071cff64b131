// Stand-in for Google Mobile Ads RewardedAd (obfuscated a3.c_2; no SDK here): a load hands back an ad,
// a show answers at once "failed to show" and never earns a reward.
package a3;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import g2.a_2;
import g2.h_2;
import g2.m_2;

public class c_2 {
    private h_2 callback;

    public static void b(Context context, String unitId, AdRequest request, RewardedAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.b(new c_2()));
    }

    public void c(h_2 callback) {
        this.callback = callback;
    }

    public void d(Activity activity, m_2 listener) {
        h_2 shown = callback;
        new Handler(Looper.getMainLooper()).post(() -> { if (shown != null) shown.c(new a_2()); });
    }
}
