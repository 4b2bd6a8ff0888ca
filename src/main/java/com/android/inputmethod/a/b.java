package com.android.inputmethod.a;

import com.android.inputmethod.accessibility.ScreenReaderManager;

/**
 * Accessibility state under the service's names, read live from ScreenReaderManager.
 */
public final class b {
    private static final b INSTANCE = new b();

    private b() {
    }

    public static b a() {
        return INSTANCE;
    }

    /** A screen reader drives the keyboard (touch exploration is on). */
    public boolean d() {
        return ScreenReaderManager.getInstance().isTouchExplorationEnabled();
    }

    /** Some accessibility service is on. */
    public boolean e() {
        return ScreenReaderManager.getInstance().isAccessibilityEnabled();
    }

    /** A spoken-feedback screen reader is running. */
    public boolean f() {
        return ScreenReaderManager.getInstance().isScreenReaderActive();
    }
}
