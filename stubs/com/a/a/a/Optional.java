/* Adapter: Guava's com.google.common.base.Optional under the real simple name the code uses; wraps the real Optional
   (common supertype of the letter-named l). */
package com.a.a.a;

public abstract class Optional<T> {
    final com.google.common.base.Optional<T> real;

    Optional(com.google.common.base.Optional<T> real) { this.real = real; }

    @Override
    public boolean equals(Object other) { return other instanceof Optional && real.equals(((Optional<?>) other).real); }

    @Override
    public int hashCode() { return real.hashCode(); }

    @Override
    public String toString() { return real.toString(); }
}
