/* Adapter: Guava's com.google.common.base.Strings under the letter name the code uses; hands on to Guava. */
package com.a.a.a;

import com.google.common.base.Strings;

public final class u {
    private u() {}

    public static boolean b(String string) { return Strings.isNullOrEmpty(string); }
}
