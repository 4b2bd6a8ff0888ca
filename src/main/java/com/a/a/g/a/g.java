package com.a.a.g.a;

import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * A {@link java.util.concurrent.ScheduledExecutorService} whose scheduling methods delegate to
 * overloads that return {@link e} instances.
 */
public interface g extends f, ScheduledExecutorService {

  /**
   * Backs {@link #schedule(Runnable, long, TimeUnit)}.
   */
  e<?> a(Runnable command, long delay, TimeUnit unit);

  /**
   * Backs {@link #schedule(Callable, long, TimeUnit)}.
   */
  <V> e<V> a(Callable<V> callable, long delay, TimeUnit unit);

  /**
   * Backs {@link #scheduleAtFixedRate(Runnable, long, long, TimeUnit)}.
   */
  e<?> a(Runnable command, long initialDelay,
      long period, TimeUnit unit);

  /**
   * Backs {@link #scheduleWithFixedDelay(Runnable, long, long, TimeUnit)}.
   */
  e<?> b(Runnable command, long initialDelay,
      long delay, TimeUnit unit);

  @Override
  default ScheduledFuture schedule(Runnable command, long delay, TimeUnit unit) {
    return a(command, delay, unit);
  }

  @Override
  default ScheduledFuture schedule(Callable callable, long delay, TimeUnit unit) {
    return a(callable, delay, unit);
  }

  @Override
  default ScheduledFuture scheduleAtFixedRate(Runnable command, long initialDelay,
      long period, TimeUnit unit) {
    return a(command, initialDelay, period, unit);
  }

  @Override
  default ScheduledFuture scheduleWithFixedDelay(Runnable command, long initialDelay,
      long delay, TimeUnit unit) {
    return b(command, initialDelay, delay, unit);
  }
}
