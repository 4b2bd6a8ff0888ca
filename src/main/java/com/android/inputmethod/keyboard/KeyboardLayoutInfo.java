package com.android.inputmethod.keyboard;

/**
 * An answer of the writing-help service: the rewritten text and the tone it was asked for.
 * toString() gives the text.
 */
public class KeyboardLayoutInfo {
    private final CharSequence mText;
    private final ToneType mToneType;

    public KeyboardLayoutInfo(CharSequence text, ToneType toneType) {
        mText = text;
        mToneType = toneType;
    }

    public ToneType getToneType() {
        return mToneType;
    }

    @Override
    public String toString() {
        return mText == null ? "" : mText.toString();
    }
}
