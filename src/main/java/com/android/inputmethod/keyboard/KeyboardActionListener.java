package com.android.inputmethod.keyboard;

import com.android.inputmethod.latin.BatchInputResult;

/**
 * Receives what the keyboard views do: key presses, text, gestures, more keys and the AI writing-help
 * buttons. Every method has an empty default, so a view may hold a listener that ignores them all.
 */
public interface KeyboardActionListener {
    /** A listener that does nothing, for views that have none yet. */
    KeyboardActionListener EMPTY_LISTENER = new KeyboardActionListener() {};
    /** The same do-nothing listener under its other name. */
    KeyboardActionListener DEFAULT_LISTENER = EMPTY_LISTENER;
    default boolean onCustomRequest(int requestCode) { return false; }
    default void onCodeInput(int primaryCode, int x, int y, boolean isKeyRepeat) { }
    default void hapticAndAudioFeedback(int primaryCode, int repeatCount) { }
    default void onReleaseKey(int primaryCode, boolean withSliding) { }
    default void onTextInput(String text) { }
    default void onCopyAIAnswerClicked(String answer) { }
    default void onInsertAIAnswerClicked(String answer) { }
    default void onGenAIButtonClicked(int eventId) { }
    default void beforeSwitchToAIChangeToneViewA11Y() { }
    default void onChangeToneButtonClicked(ToneOption tone, int eventId) { }
    default void beforeSwitchToAIWaitingViewA11Y() { }
    default void afterSwitchToAIWaitingViewA11Y(ToneOption tone, int eventId) { }
    default void onUndoAIAnswerClicked() { }
    default void onEndBatchInput(BatchInputResult batchInput) { }
    default void onStartBatchInput() { }
    default void onCancelBatchInput() { }
    default void onUpdateBatchInput(BatchInputResult batchInput) { }
    default void onLongPressingAndShowingMoreKeys() { }
    default void onFinishShowingMoreKeys() { }
    default void onPressKey(int primaryCode, int repeatCount, boolean isSinglePointer) { }
    default void onFinishSlidingInput() { }
    default void onCancelInput() { }
}
