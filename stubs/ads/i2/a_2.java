// Stand-in for Google Mobile Ads AppOpenAd (obfuscated i2.a_2; no SDK here): a load hands back an ad,
// a show answers at once "failed to show". a_3 = AppOpenAdLoadCallback.
package i2;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

import g2.h_2;
import g2.i_2;

public class a_2 {
    private h_2 callback;

    public static void c(Context context, String unitId, AdRequest request, a_3 loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.b(new a_2()));
    }

    public void d(h_2 callback) {
        this.callback = callback;
    }

    public void e(Activity activity) {
        h_2 shown = callback;
        new Handler(Looper.getMainLooper()).post(() -> { if (shown != null) shown.c(new g2.a_2()); });
    }

    public abstract static class a_3 {
        public void a(i_2 loadAdError) {
        }

        public void b(a_2 ad) {
        }
    }
}
