package com.android.inputmethod.latin.utils;

import android.content.Context;
import android.preference.PreferenceManager;

import com.amazon.textinput.R;

/**
 * Work done once when the keyboard service starts.
 */
public final class ImeStartup {
    private static final float MIN_FONT_SCALE = 0.85f;
    private static final float MAX_FONT_SCALE = 1.3f;

    private ImeStartup() {
    }

    /** Writes the default values of the settings that have none yet. */
    public static void performStartup(Context context) {
        PreferenceManager.setDefaultValues(context, R.xml.firekeyboard_prefs, false);
    }

    /**
     * A text size in pixels scaled by the user's font scale, kept within a range the suggestion
     * strip fits; with {@code allowShrink} false it never gets smaller than given.
     */
    public static float scaleTextSize(int sizePx, float fontScale, boolean allowShrink) {
        float scale = Math.max(MIN_FONT_SCALE, Math.min(MAX_FONT_SCALE, fontScale));
        if (!allowShrink) {
            scale = Math.max(1f, scale);
        }
        return sizePx * scale;
    }
}
