/* Adapter: Guava's com.google.common.util.concurrent.ThreadFactoryBuilder under the letter name the code uses; hands on
   to Guava. */
package com.a.a.g.concurrent;

import com.google.common.util.concurrent.ThreadFactoryBuilder;
import java.util.concurrent.ThreadFactory;

public final class l {
    private final ThreadFactoryBuilder real = new ThreadFactoryBuilder();

    public l a(String nameFormat) { real.setNameFormat(nameFormat); return this; }

    public l a(boolean daemon) { real.setDaemon(daemon); return this; }

    public ThreadFactory a() { return real.build(); }
}
