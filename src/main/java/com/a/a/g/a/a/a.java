package com.a.a.g.a.a;

/**
 * A source of failure information.
 */
public abstract class a {

  /** Constructor for use by subclasses. */
  protected a() {}

  /**
   * Provides the failure information.
   *
   * @return the failure information
   */
  protected abstract Throwable c();
}
