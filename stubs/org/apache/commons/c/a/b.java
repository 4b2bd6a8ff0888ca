/* Adapter: commons-lang3's org.apache.commons.lang3.builder.EqualsBuilder under the letter name the code uses; wraps a
   real builder. */
package org.apache.commons.c.a;

import org.apache.commons.lang3.builder.EqualsBuilder;

public final class b {
    private final EqualsBuilder real = new EqualsBuilder();

    public b() {}

    public b c(Object lhs, Object rhs) { real.append(lhs, rhs); return this; }

    public b a(int lhs, int rhs) { real.append(lhs, rhs); return this; }

    public boolean b() { return real.isEquals(); }

    public static boolean a(Object lhs, Object rhs, boolean testTransients) {
        return EqualsBuilder.reflectionEquals(lhs, rhs, testTransients);
    }

    public static boolean a(Object lhs, Object rhs, String... excludeFields) {
        return EqualsBuilder.reflectionEquals(lhs, rhs, excludeFields);
    }
}
