/*
 * Thin wrapper over Android logging for info and error lines under a tag.
 */
package com.amazon.util;

import android.os.Build;
import android.util.Log;

public final class AppLog {
    private static final boolean DEBUGGABLE = "userdebug".equals(Build.TYPE);

    public static void info(final String tag, final String message) {
        // Concatenating with an empty string turns a null tag into "null".
        Log.i("" + tag, message);
    }

    public static void error(final String tag, final String message) {
        Log.e("" + tag, message);
    }
}
