/*
 * Turns one code point into a String; convert just forwards to fromCodePoint.
 */
package com.android.inputmethod.latin.utils;

/**
 * Turns a code point into a string.
 */
public final class CodePointToString {
    private CodePointToString() {
    }

    public static String fromCodePoint(int codePoint) {
        // Supplementary points give a surrogate pair.
        return new String(Character.toChars(codePoint));
    }

    public static String convert(int codePoint) {
        return fromCodePoint(codePoint);
    }
}
