/* Adapter: Guava's com.google.common.reflect.TypeToken under its real simple name in the letter package; extends the
   real class, so an anonymous subclass still captures its type argument. */
package com.a.a.f;

public abstract class TypeToken<T> extends com.google.common.reflect.TypeToken<T> {
    protected TypeToken(Class<?> declaringClass) { super(declaringClass); }
}
