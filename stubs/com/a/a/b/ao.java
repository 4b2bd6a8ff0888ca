/* Adapter: Guava's com.google.common.collect.ImmutableSet under the letter name the code uses; hands on to Guava. */
package com.a.a.b;

import com.google.common.collect.ImmutableSet;

public final class ao {
    private ao() {}

    public static <E> ImmutableSet<E> a(E e1, E e2, E e3) { return ImmutableSet.of(e1, e2, e3); }
}
