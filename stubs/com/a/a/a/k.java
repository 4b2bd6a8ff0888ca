/* Adapter: Guava's com.google.common.base.Objects under the letter name the code uses; hands on to Guava. */
package com.a.a.a;

import com.google.common.base.Objects;

public final class k {
    private k() {}

    public static boolean a(Object first, Object second) { return Objects.equal(first, second); }

    public static int a(Object... objects) { return Objects.hashCode(objects); }
}
