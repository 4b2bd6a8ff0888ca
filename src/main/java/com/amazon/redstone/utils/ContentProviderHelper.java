package com.amazon.redstone.utils;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;

/**
 * Runs a task on its own thread over a content provider: once at start and again whenever the
 * provider's data at the Uri changes (changes that come close together run it once).
 */
public abstract class ContentProviderHelper {
    private static final long CHANGE_DELAY_MILLIS = 1000;

    protected final Context mContext;
    private final Uri mUri;
    private HandlerThread mThread;
    private Handler mHandler;
    private ContentObserver mObserver;
    private final Runnable mTask = new Runnable() {
        @Override
        public void run() {
            runTask();
        }
    };

    protected ContentProviderHelper(Context context, Uri uri) {
        mContext = context.getApplicationContext();
        mUri = uri;
        start();
    }

    /** Reads the provider; runs on the helper's thread. */
    public abstract void runTask();

    private synchronized void start() {
        mThread = new HandlerThread(getClass().getSimpleName());
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
        mObserver = new ContentObserver(mHandler) {
            @Override
            public void onChange(boolean selfChange) {
                mHandler.removeCallbacks(mTask);
                mHandler.postDelayed(mTask, CHANGE_DELAY_MILLIS);
            }
        };
        try {
            mContext.getContentResolver().registerContentObserver(mUri, true, mObserver);
        } catch (SecurityException e) {
            // Without the permission to read the provider there is nothing to observe yet;
            // restartObserver tries again once it is granted.
            mObserver = null;
        }
        mHandler.post(mTask);
    }

    /** Stops observing and ends the thread. */
    public synchronized void close() {
        if (mObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(mObserver);
            mObserver = null;
        }
        if (mThread != null) {
            mThread.quitSafely();
            mThread = null;
        }
    }

    /** After close(), as for a new helper: observes again and runs the task once. */
    public synchronized void reopen() {
        if (mThread == null) {
            start();
        }
    }

    /** Starts over: observes again and runs the task once. */
    public synchronized void restartObserver() {
        close();
        start();
    }
}
