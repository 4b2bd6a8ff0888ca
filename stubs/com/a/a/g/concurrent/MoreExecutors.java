/* Adapter: Guava's com.google.common.util.concurrent.MoreExecutors under the name the code uses; hands on to Guava. */
package com.a.a.g.concurrent;

import java.util.concurrent.Executor;

public final class MoreExecutors {
    private MoreExecutors() {}

    public static Executor a() { return com.google.common.util.concurrent.MoreExecutors.directExecutor(); }
}
