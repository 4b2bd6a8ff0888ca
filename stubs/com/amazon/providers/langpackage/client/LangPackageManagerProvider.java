package com.amazon.providers.langpackage.client;

import android.content.Context;

/**
 * Stand-in for the client of the device's language-pack provider (downloadable dictionaries).
 * The provider can't be had here: {@link LangPackageStore} keeps its packages in memory.
 */
public final class LangPackageManagerProvider {
    private LangPackageManagerProvider() {
    }

    /** A package manager of its own for each caller, over the packages of the application. */
    public static ILangPackageManager getPackageManager(Context context) {
        return new LangPackageStore.Client(LangPackageStore.get(context));
    }

    /** The provider learns of a newer version of an installed pack: it becomes "update available". */
    public static void publishUpdate(Context context, int packageId) {
        LangPackageStore.get(context).publishUpdate(packageId);
    }
}
