/* Adapter: Guava's com.google.common.util.concurrent.ListeningExecutorService under the letter name the first-commit
   files of this package use. */
package com.a.a.g.a;

import com.google.common.util.concurrent.ListeningExecutorService;

public interface f extends ListeningExecutorService {
}
