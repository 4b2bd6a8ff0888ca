/* Adapter: Guava's com.google.common.base.Optional under the letter name the code uses; hands on to Guava. */
package com.a.a.a;

public final class l<T> extends Optional<T> {
    private l(com.google.common.base.Optional<T> real) { super(real); }

    public static <T> l<T> e() { return new l<T>(com.google.common.base.Optional.<T>absent()); }

    public static <T> l<T> b(T reference) { return new l<T>(com.google.common.base.Optional.of(reference)); }

    public static <T> l<T> c(T nullableReference) { return new l<T>(com.google.common.base.Optional.fromNullable(nullableReference)); }

    public boolean b() { return real.isPresent(); }

    public T c() { return real.get(); }

    public T d() { return real.orNull(); }
}
