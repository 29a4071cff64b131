// Stand-in for Google Mobile Ads InterstitialAdLoadCallback (obfuscated s2.b_2; no SDK here):
// a(error) = failed to load, b(ad) = loaded.
package s2;

import g2.i_2;

public abstract class b_2 {
    public void a(i_2 loadAdError) {
    }

    public void b(Object ad) {
    }
}
