package com.android.inputmethod.latin.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.provider.Settings;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.latin.InputAttributes;

import java.util.Collections;
import java.util.Locale;
import java.util.Set;

/**
 * The settings for one locale and one editor, read once from the preferences, the resources
 * (already in the target locale) and the configuration.
 */
public class SettingsValues extends g {
    public final Locale locale;
    public final int orientation;
    public final int screenLayout;
    public final boolean splitKeyboardLeft;
    public final boolean splitKeyboardRight;
    public final boolean spellCheckerEnabled;
    public final boolean suppressImeWithHardwareKeyboard;
    public final boolean soundOn;
    public final boolean vibrateOn;
    public final float keypressSoundVolume;
    private final boolean mShowSuggestions;
    private final boolean mVoiceInput;

    public SettingsValues(Context context, SharedPreferences prefs, Resources res, InputAttributes inputAttributes) {
        // The spell checker reads the settings with no editor.
        this(context, prefs, res.getConfiguration(),
                inputAttributes != null ? inputAttributes : new InputAttributes(null, false, null));
    }

    @SuppressWarnings("deprecation")
    private SettingsValues(Context context, SharedPreferences prefs, Configuration conf, InputAttributes ia) {
        super(ia, conf.locale, conf.orientation,
                splitSet(prefs).contains(d.SPLIT_PORTRAIT),
                splitSet(prefs).contains(d.SPLIT_LANDSCAPE),
                prefs.getBoolean(d.PREF_SPLIT_KEYBOARD_VOICE_MODE, false),
                prefs.getBoolean(d.PREF_SHOW_SUGGESTIONS, true) && ia.shouldShowSuggestions,
                conf.keyboard == Configuration.KEYBOARD_QWERTY
                        && conf.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO,
                prefs.getBoolean(d.PREF_VOICE_INPUT, true));
        locale = mLocale;
        orientation = mDisplayOrientation;
        screenLayout = d.getScreenLayout(conf);
        splitKeyboardLeft = mSplitInPortrait;
        splitKeyboardRight = mSplitInLandscape;
        spellCheckerEnabled = prefs.getBoolean("spell_checking", true);
        suppressImeWithHardwareKeyboard = Settings.Secure.getInt(context.getContentResolver(),
                "show_ime_with_hard_keyboard", 0) == 0;
        soundOn = prefs.getBoolean(d.PREF_SOUND_ON, false);
        vibrateOn = prefs.getBoolean(d.PREF_VIBRATE_ON, false);
        keypressSoundVolume = -1f;
        mShowSuggestions = prefs.getBoolean(d.PREF_SHOW_SUGGESTIONS, true);
        mVoiceInput = mVoiceInputEnabled;
    }

    private static Set<String> splitSet(SharedPreferences prefs) {
        final Set<String> set = prefs.getStringSet(d.PREF_SPLIT_KEYBOARD, null);
        return set == null ? Collections.<String>emptySet() : set;
    }

    /** The editor's input type differs from the one these settings were read for. */
    public boolean requiresReload(EditorInfo editorInfo) {
        return !mInputAttributes.isSameInputType(editorInfo);
    }

    /** A field where nothing may be learned or predicted (incognito or password). */
    public boolean isPrivateField(EditorInfo editorInfo) {
        return new InputAttributes(editorInfo, false, null).isPrivate;
    }

    @SuppressWarnings("deprecation")
    public boolean matchesConfiguration(Configuration conf) {
        return conf.orientation == orientation && d.getScreenLayout(conf) == screenLayout
                && (locale == null ? conf.locale == null : locale.equals(conf.locale));
    }

    /** The editor is the same field these settings were read for. */
    public boolean isInputRestart(EditorInfo editorInfo) {
        return mInputAttributes.isSameField(editorInfo);
    }

    /** The editor asked for completions from the keyboard. */
    public boolean supportsCompletions() {
        return (mInputAttributes.inputType & InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE) != 0;
    }

    public boolean isSuggestionStripEnabled() {
        return mShowSuggestions;
    }

    /** Voice input is on for these settings. */
    public boolean isDictationAvailable() {
        return mVoiceInput;
    }
}
