package com.android.inputmethod.latin;

import android.inputmethodservice.InputMethodService;
import android.view.inputmethod.EditorInfo;

import java.util.Locale;

/**
 * The input method service the keyboard builds on: the questions the keyboard switcher asks
 * when it builds a layout, and the hooks around showing the input view.
 */
public abstract class InputMethodServiceBase extends InputMethodService {
    public InputMethodServiceBase() {
    }

    @Override
    public void onStartInputView(EditorInfo editorInfo, boolean restarting) {
        super.onStartInputView(editorInfo, restarting);
        startShowingInputView();
    }

    @Override
    public void onFinishInputView(boolean finishingInput) {
        stopShowingInputView();
        super.onFinishInputView(finishingInput);
    }

    /** Called when the input view starts showing a field. */
    public void startShowingInputView() {
    }

    /** Called when the input view stops showing a field. */
    public void stopShowingInputView() {
    }

    /** The layout gets a language switch key (-10). */
    public boolean shouldShowLanguageSwitchKey() {
        return false;
    }

    /** The layout gets an emoji key (-11). */
    public boolean shouldEnableEmojiKey() {
        return true;
    }

    /** The layout gets a dictation key (-7). */
    public boolean shouldShowVoiceInputKey() {
        return false;
    }

    /** The split variant of the layout is used. */
    public boolean shouldEnableSplitLayout() {
        return false;
    }

    /** The layout gets a settings key (-6). */
    public boolean shouldEnableSettingsKey() {
        return true;
    }

    /** The layout gets the handwriting keys for this locale. */
    public boolean shouldEnableHandwriting(Locale locale) {
        return false;
    }

    /** The alternative more-keys set is used. */
    public boolean shouldUseAltMoreKeys() {
        return false;
    }

    /** The emoji palette was shown. */
    public void onEmojiKeyboardVisible() {
    }

    /** Moves to the next input language. */
    public void switchToNextSubtype() {
    }
}
