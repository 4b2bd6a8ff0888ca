/* Adapter: Guava's com.google.common.collect.Collections2 under the letter name the code uses; hands on to Guava. */
package com.a.a.b;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import java.util.Collection;

public final class p {
    private p() {}

    public static <F, T> Collection<T> a(Collection<F> fromCollection, Function<? super F, T> function) {
        return Collections2.transform(fromCollection, function);
    }
}
