/* Adapter: commons-lang 2's org.apache.commons.lang.builder.HashCodeBuilder under the letter name the code uses; hands
   on to commons-lang3's HashCodeBuilder, which behaves the same for these calls. */
package org.apache.commons.b.a;

import org.apache.commons.lang3.builder.HashCodeBuilder;

public final class b {
    private final HashCodeBuilder real = new HashCodeBuilder();

    public b() {}

    public b a(Object object) { real.append(object); return this; }

    public int a() { return real.toHashCode(); }
}
