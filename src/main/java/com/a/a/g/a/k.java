package com.a.a.g.a;

/**
 * A future whose result is set by calling {@link #a(Object)} or {@link #a(Throwable)}.
 */
public final class k<V> extends a_2.i<V> {

  private k() {
  }

  /**
   * Creates an instance of this class with no value.
   */
  public static <V> k<V> f() {
    return new k<V>();
  }

  @Override
  public boolean a(V value) {
    return super.a(value);
  }

  @Override
  public boolean a(Throwable throwable) {
    return super.a(throwable);
  }
}
