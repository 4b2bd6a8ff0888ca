/* Adapter: Guava's com.google.common.base.MoreObjects (i.a = its ToStringHelper) under the letter names the code
   uses; hands on to Guava. */
package com.a.a.a;

import com.google.common.base.MoreObjects;

public final class i {
    private i() {}

    public static a a(Object self) { return new a(MoreObjects.toStringHelper(self)); }

    public static <T> T a(T first, T second) { return MoreObjects.firstNonNull(first, second); }

    public static final class a {
        private final MoreObjects.ToStringHelper real;

        a(MoreObjects.ToStringHelper real) { this.real = real; }

        public a a(String name, Object value) { real.add(name, value); return this; }

        @Override
        public String toString() { return real.toString(); }
    }
}
