package com.a.a.g.a;

final class i {
  /**
   * Returns null typed as {@code T}.
   */
  static <T> T a() {
    return null;
  }
}
