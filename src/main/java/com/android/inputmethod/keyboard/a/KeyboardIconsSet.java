package com.android.inputmethod.keyboard.a;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.amazon.textinput.R;

/**
 * The icons keys are drawn with, by name and id.
 */
public final class KeyboardIconsSet {
    /** Icon names; an icon's id is its index plus one, 0 is no icon. */
    private static final String[] NAMES = {
            "shift_key", "shift_key_shifted", "shift_key_locked", "delete_key", "settings_key", "enter_key",
            "search_key", "go_key", "send_key", "next_key", "done_key", "previous_key", "emoji_key",
            "language_switch_key", "voice_key", "handwriting_key",
    };
    private static final int[] DRAWABLES = {
            R.drawable.sym_keyboard_shift, R.drawable.sym_keyboard_shift, R.drawable.sym_keyboard_shift_locked,
            R.drawable.sym_keyboard_delete, R.drawable.sym_keyboard_settings, R.drawable.sym_keyboard_return,
            R.drawable.sym_keyboard_search, R.drawable.sym_keyboard_go, R.drawable.sym_keyboard_send,
            R.drawable.sym_keyboard_next, R.drawable.sym_keyboard_done, R.drawable.sym_keyboard_previous,
            R.drawable.sym_keyboard_emoji, R.drawable.sym_keyboard_language_switch, R.drawable.sym_keyboard_voice,
            R.drawable.mode_writing_pad,
    };
    /** The word drawn with each icon, as its art is a plain shape. */
    private static final String[] WORDS = {
            "shift", "SHIFT", "CAPS", "delete", "settings", "enter", "search", "go", "send", "next", "done", "prev",
            "emoji", "lang", "voice", "write",
    };
    /** The art of a button shown outside the keyboard, which carries its word; 0 where no button shows the icon. */
    private static final int[] BUTTONS = {
            0, 0, 0, R.drawable.button_delete, R.drawable.button_settings, R.drawable.button_enter,
            R.drawable.button_search, R.drawable.button_go, R.drawable.button_send, R.drawable.button_next,
            R.drawable.button_done, R.drawable.button_previous, R.drawable.button_emoji, 0, 0, 0,
    };

    private final Context mThemeContext;

    public KeyboardIconsSet(Context themeContext) {
        mThemeContext = themeContext;
    }

    /** The id of an icon name, or 0 when there is no such icon. */
    public static int getIconId(String name) {
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equals(name)) {
                return i + 1;
            }
        }
        return 0;
    }

    /** The drawable of an icon id as the keyboard draws it (the keyboard writes its word), or null. */
    public Drawable keyIcon(int iconId) {
        return drawable(DRAWABLES, iconId);
    }

    /** The drawable, with its word, of a button outside the keyboard for an icon id, or null. */
    public Drawable buttonDrawable(int iconId) {
        return drawable(BUTTONS, iconId);
    }

    private Drawable drawable(int[] drawables, int iconId) {
        if (iconId <= 0 || iconId > drawables.length || drawables[iconId - 1] == 0) {
            return null;
        }
        return mThemeContext.getDrawable(drawables[iconId - 1]);
    }

    /** The word that names an icon id's key, or null. */
    public static String wordOf(int iconId) {
        return iconId <= 0 || iconId > WORDS.length ? null : WORDS[iconId - 1];
    }
}
