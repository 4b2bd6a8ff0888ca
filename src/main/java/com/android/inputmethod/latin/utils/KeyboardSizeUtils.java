package com.android.inputmethod.latin.utils;

import android.content.res.Resources;

import com.amazon.textinput.R;

/**
 * Width and height of the keyboard area, without the suggestion strip.
 */
public final class KeyboardSizeUtils {
    private static volatile int sDefaultKeyboardWidth;

    private KeyboardSizeUtils() {
    }

    /** The width the input view gets, set before each input view is made. */
    public static void setDefaultKeyboardWidth(int width) {
        sDefaultKeyboardWidth = width;
    }

    public static int getKeyboardWidth(Resources res) {
        final int width = sDefaultKeyboardWidth;
        return width > 0 ? width : res.getDisplayMetrics().widthPixels;
    }

    public static int getKeyboardHeight(Resources res) {
        final int maxHeight = res.getDisplayMetrics().heightPixels / 2;
        return Math.min(res.getDimensionPixelSize(R.dimen.config_default_keyboard_height), maxHeight);
    }
}
