/*
 * Immutable pairing of a state value with an optional untyped payload, used to report the progress
 * of a streaming task.
 */
package com.amazon.blueshift.bluefront.androidbidi.task;

/**
 * Generic progress class for a streaming client task.
 */
public class Progress<T> {

    private final Object mPayload;

    private final T mState;

    public Progress(T state) {
        // Delegates with a null payload, so getPayload returns null for state-only progress.
        this(state, null);
    }

    public Progress(T state, Object payload) {
        mState = state;
        mPayload = payload;
    }

    public Object getPayload() {
        return mPayload;
    }

    public T getState() {
        return mState;
    }

}
