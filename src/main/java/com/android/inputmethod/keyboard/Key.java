package com.android.inputmethod.keyboard;

import com.android.inputmethod.keyboard.internal.MoreKeySpec;

/**
 * One key of a laid-out keyboard: its code, label, place and long-press alternatives, and
 * three flags the service may change: enabled (g), long-press allowed (h) and drawn as the
 * action key (i).
 */
public class Key {
    private final int mCode;
    private final String mLabel;
    private final String mOutputText;
    private final int mIconId;
    private final int mX;
    private final int mY;
    private final int mWidth;
    private final int mHeight;
    private final MoreKeySpec[] mMoreKeys;
    private boolean mEnabled = true;
    private boolean mLongPressEnabled = true;
    private boolean mActionKey;

    public Key(int code, String label, String outputText, int iconId, int x, int y, int width, int height,
            MoreKeySpec[] moreKeys) {
        mCode = code;
        mLabel = label;
        mOutputText = outputText;
        mIconId = iconId;
        mX = x;
        mY = y;
        mWidth = width;
        mHeight = height;
        mMoreKeys = moreKeys;
    }

    public int getCode() {
        return mCode;
    }

    public String getLabel() {
        return mLabel;
    }

    /** The text a key of code -4 types. */
    public String getOutputText() {
        return mOutputText;
    }

    /** The icon the key shows instead of a label, or 0. */
    public int getIconId() {
        return mIconId;
    }

    public int getX() {
        return mX;
    }

    public int getY() {
        return mY;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public MoreKeySpec[] getMoreKeys() {
        return mMoreKeys;
    }

    public MoreKeySpec[] getMoreKeySpecs() {
        return getMoreKeys();
    }

    public boolean isOnKey(int x, int y) {
        return x >= mX && x < mX + mWidth && y >= mY && y < mY + mHeight;
    }

    /** Sets whether the key can be pressed. */
    public void g(boolean enabled) {
        mEnabled = enabled;
    }

    /** Sets whether a long press opens the alternatives. */
    public void h(boolean longPressEnabled) {
        mLongPressEnabled = longPressEnabled;
    }

    /** Sets whether the key is drawn as the editor's action key. */
    public void i(boolean actionKey) {
        mActionKey = actionKey;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public boolean isLongPressEnabled() {
        return mLongPressEnabled;
    }

    public boolean isActionKey() {
        return mActionKey;
    }
}
