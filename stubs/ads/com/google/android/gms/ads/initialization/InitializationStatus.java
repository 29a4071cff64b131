// Stand-in for Google Mobile Ads InitializationStatus (no SDK here): carries nothing.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
