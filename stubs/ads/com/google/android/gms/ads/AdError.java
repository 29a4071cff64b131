// Stand-in for Google Mobile Ads AdError (no SDK here).
package com.google.android.gms.ads;

public class AdError {
    public String getMessage() {
        return "stand-in: no ad service";
    }
}
