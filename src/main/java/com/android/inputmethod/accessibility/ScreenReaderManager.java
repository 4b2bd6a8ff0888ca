package com.android.inputmethod.accessibility;

import android.content.Context;
import android.text.InputType;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.keyboard.KeyboardSwitcher2;

/**
 * What the keyboard needs to know about accessibility services and the screen reader's
 * typing mode.
 */
public final class ScreenReaderManager {
    /** The screen reader's typing styles. */
    public enum ScreenReaderMode {
        /** Touch a key to hear it, lift or double tap to type it. */
        STANDARD,
        /** A key is typed when the finger is lifted from it. */
        TOUCH_TYPING,
    }

    private static ScreenReaderManager sInstance;

    private final AccessibilityManager mAccessibilityManager;
    private volatile ScreenReaderMode mMode = ScreenReaderMode.STANDARD;

    private ScreenReaderManager(Context context) {
        mAccessibilityManager = context == null ? null
                : (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
    }

    public static synchronized void initialize(Context context) {
        if (sInstance == null || sInstance.mAccessibilityManager == null) {
            sInstance = new ScreenReaderManager(context.getApplicationContext());
        }
    }

    public static void init(Context context) {
        initialize(context);
    }

    /** The instance; before initialize, one that sees no accessibility service. */
    public static synchronized ScreenReaderManager getInstance() {
        if (sInstance == null) {
            sInstance = new ScreenReaderManager(null);
        }
        return sInstance;
    }

    public boolean isAccessibilityEnabled() {
        return mAccessibilityManager != null && mAccessibilityManager.isEnabled();
    }

    public boolean isTouchExplorationEnabled() {
        return mAccessibilityManager != null && mAccessibilityManager.isTouchExplorationEnabled();
    }

    /** A screen reader is running: accessibility on and touch exploration on. */
    public boolean isScreenReaderActive() {
        return isAccessibilityEnabled() && isTouchExplorationEnabled();
    }

    public boolean isScreenReaderEnabled() {
        return isScreenReaderActive();
    }

    public boolean isEnabled() {
        return isScreenReaderActive();
    }

    public void setMode(ScreenReaderMode mode) {
        mMode = mode;
    }

    public ScreenReaderMode getMode() {
        return mMode;
    }

    /** On a new field, tells the user which kind of field the keyboard now types into. */
    public void handleStartInputView(KeyboardSwitcher2 view, EditorInfo editorInfo, boolean restarting) {
        if (restarting || editorInfo == null) {
            return;
        }
        final int variation = editorInfo.inputType & InputType.TYPE_MASK_VARIATION;
        final boolean password = (editorInfo.inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT
                && (variation == InputType.TYPE_TEXT_VARIATION_PASSWORD
                || variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD);
        view.announceForAccessibility(view.getContext().getString(password
                ? com.amazon.textinput.R.string.spoken_password_field
                : com.amazon.textinput.R.string.spoken_keyboard_shown));
    }
}
