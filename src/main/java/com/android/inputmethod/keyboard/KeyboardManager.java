package com.android.inputmethod.keyboard;

import android.view.View;

/**
 * The keyboard's state as views outside the switcher see it.
 */
public final class KeyboardManager {
    private static final KeyboardManager INSTANCE = new KeyboardManager();

    private KeyboardManager() {
    }

    public static KeyboardManager getInstance() {
        return INSTANCE;
    }

    /** The keyboard is not on screen. */
    public boolean isKeyboardHidden() {
        final KeyboardSwitcher switcher = KeyboardSwitcher.sInstance;
        final View inputView = switcher == null ? null : switcher.getInputView();
        return inputView == null || !inputView.isShown();
    }

    /** The keyboard takes a fixed half of the screen (a device configuration). */
    public boolean isHalfScreenMode() {
        final KeyboardSwitcher switcher = KeyboardSwitcher.sInstance;
        return switcher != null && switcher.getContext() != null
                && switcher.getContext().getResources().getBoolean(com.amazon.textinput.R.bool.config_half_screen_mode);
    }
}
