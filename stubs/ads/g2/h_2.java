// Stand-in for Google Mobile Ads FullScreenContentCallback (obfuscated g2.h_2; no SDK here):
// b() = dismissed, c(error) = failed to show, e() = shown.
package g2;

public abstract class h_2 {
    public void b() {
    }

    public void c(a_2 adError) {
    }

    public void e() {
    }
}
