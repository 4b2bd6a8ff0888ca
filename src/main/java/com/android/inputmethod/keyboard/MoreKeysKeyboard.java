/*
 * Tracks shown long-press panels in one shared, locked list: a new panel registers itself and
 * tells its listener it is showing, and dismissing removes it and tells the listener it finished.
 */
package com.android.inputmethod.keyboard;

import java.util.ArrayList;
import java.util.List;

/**
 * The long-press alternatives of one key, while they are shown.
 */
public class MoreKeysKeyboard {
    private static final List<MoreKeysKeyboard> SHOWING = new ArrayList<>();

    private final Key mParentKey;
    private final KeyboardActionListener mListener;

    public MoreKeysKeyboard(Key parentKey, KeyboardActionListener listener) {
        mParentKey = parentKey;
        mListener = listener;
        synchronized (SHOWING) {
            SHOWING.add(this);
        }
        mListener.onLongPressingAndShowingMoreKeys();
    }

    public Key getParentKey() {
        return mParentKey;
    }

    public void dismissKeyboard() {
        final boolean removed;
        synchronized (SHOWING) {
            removed = SHOWING.remove(this);
        }
        // A panel already removed is not announced again.
        if (removed) {
            mListener.onFinishShowingMoreKeys();
        }
    }

    public static void dismissAll() {
        final List<MoreKeysKeyboard> showing;
        synchronized (SHOWING) {
            // Copied under the lock, as each dismissKeyboard removes from the same list.
            showing = new ArrayList<>(SHOWING);
        }
        for (MoreKeysKeyboard keyboard : showing) {
            keyboard.dismissKeyboard();
        }
    }
}
