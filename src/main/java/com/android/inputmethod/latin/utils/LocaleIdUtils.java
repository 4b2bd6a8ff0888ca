package com.android.inputmethod.latin.utils;

import com.amazon.textinput.engine.xt9.LanguageID;

import java.util.Locale;

/**
 * The engines' numeric language id of a locale (the reverse of LanguageID).
 */
public final class LocaleIdUtils {
    private static final int PRIMARY_OFFSET = 0x100;
    private static final int MAX_DEDICATED_ID = 0x1300;

    private LocaleIdUtils() {
    }

    /** The id of the locale's language and country, else of its language, else {@code defaultId}. */
    public static int getLocaleId(Locale locale, int defaultId) {
        final String full = locale.getLanguage() + "_" + locale.getCountry();
        for (int id = PRIMARY_OFFSET + 0x800; id < MAX_DEDICATED_ID; id++) {
            if (full.equals(LanguageID.getLocaleByLID(id))) {
                return id;
            }
        }
        for (int id = PRIMARY_OFFSET + 1; id < 2 * PRIMARY_OFFSET; id++) {
            if (locale.getLanguage().equals(LanguageID.getLocaleByLID(id))) {
                return id;
            }
        }
        return defaultId;
    }
}
