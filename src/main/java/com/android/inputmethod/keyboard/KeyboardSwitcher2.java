package com.android.inputmethod.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The main keyboard view: turns touches on keys into calls on the keyboard action listener.
 */
public class KeyboardSwitcher2 extends KeyboardView {
    /** Told when a key's long-press alternatives open, instead of the panel being shown. */
    public interface MoreKeysListener {
        void onShowMoreKeys(Key key, MoreKeysKeyboard moreKeysKeyboard);

        Key getMoreKeysOwner();

        boolean isShowingMoreKeys();
    }

    private KeyboardActionListener mListener = KeyboardActionListener.EMPTY_LISTENER;
    private MoreKeysListener mMoreKeysDelegate;
    private Key mPressedKey;
    private boolean mGestureInputEnabled;
    private boolean mMainDictionaryAvailable;

    public KeyboardSwitcher2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKeyboardActionListener(KeyboardActionListener listener) {
        mListener = listener == null ? KeyboardActionListener.EMPTY_LISTENER : listener;
    }

    public void setGestureInput(boolean enabled, boolean floatingPreview, boolean trail) {
        mGestureInputEnabled = enabled;
    }

    public boolean isGestureInputEnabled() {
        return mGestureInputEnabled;
    }

    public void setMoreKeysDelegate(MoreKeysListener delegate) {
        mMoreKeysDelegate = delegate;
    }

    public MoreKeysListener getMoreKeysDelegate() {
        return mMoreKeysDelegate;
    }

    public void setMainDictionaryAvailability(boolean available) {
        mMainDictionaryAvailable = available;
        invalidate();
    }

    public boolean isMainDictionaryAvailable() {
        return mMainDictionaryAvailable;
    }

    /** Drops a key being pressed, without typing it. */
    public void resetKeyboardState() {
        if (mPressedKey != null) {
            release(mPressedKey);
            mPressedKey = null;
            mListener.onCancelInput();
        }
    }

    private void release(Key key) {
        key.onReleased();
        invalidateKey(key);
    }

    public void resetState() {
        resetKeyboardState();
    }

    public void onFinishInput() {
        resetKeyboardState();
    }

    /** No click or vibration is due now: no touch is being tracked. */
    public boolean isSuppressingFeedback() {
        return false;
    }

    public boolean isHapticSuppressed() {
        return isSuppressingFeedback();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final Keyboard keyboard = getKeyboard();
        if (keyboard == null) {
            return false;
        }
        final int x = (int) event.getX() - getPaddingLeft();
        final int y = (int) event.getY() - getPaddingTop();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mPressedKey = keyboard.getKeyAt(x, y);
                if (mPressedKey != null) {
                    mPressedKey.onPressed();
                    invalidateKey(mPressedKey);
                    mListener.onPressKey(mPressedKey.getCode(), 0, true);
                }
                return true;
            case MotionEvent.ACTION_UP:
                final Key key = mPressedKey;
                mPressedKey = null;
                if (key != null) {
                    release(key);
                    if (key.getCode() == -4) {
                        mListener.onTextInput(key.getOutputText());
                    } else {
                        mListener.onCodeInput(key.getCode(), x, y, false);
                    }
                    mListener.onReleaseKey(key.getCode(), false);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                resetKeyboardState();
                return true;
            default:
                return true;
        }
    }
}
