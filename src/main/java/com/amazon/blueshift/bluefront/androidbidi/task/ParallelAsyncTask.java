package com.amazon.blueshift.bluefront.androidbidi.task;

import android.os.AsyncTask;
import android.os.Build;

/**
 * Wraps the @link{AsyncTask AsyncTask} and executes it as a parallel task, using Thread pool for api lvl 11 and above.
 */
public abstract class ParallelAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    /**
     * Uses the @link{AsyncTask AsyncTask} and executes it concurrently on lvl 11 and above.
     */
    public void executeContent(Params... params) {
        // executeOnExecutor exists only from API 11, where plain execute runs tasks one at a time;
        // the thread pool lets tasks overlap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            execute(params);
        }
    }
}
