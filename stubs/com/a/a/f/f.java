/* Adapter: Guava's com.google.common.reflect.TypeToken under the letter name the code uses; extends the real class, so
   an anonymous subclass still captures its type argument. */
package com.a.a.f;

public abstract class f<T> extends com.google.common.reflect.TypeToken<T> {
    protected f(Class<?> declaringClass) { super(declaringClass); }
}
