// Stand-in for the default-method companion of androidx.lifecycle DefaultLifecycleObserver (obfuscated b_2): no-ops.
package androidx.lifecycle;

public final class b_2 {
    public static void a(c_2 observer, k_2 owner) {
    }

    public static void b(c_2 observer, k_2 owner) {
    }

    public static void c(c_2 observer, k_2 owner) {
    }

    public static void d(c_2 observer, k_2 owner) {
    }

    public static void e(c_2 observer, k_2 owner) {
    }

    public static void f(c_2 observer, k_2 owner) {
    }
}
