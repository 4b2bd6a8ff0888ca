package com.android.inputmethod.latin.utils;

import android.view.inputmethod.InputMethodSubtype;

import java.util.Locale;

/**
 * Display names of a subtype's locale, in that locale, for the space bar.
 */
public final class SubtypeLocaleUtils {
    private SubtypeLocaleUtils() {
    }

    /** The full name, e.g. "English (United States)". */
    public static String a(InputMethodSubtype subtype) {
        final Locale locale = localeOf(subtype);
        return capitalize(locale.getDisplayName(locale), locale);
    }

    /** The language only, e.g. "English". */
    public static String b(InputMethodSubtype subtype) {
        final Locale locale = localeOf(subtype);
        return capitalize(locale.getDisplayLanguage(locale), locale);
    }

    @SuppressWarnings("deprecation")
    private static Locale localeOf(InputMethodSubtype subtype) {
        final Locale locale = LocaleUtils.toLocale(subtype.getLocale());
        return locale == null ? Locale.ROOT : locale;
    }

    private static String capitalize(String name, Locale locale) {
        if (name.isEmpty()) {
            return name;
        }
        final int end = name.offsetByCodePoints(0, 1);
        return name.substring(0, end).toUpperCase(locale) + name.substring(end);
    }
}
