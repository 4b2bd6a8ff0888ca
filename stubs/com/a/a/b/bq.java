/* Adapter: Guava's com.google.common.collect.Sets under the letter name the code uses; hands on to Guava. */
package com.a.a.b;

import com.google.common.collect.Sets;
import java.util.HashSet;
import java.util.TreeSet;

public final class bq {
    private bq() {}

    @SafeVarargs
    public static <E> HashSet<E> a(E... elements) { return Sets.newHashSet(elements); }

    @SuppressWarnings("rawtypes")
    public static <E extends Comparable> TreeSet<E> a(Iterable<? extends E> elements) { return Sets.newTreeSet(elements); }
}
