/* Adapter: Guava's com.google.common.util.concurrent.SettableFuture under the letter name the code uses; forwards to a
   real SettableFuture. */
package com.a.a.g.concurrent;

import com.google.common.util.concurrent.ForwardingListenableFuture;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

public final class k<V> extends ForwardingListenableFuture<V> {
    private final SettableFuture<V> real = SettableFuture.create();

    private k() {}

    public static <V> k<V> f() { return new k<V>(); }

    public boolean a(V value) { return real.set(value); }

    public boolean a(Throwable throwable) { return real.setException(throwable); }

    @Override
    protected ListenableFuture<V> delegate() { return real; }
}
