/*
 * Captures keyboard settings at construction, for one set of resources and input attributes. It
 * combines preference values read through SettingsManager with resource flags and the current
 * screen-reader state. SettingsManager builds a new instance in loadSettingsInLocale, which its
 * preference listener calls, so fields here never change and a preference change shows up only in
 * a new snapshot. The touch-exploration state read at construction turns off auto-correction and
 * emoji prediction, and hasKeyboardStateChanged later compares against it to tell when the
 * snapshot is out of date.
 */
package com.amazon.inputmethod.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.amazon.inputmethod.keyboard.AuxiliaryKeyboardSwitcher;
import com.android.inputmethod.accessibility.ScreenReaderManager;
import com.amazon.textinput.R;
import com.android.inputmethod.latin.InputAttributes;
import com.android.inputmethod.latin.settings.SettingsValues;
import com.android.inputmethod.latin.utils.InputTypeUtils;

public class SettingsSnapshot extends SettingsValues {
    private final boolean gestureInputEnabled;
    public final boolean autoCapEnabled;
    public final boolean experimentalCandidates;
    public final boolean confirmBeforeAction;
    public final boolean autoCorrectionEnabled;
    public final boolean spellCheckingEnabled;
    public final boolean nextWordPredictionEnabled;
    public final boolean emojiPredictionEnabled;
    public final boolean wordLearningEnabled;
    public final boolean fuzzyPinyinEnabled;
    public final boolean[] fuzzyPinyinFlags = new boolean[12];
    public final boolean differentLayout;
    public final boolean knightModeEnabled;
    private final boolean initialKeyboardFlag;
    public final boolean ignoreAudioRecorderPermission;

    public SettingsSnapshot(Context context, SharedPreferences prefs, Resources res, InputAttributes inputAttributes) {

        // Must come first; the mInputAttributes fields read below belong to SettingsValues.
        super(context, prefs, res, inputAttributes);

        gestureInputEnabled = SettingsManager.e(prefs, res);

        // Auto-cap needs all three: language support in resources, the user preference (default
        // true) and the editor asking for capitals.
        autoCapEnabled = res.getBoolean(R.bool.current_language_supports_autocap)
            && SettingsManager.isAutoCapEnabled(prefs)
            && mInputAttributes.asksForCapitals;

        experimentalCandidates = res.getBoolean(R.bool.current_language_supports_exp_candidate);

        confirmBeforeAction = res.getBoolean(R.bool.current_language_confirm_before_perform_action);

        // Touch-exploration state is captured once; it turns off auto-correction and emoji
        // prediction and is the baseline for hasKeyboardStateChanged.
        initialKeyboardFlag = ScreenReaderManager.getInstance().isTouchExplorationEnabled();

        autoCorrectionEnabled = SettingsManager.isAutoCorrectionEnabled(prefs)
            && !mInputAttributes.isAutoCorrectionOff
            && !initialKeyboardFlag;

        spellCheckingEnabled = SettingsManager.isSpellCheckingEnabled(prefs);

        nextWordPredictionEnabled = SettingsManager.isNextWordPredictionEnabled(prefs);

        emojiPredictionEnabled = res.getBoolean(R.bool.enable_emoji_prediction)
            && !initialKeyboardFlag
            && !AuxiliaryKeyboardSwitcher.getInstance().isEmojiPredictionBlocked();

        wordLearningEnabled = SettingsManager.isWordLearningEnabled(prefs);

        fuzzyPinyinEnabled = SettingsManager.isFuzzyPinyinEnabled(prefs);

        // Each index stands for one fuzzy pair, so readers rely on positions 0 to 11 staying in
        // this order. Only c=ch, s=sh, z=zh, an=ang and en=eng default to true.
        fuzzyPinyinFlags[0] = prefs.getBoolean("c=ch", true);
        fuzzyPinyinFlags[1] = prefs.getBoolean("s=sh", true);
        fuzzyPinyinFlags[2] = prefs.getBoolean("z=zh", true);
        fuzzyPinyinFlags[3] = prefs.getBoolean("f=h", false);
        fuzzyPinyinFlags[4] = prefs.getBoolean("g=k", false);
        fuzzyPinyinFlags[5] = prefs.getBoolean("l=n", false);
        fuzzyPinyinFlags[6] = prefs.getBoolean("l=r", false);
        fuzzyPinyinFlags[7] = prefs.getBoolean("an=ang", true);
        fuzzyPinyinFlags[8] = prefs.getBoolean("en=eng", true);
        fuzzyPinyinFlags[9] = prefs.getBoolean("in=ing", false);
        fuzzyPinyinFlags[10] = prefs.getBoolean("ian=iang", false);
        fuzzyPinyinFlags[11] = prefs.getBoolean("uan=uang", false);

        // True unless the editor's input type counts as a no-prediction type; the resource flag
        // for showing suggestions despite flags is passed into that check.
        differentLayout = !InputTypeUtils.isNoPredictionInputType(mInputAttributes.inputType, SettingsManager.showSuggestionsDespiteFlags(res));

        knightModeEnabled = prefs.getBoolean("pref_split_keyboard_knight_mode", true);

        ignoreAudioRecorderPermission = prefs.getBoolean("pref_ignore_audio_recorder_permission_request", false);
    }

    /**
     * Requires both the stored gesture flag and the locale check. The two arguments are joined as
     * "first:second" and looked up in SettingsManager's gesture set, and an empty set allows any
     * non-empty pair.
     */
    public boolean isGestureInputAllowed(String keyboardlayoutSet, String keyboardState) {
        return gestureInputEnabled && SettingsManager.isGestureInputLocale(keyboardlayoutSet, keyboardState);
    }

    /**
     * True once touch exploration has been toggled since construction, meaning the fields derived
     * from it are stale.
     */
    public boolean hasKeyboardStateChanged() {
        return initialKeyboardFlag != ScreenReaderManager.getInstance().isTouchExplorationEnabled();
    }
}
