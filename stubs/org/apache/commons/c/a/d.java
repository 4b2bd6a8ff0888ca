/* Adapter: commons-lang3's org.apache.commons.lang3.builder.HashCodeBuilder under the letter name the code uses; wraps
   a real builder. */
package org.apache.commons.c.a;

import org.apache.commons.lang3.builder.HashCodeBuilder;

public final class d {
    private final HashCodeBuilder real = new HashCodeBuilder();

    public d() {}

    public d b(Object object) { real.append(object); return this; }

    public d a(int value) { real.append(value); return this; }

    public int b() { return real.toHashCode(); }

    @Override
    public int hashCode() { return real.hashCode(); }

    public static int a(Object object, boolean testTransients) { return HashCodeBuilder.reflectionHashCode(object, testTransients); }

    public static int a(Object object, String... excludeFields) { return HashCodeBuilder.reflectionHashCode(object, excludeFields); }
}
