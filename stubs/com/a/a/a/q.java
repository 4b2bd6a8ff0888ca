/* Adapter: Guava's com.google.common.base.Predicates under the letter name the code uses; hands on to Guava. */
package com.a.a.a;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

public final class q {
    private q() {}

    public static <T> Predicate<T> b() { return Predicates.notNull(); }
}
