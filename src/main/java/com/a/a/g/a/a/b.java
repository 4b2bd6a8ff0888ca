package com.a.a.g.a.a;

/** Static access to an {@link a}'s failure information. */
public final class b {
  /**
   * Gets the {@code Throwable} held by the given source.
   * @param source the source to use
   * @return the {@code Throwable} containing the reason
   */
  public static Throwable a(a source) {
    return source.c();
  }
}
