package com.android.inputmethod.latin.settings;

import com.android.inputmethod.latin.InputAttributes;

import java.util.Locale;

/**
 * The settings the keyboard switcher and the service read, under their short names.
 * SettingsValues fills them.
 */
public class g {
    /** The editor's attributes. */
    public final InputAttributes Q;
    /** The locale the settings were read in. */
    public final Locale r;
    /** Configuration.ORIENTATION_PORTRAIT (1) or LANDSCAPE (2). */
    public final int t;
    /** Split keyboard wanted in portrait. */
    public final boolean O;
    /** Split keyboard wanted in landscape. */
    public final boolean P;
    /** Split keyboard wanted in the voice-assistant mode. */
    public final boolean l;
    /** The suggestion strip is shown. */
    public final boolean k;
    /** A hardware keyboard is attached. */
    public final boolean s_2;
    /** Voice input is on. */
    public final boolean y;

    protected g(InputAttributes inputAttributes, Locale locale, int orientation, boolean splitPortrait,
            boolean splitLandscape, boolean splitInVoiceMode, boolean showSuggestions, boolean hardwareKeyboard,
            boolean voiceInput) {
        Q = inputAttributes;
        r = locale;
        t = orientation;
        O = splitPortrait;
        P = splitLandscape;
        l = splitInVoiceMode;
        k = showSuggestions;
        s_2 = hardwareKeyboard;
        y = voiceInput;
    }

    /** The split layout is wanted for the current orientation. */
    public boolean d() {
        return (t == 1 && O) || (t == 2 && P);
    }
}
