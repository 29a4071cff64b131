// Stand-in for Google Mobile Ads RewardItem (no SDK here): a stand-in never makes one.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
