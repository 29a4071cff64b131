// Stand-in for Google Mobile Ads LoadAdError (obfuscated g2.i_2; no SDK here).
package g2;

public class i_2 extends a_2 {
}
