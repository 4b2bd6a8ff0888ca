package com.amazon.blueshift.bluefront.androidbidi.task;

import android.os.AsyncTask;

/**
 * Starts tasks on the thread pool. They must run side by side: the recording task loops until
 * recording stops, and the streaming task waits for the server while it records.
 */
public final class TaskHelper {

    private TaskHelper() {}

    public static void execute(final AsyncTask<Void, ?, ?> task) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
