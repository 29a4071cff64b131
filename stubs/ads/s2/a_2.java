// Stand-in for Google Mobile Ads InterstitialAd (obfuscated s2.a_2; no SDK here): a load hands back an ad,
// a show answers at once "failed to show".
package s2;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

import g2.h_2;

public class a_2 {
    private h_2 callback;

    public static void b(Context context, String unitId, AdRequest request, b_2 loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.b(new a_2()));
    }

    public void c(h_2 callback) {
        this.callback = callback;
    }

    public void e(Activity activity) {
        h_2 shown = callback;
        new Handler(Looper.getMainLooper()).post(() -> { if (shown != null) shown.c(new g2.a_2()); });
    }
}
