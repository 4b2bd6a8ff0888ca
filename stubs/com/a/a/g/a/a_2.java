/* Adapter: Guava's com.google.common.util.concurrent.AbstractFuture (a_2.i = its TrustedFuture) under the letter name
   the first-commit files of this package use; extends the real class. */
package com.a.a.g.a;

import com.google.common.util.concurrent.AbstractFuture;

public abstract class a_2<V> extends AbstractFuture<V> {
    protected boolean a(V value) { return set(value); }

    protected boolean a(Throwable throwable) { return setException(throwable); }

    abstract static class i<V> extends a_2<V> {
    }
}
