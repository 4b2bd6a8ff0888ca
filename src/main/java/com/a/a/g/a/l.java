package com.a.a.g.a;

import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

/**
 * ThreadFactory builder with configurable
 * name format and daemon status. If
 * no name format is specified, the wrapped ThreadFactory's
 * naming convention is used until a name is specified with
 * a call to {@link #a(String)}.
 */
public final class l {
  private String a = null;
  private Boolean b = null;
  private Integer c = null;
  private Thread.UncaughtExceptionHandler d = null;
  private ThreadFactory e = null;

  private static ThreadFactory a(final l builder) {
    final String nameFormat = builder.a;
    final Boolean daemon = builder.b;
    final Integer priority = builder.c;
    final Thread.UncaughtExceptionHandler uncaughtExceptionHandler =
        builder.d;

    final ThreadFactory backingThreadFactory =
        (builder.e != null)
            ? builder.e
            : Executors.defaultThreadFactory();

    final AtomicLong count = (nameFormat != null) ? new AtomicLong(0L) : null;

    return new ThreadFactory() {
      @Override
      public Thread newThread(Runnable runnable) {
        Thread thread = backingThreadFactory.newThread(runnable);
        Objects.requireNonNull(thread);
        if (nameFormat != null) {
          thread.setName(b(nameFormat, Objects.requireNonNull(count).getAndIncrement()));
        }
        if (daemon != null) {
          thread.setDaemon(daemon);
        }
        if (priority != null) {
          thread.setPriority(priority);
        }
        if (uncaughtExceptionHandler != null) {
          thread.setUncaughtExceptionHandler(uncaughtExceptionHandler);
        }
        return thread;
      }
    };
  }

  private static String b(String format, Object... args) {
    return String.format(Locale.ROOT, format, args);
  }

  public l() {}

  /**
   * Sets the format used to name created threads ({@link Thread#setName}).
   * The format receives a single argument, the running thread number starting at 0.
   *
   * @param nameFormat a format string such as {@code "worker-%d"}
   */
  public l a(String nameFormat) {
    String unused = b(nameFormat, 0); // fail fast if the format is bad or null
    this.a = nameFormat;
    return this;
  }


  /**
   * Sets whether created threads are daemon threads.
   *
   * @param daemon Thread setting
   */
  public l a(boolean daemon) {
    this.b = daemon;
    return this;
  }

  /**
   * Returns a new ThreadFactory configured with the builder's settings.
   */
  public ThreadFactory a() {
    return a(this);
  }
}
