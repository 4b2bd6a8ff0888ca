package com.amazon.android.stylus;

/**
 * Stand-in for the stylus service's tap-to-write callback.
 */
public interface TapToWriteCallback {
    void onHwrTaskCreated(int taskId);

    void onTapToWriteAborted();
}
