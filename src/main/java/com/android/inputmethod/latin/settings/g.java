package com.android.inputmethod.latin.settings;

import com.android.inputmethod.latin.InputAttributes;

import java.util.Locale;

/**
 * The settings the keyboard switcher and the service read, under their short names.
 * SettingsValues fills them.
 */
public class g {
    /** The editor's attributes. */
    public final InputAttributes mInputAttributes;
    /** The locale the settings were read in. */
    public final Locale mLocale;
    /** Configuration.ORIENTATION_PORTRAIT (1) or LANDSCAPE (2). */
    public final int mDisplayOrientation;
    /** Split keyboard wanted in portrait. */
    public final boolean mSplitInPortrait;
    /** Split keyboard wanted in landscape. */
    public final boolean mSplitInLandscape;
    /** Split keyboard wanted in the voice-assistant mode. */
    public final boolean mSplitInVoiceMode;
    /** The suggestion strip is shown. */
    public final boolean mSuggestionStripShown;
    /** A hardware keyboard is attached. */
    public final boolean mHasHardwareKeyboard;
    /** Voice input is on. */
    public final boolean mVoiceInputEnabled;

    protected g(InputAttributes inputAttributes, Locale locale, int orientation, boolean splitPortrait,
            boolean splitLandscape, boolean splitInVoiceMode, boolean showSuggestions, boolean hardwareKeyboard,
            boolean voiceInput) {
        mInputAttributes = inputAttributes;
        mLocale = locale;
        mDisplayOrientation = orientation;
        mSplitInPortrait = splitPortrait;
        mSplitInLandscape = splitLandscape;
        mSplitInVoiceMode = splitInVoiceMode;
        mSuggestionStripShown = showSuggestions;
        mHasHardwareKeyboard = hardwareKeyboard;
        mVoiceInputEnabled = voiceInput;
    }

    /** The split layout is wanted for the current orientation. */
    public boolean isSplitKeyboardWanted() {
        return (mDisplayOrientation == 1 && mSplitInPortrait) || (mDisplayOrientation == 2 && mSplitInLandscape);
    }
}
