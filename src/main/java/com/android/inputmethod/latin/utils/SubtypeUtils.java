package com.android.inputmethod.latin.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodSubtype;

/**
 * Reads what the input-method XML says about a subtype.
 */
public final class SubtypeUtils {
    /** The extra value key naming a subtype's keyboard layout set. */
    public static final String KEYBOARD_LAYOUT_SET = "KeyboardLayoutSet";
    /** The layout used when a subtype names none. */
    public static final String DEFAULT_LAYOUT = "qwerty";

    private SubtypeUtils() {
    }

    /** Nothing to load: the names come from each subtype's extra value. */
    public static void init(Context context) {
    }

    /** The name of the subtype's keyboard layout set. */
    public static String getSubtypeLayoutName(InputMethodSubtype subtype) {
        if (subtype == null) {
            return DEFAULT_LAYOUT;
        }
        final String layout = subtype.getExtraValueOf(KEYBOARD_LAYOUT_SET);
        return layout == null || layout.isEmpty() ? DEFAULT_LAYOUT : layout;
    }

    /** The settings screen asks with this name for the layout the subtype's keyboard uses. */
    public static String getSubtypeLocale(InputMethodSubtype subtype) {
        return getSubtypeLayoutName(subtype);
    }
}
