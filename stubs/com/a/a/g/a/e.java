/* Adapter: Guava's com.google.common.util.concurrent.ListenableScheduledFuture under the letter name the first-commit
   files of this package use. */
package com.a.a.g.a;

import com.google.common.util.concurrent.ListenableScheduledFuture;

public interface e<V> extends ListenableScheduledFuture<V> {
}
