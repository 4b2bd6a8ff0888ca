/*
 * Reads the secure setting user_setup_complete: only the value 1 counts as finished, and a missing
 * setting defaults to 0, which counts as in progress.
 */
package com.android.inputmethod.latin.utils;

import android.content.Context;
import android.provider.Settings;

/**
 * Whether the device setup has finished.
 */
public final class SetupUtils {
    private SetupUtils() {
    }

    public static boolean isSetupComplete(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(), "user_setup_complete", 0) == 1;
    }

    public static boolean isSetupInProgress(Context context) {
        return !isSetupComplete(context);
    }
}
