/* Adapter: Guava's com.google.common.base.Joiner under the letter name the code uses; hands on to Guava. */
package com.a.a.a;

import com.google.common.base.Joiner;

public final class h {
    private final Joiner real;

    private h(Joiner real) { this.real = real; }

    public static h a(String separator) { return new h(Joiner.on(separator)); }

    public String a(Object first, Object second, Object... rest) { return real.join(first, second, rest); }

    public String a(Iterable<?> parts) { return real.join(parts); }
}
