// Stand-in for androidx.lifecycle LifecycleOwner (obfuscated k_2; not served here).
package androidx.lifecycle;

public interface k_2 {
}
