package com.android.inputmethod.latin.utils;

/**
 * A BlockingResult under the engine manager's names, waiting a fixed time.
 */
public final class c<T> extends BlockingResult<T> {
    private static final long TIMEOUT_MILLIS = 5000;

    public c(String tag) {
        super(tag);
    }

    public void a(T value) {
        set(value);
    }

    public T b(T defaultValue) {
        return get(defaultValue, TIMEOUT_MILLIS);
    }
}
