/*
 * On success the callback casts the result to pb0 and calls J(true) on what n11.b returns for the
 * held n11; on failure it calls J(false) on it.
 */
package com.google.android.gms.internal.ads;

final class l11 implements zg3 {
    l11(n11 n) {
        this.a = n;
    }

    @Override
    public final void c(Object result) {
        pb0 adResponse = (pb0) result;
        n11.b(a).J(true);
    }

    @Override
    public final void a(Throwable th) {
        n11.b(a).J(false);
    }

    final n11 a;
}
