package com.android.inputmethod.latin.utils;

import java.util.Locale;

/**
 * Writing scripts of languages and characters. The ids are the ones the engines use.
 */
public final class ScriptUtils {
    public static final int SCRIPT_UNKNOWN = -1;
    public static final int SCRIPT_ARABIC = 0;
    public static final int SCRIPT_ARMENIAN = 1;
    public static final int SCRIPT_BENGALI = 2;
    public static final int SCRIPT_CYRILLIC = 3;
    public static final int SCRIPT_DEVANAGARI = 4;
    public static final int SCRIPT_GEORGIAN = 5;
    public static final int SCRIPT_GREEK = 6;
    public static final int SCRIPT_HEBREW = 7;
    public static final int SCRIPT_KANNADA = 8;
    public static final int SCRIPT_KHMER = 9;
    public static final int SCRIPT_LAO = 10;
    public static final int SCRIPT_LATIN = 11;
    public static final int SCRIPT_MALAYALAM = 12;
    public static final int SCRIPT_MYANMAR = 13;
    public static final int SCRIPT_SINHALA = 14;
    public static final int SCRIPT_TAMIL = 15;
    public static final int SCRIPT_TELUGU = 16;
    public static final int SCRIPT_THAI = 17;

    /** Unicode scripts in the order of the ids above. */
    private static final Character.UnicodeScript[] SCRIPTS = {
            Character.UnicodeScript.ARABIC, Character.UnicodeScript.ARMENIAN, Character.UnicodeScript.BENGALI,
            Character.UnicodeScript.CYRILLIC, Character.UnicodeScript.DEVANAGARI, Character.UnicodeScript.GEORGIAN,
            Character.UnicodeScript.GREEK, Character.UnicodeScript.HEBREW, Character.UnicodeScript.KANNADA,
            Character.UnicodeScript.KHMER, Character.UnicodeScript.LAO, Character.UnicodeScript.LATIN,
            Character.UnicodeScript.MALAYALAM, Character.UnicodeScript.MYANMAR, Character.UnicodeScript.SINHALA,
            Character.UnicodeScript.TAMIL, Character.UnicodeScript.TELUGU, Character.UnicodeScript.THAI,
    };

    private static final String[][] LANGUAGES = {
            {"ar", "fa", "ur"}, {"hy"}, {"bn", "as"}, {"ru", "uk", "bg", "be", "sr", "mk", "kk", "ky", "mn", "tg"},
            {"hi", "mr", "ne", "sa"}, {"ka"}, {"el"}, {"he", "iw", "yi"}, {"kn"}, {"km"}, {"lo"}, {},
            {"ml"}, {"my"}, {"si"}, {"ta"}, {"te"}, {"th"},
    };

    private ScriptUtils() {
    }

    /**
     * The script of a locale's language. Languages not listed are written in Latin; a null
     * locale gives {@code defaultScript}.
     */
    public static int a(Locale locale, int defaultScript) {
        if (locale == null) {
            return defaultScript;
        }
        final String language = locale.getLanguage();
        for (int script = 0; script < LANGUAGES.length; script++) {
            for (String l : LANGUAGES[script]) {
                if (l.equals(language)) {
                    return script;
                }
            }
        }
        return language.isEmpty() ? defaultScript : SCRIPT_LATIN;
    }

    /**
     * Whether a code point is a letter of the script. Latin also takes the letters of the
     * Latin-1 supplement and extensions; scripts with combining marks take their marks too.
     */
    public static boolean a(int codePoint, int scriptId) {
        if (scriptId < 0 || scriptId >= SCRIPTS.length) {
            return false;
        }
        if (!Character.isLetter(codePoint) && Character.getType(codePoint) != Character.NON_SPACING_MARK
                && Character.getType(codePoint) != Character.COMBINING_SPACING_MARK) {
            return false;
        }
        return Character.UnicodeScript.of(codePoint) == SCRIPTS[scriptId];
    }
}
