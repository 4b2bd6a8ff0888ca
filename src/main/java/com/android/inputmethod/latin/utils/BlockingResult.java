package com.android.inputmethod.latin.utils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A value that one thread sets once and another waits for.
 */
public class BlockingResult<T> {
    private final String mTag;
    private final CountDownLatch mLatch = new CountDownLatch(1);
    private volatile T mValue;

    public BlockingResult(String tag) {
        mTag = tag;
    }

    /** Stores the value, the first time only, and wakes the waiters. */
    public void set(T value) {
        synchronized (mLatch) {
            if (mLatch.getCount() > 0) {
                mValue = value;
                mLatch.countDown();
            }
        }
    }

    /** The value, or {@code defaultValue} when none came within {@code timeoutMillis}. */
    public T get(T defaultValue, long timeoutMillis) {
        try {
            return mLatch.await(timeoutMillis, TimeUnit.MILLISECONDS) ? mValue : defaultValue;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return defaultValue;
        }
    }

    @Override
    public String toString() {
        return mTag;
    }
}
