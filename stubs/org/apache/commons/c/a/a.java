/* Adapter: commons-lang3's org.apache.commons.lang3.builder.CompareToBuilder under the letter name the code uses;
   wraps a real builder. */
package org.apache.commons.c.a;

import org.apache.commons.lang3.builder.CompareToBuilder;

public final class a {
    private final CompareToBuilder real = new CompareToBuilder();

    public a() {}

    public a a(Object lhs, Object rhs) { real.append(lhs, rhs); return this; }

    public a a(int lhs, int rhs) { real.append(lhs, rhs); return this; }

    public int a() { return real.toComparison(); }
}
