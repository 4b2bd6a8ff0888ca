package com.amazon.inputmethod.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.textinput.R;
import com.android.inputmethod.keyboard.KeyboardTheme;
import com.android.inputmethod.latin.InputAttributes;
import com.android.inputmethod.latin.settings.SettingsValues;
import com.android.inputmethod.latin.settings.d;
import com.android.inputmethod.latin.utils.RunInLocale;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Settings holder class with global access via a static instance.
 * Loading of settings can be done at any time, but are protected by a lock so that
 * subsequent reads of the settings reflect a single, consistent state.
 */
public final class SettingsManager extends d implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Serializes replacement of the snapshot. It must be reentrant because
     * onSharedPreferenceChanged holds it while calling loadSettingsInLocale, which locks again.
     */
    private final ReentrantLock lock = new ReentrantLock();

    /**
     * Volatile, so getCurrentSettings can read the latest snapshot without locking. It stays null
     * until the first loadSettingsInLocale.
     */
    private volatile SettingsSnapshot settings;
    private SharedPreferences preferences;
    private Context context;
    private Resources resources;

    /**
     * These static sets are filled from resources by initialize() and shared by all callers.
     */
    private static final HashSet<String> gestureLocales = new HashSet();
    private static final HashSet<String> splitKeyboardLayouts = new HashSet();
    private static final HashSet<String> dictationLocales = new HashSet();
    private static final HashSet<String> voiceInputLocales = new HashSet();

    private static final SettingsManager instance = new SettingsManager();
    private static boolean initialized = false;

    private SettingsManager() { }

    // Registers the shared instance with the base settings holder.
    static {
        d.a(instance);
    }

    public static SettingsManager getInstance() {
        return instance;
    }

    /**
     * Each set is filled only while empty, so repeat calls skip reloading. A resource array with
     * no entries leaves its set empty, and it is read again on the next call.
     */
    public static void initialize(Context context) {
        if (gestureLocales.isEmpty()) {
            gestureLocales.addAll(Arrays.asList(getGestureInputLocales(context.getResources())));
        }

        if (splitKeyboardLayouts.isEmpty()) {
            splitKeyboardLayouts.addAll(Arrays.asList(getSplitKeyboardLayouts(context.getResources())));
        }

        if (dictationLocales.isEmpty()) {
            dictationLocales.addAll(Arrays.asList(getDictationLocales(context.getResources())));
        }

        if (voiceInputLocales.isEmpty()) {
            voiceInputLocales.addAll(Arrays.asList(getVoiceInputLocales(context.getResources())));
        }
        instance.loadSettings(context);
    }

    /**
     * Applies the keyboard theme when exactly one theme id is configured.
     */
    static void applyKeyboardTheme(SharedPreferences prefs, Resources res) {

        String[] keyboardThemeId = res.getStringArray(R.array.keyboard_theme_ids);

        if (keyboardThemeId != null && keyboardThemeId.length == 1) {
            KeyboardTheme.saveKeyboardThemeId(keyboardThemeId[0], prefs);
        }
    }

    public static void toggleKnightMode(SharedPreferences prefs, SettingsSnapshot snapshot) {

        // Writes the inverse of the snapshot's value, not of the stored preference. The snapshot
        // catches up only when the change listener reloads it.
        boolean isKnightModeEnabled = !snapshot.knightModeEnabled;

        prefs.edit().putBoolean("pref_split_keyboard_knight_mode", isKnightModeEnabled).apply();

    }

    public static void setVoiceInput(SharedPreferences prefs, boolean isVoiceInputEnabled) {
        prefs.edit().putBoolean("voice_input", isVoiceInputEnabled).apply();
    }

    /**
     * Gets autocapitalization setting.
     * @return true if enabled, false otherwise
     */
    public static boolean isAutoCapEnabled(SharedPreferences prefs) {

        return prefs.getBoolean("auto_cap", true);
    }

    /**
     * Whether the given layout supports the split keyboard.
     */
    public static boolean isSplitKeyboardLayout(String s) {
        // A null or empty layout never matches.
        return !TextUtils.isEmpty(s) && splitKeyboardLayouts.contains(s);
    }

    /**
     * Whether gesture input should be enabled for the provided locale and PFM
     */
    public static boolean isGestureInputLocale(String lang, String pfm) {

        // An empty gestureLocales set allows every non-empty pair. Otherwise the exact "lang:pfm"
        // string must be listed, e.g. lang "en" with pfm "P1" needs "en:P1".
        return !TextUtils.isEmpty(lang) && !TextUtils.isEmpty(pfm)
                && (gestureLocales.isEmpty()
                || gestureLocales.contains(String.format(Locale.US, "%s:%s", lang, pfm)));

    }

    static String[] getGestureInputLocales(Resources res) {
        return res.getStringArray(R.array.enabled_locales_and_layouts_for_gesture_input);
    }

    /**
     * This builds no snapshot, so settings stays null until loadSettingsInLocale runs.
     */
    private void loadSettings(Context context) {

        this.context = context;
        this.resources = context.getResources();
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);

        applyKeyboardTheme(preferences, resources);
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Gets auto-correction setting.
     * @return true if enabled, false otherwise
     */
    public static boolean isAutoCorrectionEnabled(SharedPreferences prefs) {

        return prefs.getBoolean("auto_correction", true);
    }

    /**
     * Whether dictation is allowed for the provided locale and PFM
     */
    public static boolean isDictationAllowed(String lang, String pfm) {

        // The bare language must be in dictationLocales, and voiceInputLocales must hold either
        // "lang:ALL_PFMS" or "lang:pfm". Unlike the gesture check, empty sets deny everything.
        return !TextUtils.isEmpty(lang)
                && !TextUtils.isEmpty(pfm)
                && dictationLocales.contains(lang)
                && (voiceInputLocales.contains(String.format(Locale.US, "%s:%s", lang, "ALL_PFMS"))
                    || voiceInputLocales.contains(String.format(Locale.US, "%s:%s", lang, pfm)));

    }

    static String[] getSplitKeyboardLayouts(Resources res) {
        return res.getStringArray(R.array.enabled_layouts_for_split_keyboard);
    }

    public static boolean isDictationAvailable() {
        return !dictationLocales.isEmpty();
    }

    /**
     * Gets spell checking setting.
     * @return true if enabled, false otherwise
     */
    public static boolean isSpellCheckingEnabled(SharedPreferences prefs) {

        return prefs.getBoolean("spell_checking", true);
    }

    static String[] getDictationLocales(Resources res) {
        return res.getStringArray(R.array.config_dictation_support_locales);
    }

    /**
     * Whether next word prediction is enabled
     */
    public static boolean isNextWordPredictionEnabled(SharedPreferences prefs) {

        return prefs.getBoolean("next_word_prediction", true);
    }

    static String[] getVoiceInputLocales(Resources res){
        return res.getStringArray(R.array.supported_locales_and_pfms_for_voice_input);
    }

    /**
     * Gets pinyin fuzzy input setting.
     * @return true if enabled, false otherwise
     */
    public static boolean isFuzzyPinyinEnabled(SharedPreferences prefs) {

        return prefs.getBoolean("fuzzy_pinyin", true);
    }

    static boolean showSuggestionsDespiteFlags(Resources res) {
        return res.getBoolean(R.bool.current_language_show_suggestions_despite_flags);
    }

    /**
     * Whether to enable client-side word learning
     *
     * @return True if word learning is enabled, false otherwise
     */
    public static boolean isWordLearningEnabled(SharedPreferences prefs) {

        return prefs.getBoolean("input_word_learning", true);
    }

    /**
     * Loads the settings values for the specified locale.
     *
     * This method takes a lock so that the settings are replaced as a single, consistent state.
     *
     * @param newLocale locale
     * @param inputAttributes Input Attributes
     */
    public void loadSettingsInLocale(Context context, final Locale newLocale, final InputAttributes inputAttributes) {
        // The context is reassigned while the lock is held, so it changes together with the
        // snapshot.
        lock.lock();
        this.context = context;
        try {
            final SharedPreferences preferences = this.preferences;
            // The snapshot is built with resources for newLocale through RunInLocale, using the
            // preferences captured just above.
            this.settings = new RunInLocale<SettingsSnapshot>() {
                @Override
                protected SettingsSnapshot job(Resources res) {
                    return createSettings(res);
                }

                protected SettingsSnapshot createSettings(Resources res) {
                    return new SettingsSnapshot(context, preferences, res, inputAttributes);
                }
            }.runInLocale(resources, newLocale);
        } finally {
            lock.unlock();
        }
    }

    public SettingsSnapshot getCurrentSettings() {
        return this.settings;
    }

    @Override
    public SettingsValues d() {
        return getCurrentSettings();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {

        // Changes to keys starting with "emoji" never trigger a reload.
        if (key != null && key.startsWith("emoji")) {
            return;
        }

        lock.lock();
        try {
            // Skip changes that arrive before the settings have been loaded.
            if (settings == null) {
                Log.w("Settings", "onSharedPreferenceChanged called before loadSettings.");
                return;
            }
            // Re-entering the lock here is allowed by ReentrantLock; the hold count returns to
            // zero once both unlocks run.
            loadSettingsInLocale(context, settings.mLocale, settings.mInputAttributes);
        } finally {
            lock.unlock();
        }
    }
}
