package com.android.inputmethod.latin.settings;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.amazon.textinput.R;

import java.util.HashSet;
import java.util.Set;

/**
 * Holds the live settings provider and reads and writes preferences the keyboard core owns.
 */
public abstract class d {
    static final String PREF_SPLIT_KEYBOARD = "pref_split_keyboard";
    static final String PREF_SPLIT_KEYBOARD_VOICE_MODE = "pref_split_keyboard_voice_mode";
    static final String PREF_SHOW_SUGGESTIONS = "show_suggestions";
    static final String PREF_VOICE_INPUT = "voice_input";
    static final String PREF_SOUND_ON = "sound_on";
    static final String PREF_VIBRATE_ON = "vibrate_on";
    static final String PREF_GESTURE_INPUT = "gesture_input";
    /** Values of the split keyboard preference: split in portrait, split in landscape. */
    static final String SPLIT_PORTRAIT = "1";
    static final String SPLIT_LANDSCAPE = "2";

    private static volatile d sInstance;

    /** The current settings. */
    public abstract SettingsValues d();

    public static void a(d instance) {
        sInstance = instance;
    }

    static d getRegistered() {
        return sInstance;
    }

    /** Gesture typing is on: the build supports it and the user has not turned it off. */
    public static boolean e(SharedPreferences prefs, Resources res) {
        return isGestureInputAvailable(res) && prefs.getBoolean(PREF_GESTURE_INPUT, true);
    }

    public static boolean isGestureInputAvailable(Resources res) {
        return res.getBoolean(R.bool.config_gesture_input_enabled_by_build_config);
    }

    /** The kinds of key feedback the device offers; 0 hides the vibration setting. */
    public static int getKeyboardFeedbackFlags(Resources res) {
        return res.getInteger(R.integer.config_keyboard_feedback_flags);
    }

    public static int getScreenLayout(Configuration conf) {
        return conf.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }

    /** Turns the split keyboard on or off for the orientation the settings were read in. */
    public static void toggleSplitKeyboard(SharedPreferences prefs, g settings) {
        final Set<String> set = new HashSet<>();
        if (settings.mSplitInPortrait) {
            set.add(SPLIT_PORTRAIT);
        }
        if (settings.mSplitInLandscape) {
            set.add(SPLIT_LANDSCAPE);
        }
        final String current = settings.mDisplayOrientation == Configuration.ORIENTATION_LANDSCAPE ? SPLIT_LANDSCAPE : SPLIT_PORTRAIT;
        if (!set.remove(current)) {
            set.add(current);
        }
        prefs.edit().putStringSet(PREF_SPLIT_KEYBOARD, set).apply();
    }

    /** Turns the split keyboard of the voice-assistant mode on or off. */
    public static void toggleAlexaSplitKeyboard(SharedPreferences prefs, g settings) {
        prefs.edit().putBoolean(PREF_SPLIT_KEYBOARD_VOICE_MODE, !settings.mSplitInVoiceMode).apply();
    }
}
