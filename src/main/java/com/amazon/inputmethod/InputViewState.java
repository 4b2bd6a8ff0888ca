/*
 * Process-wide singleton holding which AI view is shown, the keyboard layout in use and up to
 * three texts for that view. Callers write parts through setters and read them back; reset, also
 * run by the private constructor, returns to NONE with all other fields null.
 */
package com.amazon.inputmethod;

import com.android.inputmethod.keyboard.KeyboardLayoutInfo;

/**
 * Small singleton class to keep the state of the AI views.
 */
public class InputViewState {

    private static final InputViewState INSTANCE = new InputViewState();

    private AiViewType viewState;
    private KeyboardLayoutInfo keyboard;
    private String firstText;
    private String secondText;
    private String thirdText;

    private InputViewState() {
        reset();
    }

    public static InputViewState getInstance() {
        return INSTANCE;
    }

    /**
     * Each setter replaces only its own part; reset() is the one call that clears everything
     * together.
     */
    public void setViewState(AiViewType viewState) {
        this.viewState = viewState;
    }

    public void setKeyboard(KeyboardLayoutInfo keyboard) {
        this.keyboard = keyboard;
    }

    public void setTexts(String firstText, String secondText, String thirdText) {
        this.firstText = firstText;
        this.secondText = secondText;
        this.thirdText = thirdText;
    }

    public void reset() {
        viewState = AiViewType.NONE;
        keyboard = null;
        firstText = null;
        secondText = null;
        thirdText = null;
    }

    public AiViewType getViewState() {
        return viewState;
    }

    public KeyboardLayoutInfo getKeyboard() {
        return keyboard;
    }

    public String getFirstText() {
        return firstText;
    }

    public String getSecondText() {
        return secondText;
    }

    public String getThirdText() {
        return thirdText;
    }

    /**
     * NONE is the state after construction or reset.
     */
    public enum AiViewType {
        AI_CHANGE_TONE_VIEW,
        AI_WAITING_VIEW,
        AI_ANSWER_VIEW,
        AI_DIALOG_VIEW,
        NONE
    }
}
