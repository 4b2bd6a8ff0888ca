/*
 * Reports whether the device declares the wakeword system feature, and whether two secure settings
 * currently allow wakeword use.
 */
package com.amazon.dictation.device;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

public class DeviceFeatures {
    public static boolean hasWakewordFeature(Context context) {
        return context.getPackageManager().hasSystemFeature("amazon.speech.wakeword");
    }

    public static boolean isWakewordEnabled(Context context) {
        final ContentResolver resolver = context.getContentResolver();
        // Missing settings default to privacy mode off (0) and Alexa on (1), so a device without
        // either setting counts as enabled.
        final boolean isPrivacyModeOff = Settings.Secure.getInt(resolver, "alexa_ww_privacy_mode_enabled", 0) == 0;
        final boolean isAlexaEnabled = Settings.Secure.getInt(resolver, "alexa_enabled", 1) == 1;
        return isPrivacyModeOff && isAlexaEnabled;
    }
}
