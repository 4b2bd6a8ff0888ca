package com.android.inputmethod.latin.utils;

import java.util.Locale;

/**
 * Locale strings ("en", "en_US", "en-US", "zh_CN") to Locale.
 */
public final class LocaleUtils {
    private LocaleUtils() {
    }

    /** The locale of a string, or null for a null or empty string. */
    public static Locale toLocale(String localeString) {
        if (localeString == null || localeString.isEmpty()) {
            return null;
        }
        final String[] parts = localeString.split("[_-]", 3);
        if (parts.length == 1) {
            return new Locale(parts[0]);
        } else if (parts.length == 2) {
            return new Locale(parts[0], parts[1]);
        }
        return new Locale(parts[0], parts[1], parts[2]);
    }

    /** Like toLocale, with the language in lower case and the country in upper case. */
    public static Locale normalizeLocale(String localeString) {
        final Locale locale = toLocale(localeString);
        if (locale == null) {
            return null;
        }
        return new Locale(locale.getLanguage().toLowerCase(Locale.ROOT),
                locale.getCountry().toUpperCase(Locale.ROOT), locale.getVariant());
    }

    /** The locale of a string, or null when it is not a language code with an optional country. */
    public static Locale parseLocale(String localeString) {
        if (localeString == null || !localeString.matches("[A-Za-z]{2,3}([_-][A-Za-z]{2}|[_-][0-9]{3})?")) {
            return null;
        }
        return toLocale(localeString);
    }
}
