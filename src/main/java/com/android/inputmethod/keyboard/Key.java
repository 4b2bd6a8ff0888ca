package com.android.inputmethod.keyboard;

import com.android.inputmethod.keyboard.internal.MoreKeySpec;

/**
 * One key of a laid-out keyboard: its code, label, place and long-press alternatives, and
 * three flags the service may change on the Enter key: shows the editor's action (g; when off
 * it shows the plain enter icon), long-press allowed (h) and drawn as a plain function key
 * instead of the highlighted action key (i). The service turns the action off and the plain
 * look on where Enter types a new line.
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
    private boolean mShowsAction = true;
    private boolean mLongPressEnabled = true;
    private boolean mPlain;
    private boolean mPressed;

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

    /** Sets whether the key shows the editor's action (else the plain enter icon). */
    public void g(boolean showsAction) {
        mShowsAction = showsAction;
    }

    /** Sets whether a long press opens the alternatives. */
    public void h(boolean longPressEnabled) {
        mLongPressEnabled = longPressEnabled;
    }

    /** Sets whether the key is drawn as a plain function key rather than the action key. */
    public void i(boolean plain) {
        mPlain = plain;
    }

    public boolean showsAction() {
        return mShowsAction;
    }

    public boolean isLongPressEnabled() {
        return mLongPressEnabled;
    }

    /** The Enter key, drawn highlighted unless made plain. */
    public boolean isActionKey() {
        return mCode == '\n' && !mPlain;
    }

    /** A function key (a negative code other than text output) or Enter. */
    public boolean isFunctional() {
        return mCode < 0 && mCode != -4 || mCode == '\n';
    }

    public void onPressed() {
        mPressed = true;
    }

    public void onReleased() {
        mPressed = false;
    }

    public boolean isPressed() {
        return mPressed;
    }
}
