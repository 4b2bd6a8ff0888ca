/* Adapter: Guava's DirectExecutor (com.google.common.util.concurrent) under the letter name the first-commit files of
   this package use: runs each command in the calling thread. */
package com.a.a.g.a;

import java.util.concurrent.Executor;

enum b implements Executor {
    INSTANCE;

    @Override
    public void execute(Runnable command) { command.run(); }
}
