package com.android.inputmethod.latin.utils;

import android.content.res.Resources;

/**
 * Keyboard height, under the service's name for it.
 */
public final class ac {
    private ac() {
    }

    public static int b(Resources res) {
        return KeyboardSizeUtils.getKeyboardHeight(res);
    }
}
