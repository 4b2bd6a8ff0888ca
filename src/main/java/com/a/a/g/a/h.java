package com.a.a.g.a;

import java.util.concurrent.Executor;

public final class h {

  /**
   * Returns the shared {@link b#INSTANCE} executor.
   */
  public static Executor a() {
    return b.INSTANCE;
  }
}
