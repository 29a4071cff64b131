// Stand-in for Google Mobile Ads OnUserEarnedRewardListener (obfuscated g2.m_2; no SDK here).
package g2;

public interface m_2 {
    void a(a3.b_2 rewardItem);
}
