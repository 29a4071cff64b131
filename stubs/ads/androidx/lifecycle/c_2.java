// Stand-in for androidx.lifecycle DefaultLifecycleObserver (obfuscated c_2; not served here). Nothing here calls it.
package androidx.lifecycle;

public interface c_2 {
    void a(k_2 owner);

    void c(k_2 owner);

    void d(k_2 owner);

    void e(k_2 owner);

    void f(k_2 owner);

    void g(k_2 owner);
}
