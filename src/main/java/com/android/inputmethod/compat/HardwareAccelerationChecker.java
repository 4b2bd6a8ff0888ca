package com.android.inputmethod.compat;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Whether the keyboard window may draw with hardware acceleration.
 */
public final class HardwareAccelerationChecker {
    private HardwareAccelerationChecker() {
    }

    /** Hardware drawing is used unless the device is a low-RAM one. */
    public static boolean isEnabled(Context context) {
        return !ActivityManager.isLowRamDeviceStatic();
    }
}
