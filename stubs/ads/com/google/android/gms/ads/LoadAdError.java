// Stand-in for Google Mobile Ads LoadAdError (no SDK here).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
