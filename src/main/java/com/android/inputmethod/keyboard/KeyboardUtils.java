package com.android.inputmethod.keyboard;

/**
 * Keyboard helpers for the settings screen.
 */
public final class KeyboardUtils {
    private KeyboardUtils() {
    }

    public static String getThemePreferenceKey(int sdkVersion) {
        return KeyboardTheme.getPreferenceKey(sdkVersion);
    }
}
