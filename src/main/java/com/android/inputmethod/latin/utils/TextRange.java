package com.android.inputmethod.latin.utils;

/**
 * The word around the cursor: its text, how much of it is before and after the cursor, and
 * whether it holds link spans.
 */
public final class TextRange {
    public final CharSequence a;
    public final boolean b;
    private final int mCharsBefore;
    private final int mCharsAfter;

    public TextRange(CharSequence word, int charsBeforeCursor, int charsAfterCursor, boolean hasUrlSpans) {
        a = word;
        b = hasUrlSpans;
        mCharsBefore = charsBeforeCursor;
        mCharsAfter = charsAfterCursor;
    }

    /** The length of the word. */
    public int a() {
        return a.length();
    }

    public int getNumberOfCharsInWordBeforeCursor() {
        return mCharsBefore;
    }

    public int getNumberOfCharsInWordAfterCursor() {
        return mCharsAfter;
    }
}
