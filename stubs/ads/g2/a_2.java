// Stand-in for Google Mobile Ads AdError (obfuscated g2.a_2; no SDK here): c() = the message.
package g2;

public class a_2 {
    public String c() {
        return "stand-in: no ad service";
    }
}
