package com.android.inputmethod.keyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.android.inputmethod.keyboard.internal.PointerTracker;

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
    private final PointerTracker mTracker;
    private boolean mGestureInputEnabled;
    private boolean mMainDictionaryAvailable;

    public KeyboardSwitcher2(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTracker = new PointerTracker(this);
    }

    public KeyboardActionListener getKeyboardActionListener() {
        return mListener;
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

    /** Drops a key being pressed, a gesture or an open more-keys panel, without typing. */
    public void resetKeyboardState() {
        mTracker.cancel();
    }

    public void resetState() {
        resetKeyboardState();
    }

    public void onFinishInput() {
        resetKeyboardState();
    }

    /** No click or vibration is due now: a gesture is being drawn. */
    public boolean isSuppressingFeedback() {
        return mTracker.isInGesture();
    }

    public boolean isHapticSuppressed() {
        return isSuppressingFeedback();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mTracker.onTouchEvent(event);
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        return mTracker.onHoverEvent(event) || super.onHoverEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mTracker.draw(canvas);
    }
}
