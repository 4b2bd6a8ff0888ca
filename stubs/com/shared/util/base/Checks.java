/* Adapter: a precondition helper the code names com.shared.util.base.Checks (no public library serves it); hands on to
   Guava's Preconditions. */
package com.shared.util.base;

import com.google.common.base.Preconditions;

public final class Checks {
    private Checks() {}

    public static void checkArgument(boolean expression, Object message) { Preconditions.checkArgument(expression, message); }
}
