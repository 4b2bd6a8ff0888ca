package com.android.inputmethod.latin;

import java.util.Locale;

/**
 * The keyboard's current locale, for views that draw text in it.
 */
public final class RuntimeSettings {
    private static final RuntimeSettings INSTANCE = new RuntimeSettings();

    private RuntimeSettings() {
    }

    public static RuntimeSettings getInstance() {
        return INSTANCE;
    }

    /** The locale of the current subtype, or the system's before the keyboard started. */
    public Locale getCurrentLocale() {
        final SubtypeSwitcher switcher = SubtypeSwitcher.getInstance();
        return switcher instanceof FeatureConfig ? ((FeatureConfig) switcher).getCurrentLocale() : Locale.getDefault();
    }
}
