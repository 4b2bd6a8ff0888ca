package com.amazon.providers.langpackage.client;

import android.content.Context;

/**
 * Stand-in for the client of the device's language-pack provider (downloadable dictionaries).
 * This machine has no such provider, so there is no package manager, as on devices without
 * it; the keyboard then uses the dictionaries in its assets.
 */
public final class LangPackageManagerProvider {
    private LangPackageManagerProvider() {
    }

    /** The language-pack manager, or null when the provider is absent (always here). */
    public static ILangPackageManager getPackageManager(Context context) {
        return null;
    }
}
