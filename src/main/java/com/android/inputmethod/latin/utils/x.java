package com.android.inputmethod.latin.utils;

import java.util.Locale;

/**
 * Locale string to Locale, under the engine's name for it.
 */
public final class x {
    private x() {
    }

    public static Locale a(String localeString) {
        return LocaleUtils.toLocale(localeString);
    }
}
