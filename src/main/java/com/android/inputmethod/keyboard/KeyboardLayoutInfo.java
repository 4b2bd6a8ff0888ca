package com.android.inputmethod.keyboard;

/**
 * An answer of the writing-help service: the rewritten text and the tone it was asked for.
 * toString() gives the text.
 */
public class KeyboardLayoutInfo {
    private final CharSequence mText;
    private final ChangeToneStyle mChangeToneStyle;

    public KeyboardLayoutInfo(CharSequence text, ChangeToneStyle toneType) {
        mText = text;
        mChangeToneStyle = toneType;
    }

    public ChangeToneStyle getToneType() {
        return mChangeToneStyle;
    }

    @Override
    public String toString() {
        return mText == null ? "" : mText.toString();
    }
}
