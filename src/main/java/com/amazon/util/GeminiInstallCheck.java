/*
 * Reports whether one fixed package is missing from the device by asking the package manager for
 * it.
 */
package com.amazon.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class GeminiInstallCheck {
    public static boolean isGeminiAbsent(Context context) {
        boolean absent = true;
        PackageManager pm = context.getPackageManager();
        try {
            // A missing package throws NameNotFoundException, leaving absent true, and success
            // sets it false.
            pm.getPackageInfo("com.amazon.alexa.multimodal.gemini",
                    PackageManager.GET_ACTIVITIES);
            absent = false;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return absent;
    }
}
