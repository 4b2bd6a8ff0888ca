package com.android.inputmethod.latin.utils;

import android.content.Context;

/**
 * Whether the device setup is still running; dictation stays hidden until it ends.
 */
public final class r {
    private r() {
    }

    public static boolean a(Context context) {
        return SetupUtils.isSetupInProgress(context);
    }
}
