package com.android.inputmethod.keyboard;

import android.content.SharedPreferences;

import com.amazon.textinput.R;

/**
 * A keyboard theme: its id and style. Ids: 3 light, 4 dark.
 */
public final class KeyboardTheme {
    public static final int THEME_ID_LIGHT = 3;
    public static final int THEME_ID_DARK = 4;
    private static final String PREF_KEY = "pref_keyboard_theme";

    /** The theme id. */
    public final int themeId;
    /** The style the keyboard views are themed with. */
    public final int styleId;

    private KeyboardTheme(int id, int styleId) {
        themeId = id;
        this.styleId = styleId;
    }

    /** The preference key holding the theme id; the settings screen names it too, so it is the same on every platform version. */
    public static String getPreferenceKey(int sdkVersion) {
        return PREF_KEY;
    }

    public static void saveKeyboardThemeId(String themeId, SharedPreferences prefs) {
        prefs.edit().putString(getPreferenceKey(android.os.Build.VERSION.SDK_INT), themeId).apply();
    }

    /** The stored theme, light when none or an unknown one is stored. */
    public static KeyboardTheme getKeyboardTheme(SharedPreferences prefs) {
        final String stored = prefs.getString(getPreferenceKey(android.os.Build.VERSION.SDK_INT), null);
        int id = THEME_ID_LIGHT;
        try {
            id = stored == null ? THEME_ID_LIGHT : Integer.parseInt(stored);
        } catch (NumberFormatException e) {
            id = THEME_ID_LIGHT;
        }
        return id == THEME_ID_DARK ? new KeyboardTheme(THEME_ID_DARK, R.style.KeyboardTheme_Dark)
                : new KeyboardTheme(THEME_ID_LIGHT, R.style.KeyboardTheme_Light);
    }
}
