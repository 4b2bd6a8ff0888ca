package com.a.a.g.a;

import java.util.concurrent.locks.LockSupport;

/**
 * Parks the current thread for the given time, capped below {@code Long.MAX_VALUE} nanoseconds.
 */
final class j {
  static void a(Object blockerObject, long nanoseconds) {
    LockSupport.parkNanos(blockerObject, Math.min(nanoseconds, 2147483647999999999L));
  }
}
