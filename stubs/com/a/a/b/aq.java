/* Adapter: Guava's com.google.common.collect.Iterables under the letter name the code uses; hands on to Guava. */
package com.a.a.b;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

public final class aq {
    private aq() {}

    public static <T> Iterable<T> a(Iterable<T> unfiltered, Predicate<? super T> retainIfTrue) {
        return Iterables.filter(unfiltered, retainIfTrue);
    }
}
