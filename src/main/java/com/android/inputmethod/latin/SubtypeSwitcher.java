package com.android.inputmethod.latin;

import android.view.inputmethod.InputMethodSubtype;

import com.android.inputmethod.latin.utils.LocaleUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Holds the current input subtype (language and layout). One instance serves the process;
 * FeatureConfig registers it.
 */
public class SubtypeSwitcher {
    /** Nothing is shown on the space bar. */
    public static final int SPACEBAR_LANGUAGE_NONE = 0;
    /** The language name is shown. */
    public static final int SPACEBAR_LANGUAGE_NAME = 1;
    /** The full locale name is shown. */
    public static final int SPACEBAR_LOCALE_NAME = 2;

    static SubtypeSwitcher sInstance;

    protected InputMethodSubtype mCurrentSubtype = FeatureConfig.NO_LANGUAGE_SUBTYPE;

    public static SubtypeSwitcher getInstance() {
        return sInstance;
    }

    /** The current subtype, never null. */
    public InputMethodSubtype getCurrentSubtype() {
        return mCurrentSubtype;
    }

    /**
     * How to name the subtype's language on the space bar: not at all when there is nothing to
     * switch to (the language key's test) and it is the system's language, the full locale name
     * when another enabled subtype has the same language, else the language name.
     */
    @SuppressWarnings("deprecation")
    public int getLanguageOnSpacebarFormatType(InputMethodSubtype subtype, boolean implicitlyEnabled) {
        final Locale locale = LocaleUtils.toLocale(subtype.getLocale());
        if (locale == null) {
            return SPACEBAR_LANGUAGE_NONE;
        }
        final List<InputMethodSubtype> enabled = RichInputMethodManager.getInstance().getEnabledSubtypes(implicitlyEnabled);
        final Set<String> languages = new HashSet<>();
        boolean sameLanguageTwice = false;
        for (InputMethodSubtype other : enabled) {
            final Locale otherLocale = LocaleUtils.toLocale(other.getLocale());
            if (otherLocale != null && !languages.add(otherLocale.getLanguage())
                    && otherLocale.getLanguage().equals(locale.getLanguage())) {
                sameLanguageTwice = true;
            }
        }
        if (sameLanguageTwice) {
            return SPACEBAR_LOCALE_NAME;
        }
        if (!RichInputMethodManager.getInstance().isLanguageSwitchEnabled(implicitlyEnabled)
                && locale.getLanguage().equals(Locale.getDefault().getLanguage())) {
            return SPACEBAR_LANGUAGE_NONE;
        }
        return SPACEBAR_LANGUAGE_NAME;
    }
}
