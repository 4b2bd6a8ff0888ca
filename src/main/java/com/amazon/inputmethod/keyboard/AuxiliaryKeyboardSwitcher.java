/*
 * Swaps the visible part of the input view between mMainKeyboardFrame and a set of auxiliary
 * views: a candidate bar, shortcut, handwriting and shrink keyboards, and four AI views, all found
 * inside the view the base switcher inflates. a(boolean) looks those views up by id and attaches
 * the input method as their listener. The show methods hide mMainKeyboardFrame and set boolean
 * flags; the hide methods make the frame visible again and clear the flags; getVisibleKeyboardView
 * reads the flags to pick the current view. The AI show methods also report the shown view to
 * InputViewState, and lastUsedAlpha with editorInfo lets restoreLastKeyboard re-show the last
 * handwriting, shrink or alphabet choice. initialize must run before the overrides fire, since
 * they call keyboardListener unchecked, and a(boolean) must run before any show method.
 */
package com.amazon.inputmethod.keyboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import com.amazon.inputmethod.BaseInputMethod;
import com.amazon.inputmethod.InputViewState;
import com.amazon.inputmethod.SuggestionStripView;
import com.amazon.inputmethod.settings.SettingsManager;
import com.amazon.inputmethod.suggestions.AbstractCandidateBar;
import com.amazon.textinput.R;
import com.android.inputmethod.keyboard.Keyboard;
import com.android.inputmethod.keyboard.KeyboardSwitcher;
import com.android.inputmethod.latin.settings.g;

public final class AuxiliaryKeyboardSwitcher extends KeyboardSwitcher {

    /**
     * Created eagerly with the class, so getInstance always returns this one object, which
     * initialize then configures.
     */
    private static final AuxiliaryKeyboardSwitcher INSTANCE = new AuxiliaryKeyboardSwitcher();

    /**
     * Null until a(boolean) runs, or when the inflated layout lacks its id; each a(boolean) call
     * replaces it and the other view fields with fresh lookups.
     */
    private AbstractCandidateBar candidateView;
    // The container for the shortcut keyboard view.
    private SuggestionStripView shortcutKeyboardView;
    private SuggestionStripView handwritingKeyboardView;
    private SuggestionStripView shrinkKeyboardView;

    private SuggestionStripView aiChangeToneView;
    private SuggestionStripView aiWaitingView;
    private SuggestionStripView aiAnswerView;
    private SuggestionStripView aiDialogView;

    /**
     * The show methods keep at most one of handwritingActive and shrinkActive true, but the public
     * setters can change either one alone without touching visibility.
     */
    private boolean handwritingActive = false;
    private boolean shrinkActive = false;
    /**
     * Starts at -15, which restoreLastKeyboard treats like its default case.
     * showHandwritingKeyboard and showShrinkKeyboard set -24 and -25, and setAlphabetKeyboard sets
     * it back to -15; the hide methods leave it unchanged.
     */
    private int lastUsedAlpha = -15;
    /**
     * The EditorInfo last passed to showHandwritingKeyboard or showShrinkKeyboard, replayed by
     * restoreLastKeyboard; null until one of them runs.
     */
    private EditorInfo editorInfo = null;
    /**
     * Each AI show method sets its own flag and clears the other three, and hideAuxiliaryViews
     * clears any flag whose view exists; getVisibleKeyboardView checks them in a fixed order.
     */
    private boolean aiChangeToneActive = false;
    private boolean aiWaitingActive = false;
    private boolean aiAnswerActive = false;
    private boolean aiDialogActive = false;

    /**
     * {@link BaseInputMethod} that keyboard notifications are sent to.
     */
    private BaseInputMethod keyboardListener;
    /**
     * Set to the InputViewState singleton during setup; each AI show method reports its view type
     * to it, and showAiDialog also passes the three option texts.
     */
    private InputViewState aiManager;

    public static AuxiliaryKeyboardSwitcher getInstance() {
        return INSTANCE;
    }

    /**
     * The listener and aiManager are set before INSTANCE is handed to KeyboardSwitcher.a.
     */
    public static void initialize(BaseInputMethod inputMethod) {
        // Assigned without a cast, so BaseInputMethod is itself a Context; its default
        // SharedPreferences go to the protected setup override, which stores the listener after
        // the base setup.
        final Context context = inputMethod;
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        INSTANCE.a(inputMethod, prefs);
        KeyboardSwitcher.a(INSTANCE);
    }

    /**
     * Run for key code -27 in a(int, int, int). Does nothing unless both views exist; otherwise
     * the candidate bar is hidden and the main frame shown again.
     */
    private void hideCandidateView() {
        if (candidateView != null && mMainKeyboardFrame != null) {
            candidateView.setVisibility(View.GONE);
            mMainKeyboardFrame.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The shortcut view has no active flag, so hiding it only changes visibility; both views must
     * exist or nothing happens.
     */
    private void hideShortcutKeyboard() {
        if (shortcutKeyboardView != null && mMainKeyboardFrame != null) {
            shortcutKeyboardView.setVisibility(View.GONE);
            mMainKeyboardFrame.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides only the AI views and clears their flags. mMainKeyboardFrame is left alone, so a show
     * method that calls this last keeps mMainKeyboardFrame hidden.
     */
    private void hideAuxiliaryViews() {

        // Each AI view is checked on its own, so a layout missing one of them still has the rest
        // hidden.
        if (aiChangeToneView != null) {
            aiChangeToneView.setVisibility(View.GONE);
            aiChangeToneActive = false;
        }

        if (aiWaitingView != null) {
            aiWaitingView.setVisibility(View.GONE);
            aiWaitingActive = false;
        }

        if (aiAnswerView != null) {
            aiAnswerView.setVisibility(View.GONE);
            aiAnswerActive = false;
        }

        if (aiDialogView != null) {
            aiDialogView.setVisibility(View.GONE);
            aiDialogActive = false;
        }
    }

    /**
     * No null checks here: every auxiliary view and mMainKeyboardFrame must already exist.
     */
    public void showAiAnswerView() {
        aiAnswerView.setVisibility(View.VISIBLE);
        aiAnswerView.startShortcutKeyboardView(
                SettingsManager.getInstance().getCurrentSettings().mSuggestionStripShown,
                null);
        // INVISIBLE keeps the main frame's space in the layout, unlike showCandidateView and
        // showShortcutKeyboard, which use GONE.
        mMainKeyboardFrame.setVisibility(View.INVISIBLE);
        shrinkKeyboardView.setVisibility(View.GONE);
        handwritingKeyboardView.setVisibility(View.GONE);
        aiWaitingView.setVisibility(View.GONE);
        aiChangeToneView.setVisibility(View.GONE);
        aiDialogView.setVisibility(View.GONE);
        // Flags are cleared directly rather than through the hide methods, because those set
        // mMainKeyboardFrame back to VISIBLE.
        handwritingActive = false;
        shrinkActive = false;
        aiAnswerActive = true;
        aiWaitingActive = false;
        aiChangeToneActive = false;
        aiDialogActive = false;
        // lastUsedAlpha is not touched, so restoreLastKeyboard later returns to the handwriting,
        // shrink or alphabet keyboard that was in use before this view.
        aiManager.setViewState(InputViewState.AiViewType.AI_ANSWER_VIEW);
    }

    public void hideAiAnswerView() {
        // Needs both views; then the answer view is hidden, the main frame shown and only the
        // answer flag cleared.
        if (aiAnswerView != null && mMainKeyboardFrame != null) {
            aiAnswerView.setVisibility(View.GONE);
            mMainKeyboardFrame.setVisibility(View.VISIBLE);
            aiAnswerActive = false;
        }
    }

    public boolean isAiAnswerActive() {
        return aiAnswerActive;
    }

    public SuggestionStripView getAiAnswerView() {
        return aiAnswerView;
    }


    @Override
    public View a(boolean forceRecreate) {
        // The result of super.a is cast to ViewGroup, so it must be a ViewGroup for the
        // findViewById lookups below; the same view is returned unchanged after the lookups.
        final ViewGroup mainKeyboardView = (ViewGroup)super.a(forceRecreate);
        candidateView = (AbstractCandidateBar)mainKeyboardView.findViewById(R.id.candidate_expanded_view);
        shortcutKeyboardView = (SuggestionStripView)mainKeyboardView.findViewById(R.id.shortcut_keyboard_view);
        handwritingKeyboardView = (SuggestionStripView)mainKeyboardView.findViewById(R.id.handwriting_keyboard_view);
        shrinkKeyboardView = (SuggestionStripView) mainKeyboardView.findViewById(R.id.shrink_keyboard_view);
        // The handwriting and shrink flags start false for the views just found; the AI flags keep
        // whatever values they had.
        handwritingActive = false;
        shrinkActive = false;

        aiChangeToneView = (SuggestionStripView)mainKeyboardView.findViewById(R.id.ai_change_tone_view);
        // Each AI view gets the input method as its action listener only when the layout contains
        // it.
        if (aiChangeToneView != null) {
            aiChangeToneView.setKeyboardActionListener(keyboardListener);
        }

        aiWaitingView = (SuggestionStripView)mainKeyboardView.findViewById(R.id.ai_waiting_view);
        if (aiWaitingView != null) {
            aiWaitingView.setKeyboardActionListener(keyboardListener);
        }

        aiAnswerView = (SuggestionStripView)mainKeyboardView.findViewById(R.id.ai_answer_view);
        if (aiAnswerView != null) {
            aiAnswerView.setKeyboardActionListener(keyboardListener);
        }

        aiDialogView = (SuggestionStripView)mainKeyboardView.findViewById(R.id.ai_dialog_view);
        if (aiDialogView != null) {
            aiDialogView.setKeyboardActionListener(keyboardListener);
        }

        if (candidateView != null) {
            // forceRecreate is also passed on as the candidate bar's hardware-accelerated drawing
            // setting.
            candidateView.setHardwareAcceleratedDrawingEnabled(forceRecreate);
            candidateView.setKeyboardActionListener(keyboardListener);
        }
        if (shortcutKeyboardView != null) {
            shortcutKeyboardView.setKeyboardActionListener(keyboardListener);
        }
        if (handwritingKeyboardView != null) {
            handwritingKeyboardView.setKeyboardActionListener(keyboardListener);
            // Only the handwriting and shrink views also get the input method as their
            // share-candidate hook.
            handwritingKeyboardView.setShareCandidateHook(keyboardListener);
        }
        if (shrinkKeyboardView != null) {
            shrinkKeyboardView.setKeyboardActionListener(keyboardListener);
            shrinkKeyboardView.setShareCandidateHook(keyboardListener);
        }

        return mainKeyboardView;
    }

    @Override
    public void a(int keyCode, int x, int y) {
        // The base handling runs first; only then are auxiliary views closed for a few key codes.
        super.a(keyCode, x, y);
        // -27 closes only the candidate bar. -33, -11 and -16 close the shortcut, handwriting,
        // shrink, change tone, waiting and answer views, but not the dialog view or the candidate
        // bar, and lastUsedAlpha is kept.
        if (keyCode == -27) {
            hideCandidateView();
        } else if (keyCode == -33 ||
                    keyCode == -11 ||
                    keyCode == -16) {
            hideShortcutKeyboard();
            hideHandwritingKeyboard();
            hideShrinkKeyboard();
            hideAiChangeTone();
            hideAiWaiting();
            hideAiAnswerView();
        }
    }

    public void showHandwritingKeyboard(EditorInfo editorInfo) {
        // Does nothing when the layout has no handwriting view; then no flag or lastUsedAlpha
        // changes.
        if (handwritingKeyboardView != null) {
            mMainKeyboardFrame.setVisibility(View.INVISIBLE);
            // Only handwritingKeyboardView is checked; shrinkKeyboardView and mMainKeyboardFrame must also exist.
            shrinkKeyboardView.setVisibility(View.GONE);
            // Started with the current suggestion strip setting and the caller's EditorInfo before
            // being made visible.
            handwritingKeyboardView.startShortcutKeyboardView(
                    SettingsManager.getInstance().getCurrentSettings().mSuggestionStripShown,
                    editorInfo);
            handwritingKeyboardView.setVisibility(View.VISIBLE);
            handwritingActive = true;
            shrinkActive = false;
            handwritingKeyboardView.showLanguageOnSpacebar();
            // Stored with editorInfo so restoreLastKeyboard can replay this call with the same
            // EditorInfo.
            lastUsedAlpha = -24;
            this.editorInfo = editorInfo;
            hideAuxiliaryViews();
        }
    }

    @Override
    public void a(EditorInfo editorInfo, g settings, int currentAutoCapsState,
                                int currentRecapitalizeState) {
        // After the base start-up, and only when the layout set names a keyboard for prediction
        // (anything but -1) and the suggestion strip is shown, that keyboard is set through
        // a(Keyboard), which also calls onKeyboardChanged.
        super.a(editorInfo, settings, currentAutoCapsState, currentRecapitalizeState);

        final int alphaKeyCode = mKeyboardLayoutSet.getDefaultKeyboardForPrediction();
        if (alphaKeyCode != -1 && SettingsManager.getInstance().getCurrentSettings().mSuggestionStripShown){
            a(mKeyboardLayoutSet.getKeyboard(alphaKeyCode));
        }
    }


    protected void a(BaseInputMethod inputMethod, SharedPreferences prefs) {
        // The listener and aiManager are stored after the base setup, and every view later found
        // in a(boolean) gets this same listener.
        super.a(inputMethod, prefs);
        keyboardListener = inputMethod;
        aiManager = InputViewState.getInstance();
    }

    @Override
    protected void a(Keyboard keyboard) {
        super.a(keyboard);
        // Notify the keyboard listener whenever the keyboard is set.
        keyboardListener.onKeyboardChanged();
    }

    @Override
    protected void a(g settings) {
        // Hides every auxiliary view and clears every flag after the base handles the settings,
        // but neither shows mMainKeyboardFrame nor resets lastUsedAlpha.
        super.a(settings);
        // Hide all auxiliary keyboard views.
        if (candidateView != null) {
            candidateView.setVisibility(View.GONE);
        }
        if (shortcutKeyboardView != null) {
            shortcutKeyboardView.setVisibility(View.GONE);
        }
        if (handwritingKeyboardView != null) {
            handwritingKeyboardView.setVisibility(View.GONE);
        }
        if (shrinkKeyboardView != null) {
            shrinkKeyboardView.setVisibility(View.GONE);
        }
        handwritingActive = false;
        shrinkActive = false;
        hideAuxiliaryViews();
    }

    public void showAiDialog(String firstOption, String secondOption, String thirdOption) {
        // Like the other AI show methods, this dereferences every view with no null check.
        aiDialogView.setVisibility(View.VISIBLE);
        // The aux data is reset and then filled in the order first, second, third, all before the
        // view is started.
        aiDialogView.resetAuxData();
        aiDialogView.addAuxData(firstOption);
        aiDialogView.addAuxData(secondOption);
        aiDialogView.addAuxData(thirdOption);
        aiDialogView.startShortcutKeyboardView(
                SettingsManager.getInstance().getCurrentSettings().mSuggestionStripShown,
                null);
        mMainKeyboardFrame.setVisibility(View.INVISIBLE);
        shrinkKeyboardView.setVisibility(View.GONE);
        handwritingKeyboardView.setVisibility(View.GONE);
        aiChangeToneView.setVisibility(View.GONE);
        aiAnswerView.setVisibility(View.GONE);
        aiWaitingView.setVisibility(View.GONE);
        handwritingActive = false;
        shrinkActive = false;
        aiDialogActive = true;
        aiChangeToneActive = false;
        aiAnswerActive = false;
        aiWaitingActive = false;
        aiManager.setViewState(InputViewState.AiViewType.AI_DIALOG_VIEW);
        // The texts are passed after the view state is set, in the same order they were added to
        // the view.
        aiManager.setTexts(firstOption, secondOption, thirdOption);
    }


    /**
     * Replays the last choice: after showShrinkKeyboard(info), lastUsedAlpha is -25, so this calls
     * showShrinkKeyboard(info) again. -15 and any other value both go to setAlphabetKeyboard, and
     * the -24 and -25 cases do nothing if their view is missing.
     */
    public void restoreLastKeyboard() {
        // -24: handwriting keyboard, -25: shrink keyboard
        switch(lastUsedAlpha) {
            case -24:
                showHandwritingKeyboard(editorInfo);
                break;

            case -25:
                showShrinkKeyboard(editorInfo);
                break;

            case -15:
                setAlphabetKeyboard();
                break;

            default :
                setAlphabetKeyboard();
        }
    }

    public void showShrinkKeyboard(EditorInfo editorInfo) {
        // Mirrors showHandwritingKeyboard with the roles of the two views swapped, records -25 and
        // ends by hiding the AI views so the main frame stays hidden.
        if (shrinkKeyboardView != null) {
            // Only shrinkKeyboardView is checked; handwritingKeyboardView and mMainKeyboardFrame must also exist.
            mMainKeyboardFrame.setVisibility(View.INVISIBLE);
            handwritingKeyboardView.setVisibility(View.GONE);
            shrinkKeyboardView.startShortcutKeyboardView(SettingsManager.getInstance().getCurrentSettings().mSuggestionStripShown, editorInfo);
            shrinkKeyboardView.setVisibility(View.VISIBLE);
            shrinkActive = true;
            handwritingActive = false;
            shrinkKeyboardView.showLanguageOnSpacebar();
            lastUsedAlpha = -25;
            this.editorInfo = editorInfo;
            hideAuxiliaryViews();
        }
    }

    /**
     * Changes only the flag, not any view's visibility.
     */
    public void setHandwritingActive(boolean active) {
        handwritingActive = active;
    }

    @Override
    public void setAlphabetKeyboard() {
        // Reports shift state 0, hides the AI views and sets lastUsedAlpha to -15 after the base
        // call, but does not itself hide the handwriting or shrink view.
        super.setAlphabetKeyboard();
        keyboardListener.onShiftStateChanged(0);
        hideAuxiliaryViews();
        lastUsedAlpha = -15;
    }

    public void setShrinkActive(boolean active) {
        shrinkActive = active;
    }

    @Override
    public void setAlphabetManualShiftedKeyboard() {
        // Each shift variant passes its own number to onShiftStateChanged: 1 here, 5 for
        // automatic, and 3 for both shift-locked variants.
        super.setAlphabetManualShiftedKeyboard();
        keyboardListener.onShiftStateChanged(1);
    }

    @Override
    public void setAlphabetAutomaticShiftedKeyboard() {
        super.setAlphabetAutomaticShiftedKeyboard();
        keyboardListener.onShiftStateChanged(5);
        // Only the automatic-shift variant also calls handwritingLayoutHook.
        keyboardListener.handwritingLayoutHook();
    }

    @Override
    public void setAlphabetShiftLockedKeyboard() {
        super.setAlphabetShiftLockedKeyboard();
        keyboardListener.onShiftStateChanged(3);
    }

    @Override
    public void setAlphabetShiftLockShiftedKeyboard() {
        super.setAlphabetShiftLockShiftedKeyboard();
        keyboardListener.onShiftStateChanged(3);

    }

    public int getLastUsedAlpha() {
        return lastUsedAlpha;
    }

    @Override
    public View getVisibleKeyboardView() {
        // Priority when several flags are set: change tone, waiting, answer, dialog, then the
        // candidate view if shown, else super.getVisibleKeyboardView().
        if (aiChangeToneActive) {
            return aiChangeToneView;
        }

        if (aiWaitingActive) {
            return aiWaitingView;
        }

        if (aiAnswerActive) {
            return aiAnswerView;
        }

        if (aiDialogActive) {
            return aiDialogView;
        }

        // The candidate bar is chosen by its real visibility, since showCandidateView sets no
        // flag.
        return isCandidateViewShown() ? candidateView : super.getVisibleKeyboardView();
    }

    public void showCandidateView() {
        // mMainKeyboardFrame is set GONE even when candidateView is null, and no active flag changes.
        mMainKeyboardFrame.setVisibility(View.GONE);
        if (candidateView != null) {
            // The bar is refreshed before it becomes visible.
            candidateView.refresh();
            candidateView.setVisibility(View.VISIBLE);
        }
    }

    public AbstractCandidateBar getCandidateView() {
        return candidateView;
    }

    public void showShortcutKeyboard() {
        // mMainKeyboardFrame is set GONE even when shortcutKeyboardView is null, and no active flag changes.
        mMainKeyboardFrame.setVisibility(View.GONE);
        if (shortcutKeyboardView != null) {
            // Unlike the other views, the shortcut keyboard always starts with false and no
            // EditorInfo, whatever the suggestion strip setting.
            shortcutKeyboardView.startShortcutKeyboardView(false, null);
            shortcutKeyboardView.setVisibility(View.VISIBLE);
        }
    }

    public boolean isHandwritingOrShrinkActive() {
        // True when either flag is set, including through the public setters.
        return (handwritingActive || shrinkActive);
    }

    public boolean isHandwritingActive() {
        return handwritingActive;
    }

    public boolean isShrinkActive() {
        return shrinkActive;
    }

    public SuggestionStripView getHandwritingKeyboard() {
        return handwritingKeyboardView;
    }
    public SuggestionStripView getShrinkKeyboard() {
        return shrinkKeyboardView;
    }


    public void hideHandwritingKeyboard() {
        // Run from a(int, int, int) for key codes -33, -11 and -16, as well as by other callers.
        if (handwritingKeyboardView != null) {
            handwritingKeyboardView.setVisibility(View.GONE);
        }
        // mMainKeyboardFrame becomes visible even when the view is null. lastUsedAlpha stays, so
        // restoreLastKeyboard can show this keyboard again.
        mMainKeyboardFrame.setVisibility(View.VISIBLE);
        handwritingActive = false;
    }

    public void hideShrinkKeyboard() {
        // Like hideHandwritingKeyboard: the main frame becomes visible unconditionally and
        // lastUsedAlpha keeps -25.
        if (shrinkKeyboardView != null) {
            shrinkKeyboardView.setVisibility(View.GONE);
        }
        mMainKeyboardFrame.setVisibility(View.VISIBLE);
        shrinkActive = false;
    }

    public boolean isCandidateViewShown() {
        // View.isShown is true only when the bar and all its ancestors are VISIBLE and it is
        // attached to a window.
        return candidateView != null && candidateView.isShown();
    }

    public void showAiChangeTone() {
        // Same sequence as showAiAnswerView, with the change tone view and flag as the shown one.
        aiChangeToneView.setVisibility(View.VISIBLE);
        aiChangeToneView.startShortcutKeyboardView(
                SettingsManager.getInstance().getCurrentSettings().mSuggestionStripShown,
                null);
        mMainKeyboardFrame.setVisibility(View.INVISIBLE);
        shrinkKeyboardView.setVisibility(View.GONE);
        handwritingKeyboardView.setVisibility(View.GONE);
        aiWaitingView.setVisibility(View.GONE);
        aiAnswerView.setVisibility(View.GONE);
        aiDialogView.setVisibility(View.GONE);
        handwritingActive = false;
        shrinkActive = false;
        aiChangeToneActive = true;
        aiWaitingActive = false;
        aiAnswerActive = false;
        aiDialogActive = false;
        aiManager.setViewState(InputViewState.AiViewType.AI_CHANGE_TONE_VIEW);
    }

    public void hideAiChangeTone() {
        // Needs both views; then only the change tone flag is cleared and the main frame shown
        // again.
        if (aiChangeToneView != null && mMainKeyboardFrame != null) {
            aiChangeToneView.setVisibility(View.GONE);
            mMainKeyboardFrame.setVisibility(View.VISIBLE);
            aiChangeToneActive = false;
        }
    }

    public boolean isAiChangeToneActive() {
        return aiChangeToneActive;
    }

    public void showAiWaiting() {
        // Same sequence as showAiAnswerView, with the waiting view and flag as the shown one.
        aiWaitingView.setVisibility(View.VISIBLE);
        aiWaitingView.startShortcutKeyboardView(
                SettingsManager.getInstance().getCurrentSettings().mSuggestionStripShown,
                null);
        mMainKeyboardFrame.setVisibility(View.INVISIBLE);
        shrinkKeyboardView.setVisibility(View.GONE);
        handwritingKeyboardView.setVisibility(View.GONE);
        aiChangeToneView.setVisibility(View.GONE);
        aiAnswerView.setVisibility(View.GONE);
        aiDialogView.setVisibility(View.GONE);
        handwritingActive = false;
        shrinkActive = false;
        aiWaitingActive = true;
        aiChangeToneActive = false;
        aiAnswerActive = false;
        aiDialogActive = false;
        aiManager.setViewState(InputViewState.AiViewType.AI_WAITING_VIEW);
    }

    public void hideAiWaiting() {
        // Needs both views; then only the waiting flag is cleared and the main frame shown again.
        if (aiWaitingView != null && mMainKeyboardFrame != null) {
            aiWaitingView.setVisibility(View.GONE);
            mMainKeyboardFrame.setVisibility(View.VISIBLE);
            aiWaitingActive = false;
        }
    }

    public boolean isAiWaitingActive() {
        return aiWaitingActive;
    }

    public SuggestionStripView getAiWaitingView() {
        return aiWaitingView;
    }
}
