// Stand-in for Google Mobile Ads RewardItem (obfuscated a3.b_2; no SDK here): a stand-in never makes one.
package a3;

public class b_2 {
}
