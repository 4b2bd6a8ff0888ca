package com.android.inputmethod.latin;

/**
 * Tests on key codes.
 */
public final class CodeUtils {
    private static final int CODE_SPACE = ' ';

    private CodeUtils() {
    }

    /** The code types a character (space or above); function keys have codes of 0 or less. */
    public static boolean isTextCode(int code) {
        return code >= CODE_SPACE;
    }

    public static boolean isLetter(int code) {
        return code > 0 && Character.isLetter(code);
    }
}
