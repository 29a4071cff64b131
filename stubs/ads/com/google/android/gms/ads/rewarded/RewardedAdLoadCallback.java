// Stand-in for Google Mobile Ads RewardedAdLoadCallback (no SDK here): a(error) = failed to load, b(ad) = loaded.
package com.google.android.gms.ads.rewarded;

import g2.i_2;

public abstract class RewardedAdLoadCallback {
    public void a(i_2 loadAdError) {
    }

    public void b(Object ad) {
    }
}
