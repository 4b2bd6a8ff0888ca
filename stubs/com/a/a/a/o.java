/* Adapter: Guava's com.google.common.base.Preconditions under the letter name the code uses; hands on to Guava. */
package com.a.a.a;

import com.google.common.base.Preconditions;

public final class o {
    private o() {}

    public static void a(boolean expression) { Preconditions.checkArgument(expression); }

    public static void a(boolean expression, Object message) { Preconditions.checkArgument(expression, message); }

    public static <T> T a(T reference) { return Preconditions.checkNotNull(reference); }

    public static <T> T a(T reference, Object message) { return Preconditions.checkNotNull(reference, message); }

    public static void b(boolean expression) { Preconditions.checkState(expression); }

    public static void b(boolean expression, Object message) { Preconditions.checkState(expression, message); }
}
