/* Adapter: commons-lang 2's org.apache.commons.lang.builder.EqualsBuilder under the letter name the code uses; hands
   on to commons-lang3's EqualsBuilder, which behaves the same for these calls. */
package org.apache.commons.b.a;

import org.apache.commons.lang3.builder.EqualsBuilder;

public final class a {
    private final EqualsBuilder real = new EqualsBuilder();

    public a() {}

    public a a(Object lhs, Object rhs) { real.append(lhs, rhs); return this; }

    public boolean a() { return real.isEquals(); }
}
