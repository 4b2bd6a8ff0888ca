package com.android.inputmethod.latin.utils;

/**
 * Code point to string, under the engine's name for it.
 */
public final class ai {
    private ai() {
    }

    public static String a(int codePoint) {
        return CodePointToString.fromCodePoint(codePoint);
    }
}
