package com.android.inputmethod.keyboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodSubtype;

import com.amazon.inputmethod.InputViewState;
import com.amazon.textinput.R;
import com.android.inputmethod.keyboard.emoji.EmojiPalettesView;
import com.android.inputmethod.latin.InputMethodServiceBase;
import com.android.inputmethod.latin.SubtypeSwitcher;
import com.android.inputmethod.latin.utils.KeyboardSizeUtils;
import com.android.inputmethod.latin.utils.LocaleUtils;
import com.android.inputmethod.latin.utils.ScriptUtils;

import java.util.Locale;

/**
 * The keyboard switcher: makes the input view, loads the keyboards of the current subtype and
 * editor, and moves between alphabet, shifted, symbol and emoji keyboards as keys are typed.
 * Each move goes through one of the switch actions setAlphabetKeyboard() to
 * setAlphabetShiftLockShiftedKeyboard() (alphabet, manual shift, automatic shift, shift lock,
 * shift lock shifted) so that a subclass hears of it.
 */
public class KeyboardSwitcher {
    private static final String TAG = "KeyboardSwitcher";
    private static final int CODE_SHIFT = -1;
    private static final int CODE_CAPSLOCK = -2;
    private static final int CODE_SWITCH_ALPHA_SYMBOL = -3;
    private static final int CODE_EMOJI = -11;
    private static final int CODE_ALPHA_FROM_EMOJI = -14;
    private static final int CODE_SWITCH_TO_KEYBOARD = -15;
    private static final int CODE_ENTER = '\n';
    private static final int CODE_SPACE = ' ';
    private static final long DOUBLE_TAP_SHIFT_MILLIS = 300;

    static KeyboardSwitcher sInstance;

    /** The frame of the main keyboard view and the emoji palette, a sibling of the auxiliary views. */
    protected View mMainKeyboardFrame;
    /** The keyboards of the current subtype and editor. */
    protected KeyboardLayoutSet mKeyboardLayoutSet;

    private InputMethodServiceBase mIme;
    private SharedPreferences mPrefs;
    private KeyboardTheme mTheme;
    private Context mThemeContext;
    private int mInputViewLayoutId = R.layout.input_view;
    private View mInputView;
    private View mKeyboardArea;
    private KeyboardSwitcher2 mMainKeyboardView;
    private EmojiPalettesView mEmojiView;
    private Keyboard mKeyboard;
    private com.android.inputmethod.latin.settings.g mSettings;
    private int mSavedElementId = -1;
    private long mLastShiftTime;
    private boolean mSelectionMode;
    private boolean mRecapitalizing;

    public KeyboardSwitcher() {
    }

    /** Registers the process's switcher. */
    public static void a(KeyboardSwitcher instance) {
        sInstance = instance;
    }

    /** Keeps the service and its preferences, makes the theme context and follows the theme setting. */
    protected void a(InputMethodServiceBase ime, SharedPreferences prefs) {
        if (mPrefs != null) {
            mPrefs.unregisterOnSharedPreferenceChangeListener(mThemeListener);
        }
        mIme = ime;
        mPrefs = prefs;
        mTheme = KeyboardTheme.getKeyboardTheme(prefs);
        mThemeContext = new ContextThemeWrapper(ime, mTheme.styleId);
        prefs.registerOnSharedPreferenceChangeListener(mThemeListener);
    }

    /** A new theme in the settings remakes the input view in it, showing the same keyboard. */
    private final SharedPreferences.OnSharedPreferenceChangeListener mThemeListener = (prefs, key) -> {
        if (KeyboardTheme.getPreferenceKey(android.os.Build.VERSION.SDK_INT).equals(key)) {
            updateTheme();
        }
    };

    private void updateTheme() {
        if (!refreshTheme() || mInputView == null) {
            return;
        }
        final Keyboard keyboard = mKeyboard;
        mIme.setInputView(mIme.onCreateInputView());
        if (keyboard != null) {
            a(mSettings);
            a(keyboard);
        }
    }

    public void setInputViewLayout(int layoutResId) {
        mInputViewLayoutId = layoutResId;
    }

    public View createKeyboardView(boolean hardwareAcceleratedDrawing) {
        return a(hardwareAcceleratedDrawing);
    }

    /** Makes a new input view in the current theme; the views of the previous one are dropped. */
    public View a(boolean hardwareAcceleratedDrawing) {
        if (mMainKeyboardView != null && mMainKeyboardView instanceof k) {
            ((k) mMainKeyboardView).a();
        }
        reloadKeyboardTheme();
        mKeyboard = null;
        mInputView = LayoutInflater.from(mThemeContext).inflate(mInputViewLayoutId, null);
        mKeyboardArea = mInputView.findViewById(R.id.keyboard_area);
        mMainKeyboardFrame = mInputView.findViewById(R.id.main_keyboard_frame);
        mEmojiView = mInputView.findViewById(R.id.emoji_palettes_view);
        mMainKeyboardView = mInputView.findViewById(R.id.keyboard_view);
        if (mIme instanceof KeyboardActionListener) {
            mMainKeyboardView.setKeyboardActionListener((KeyboardActionListener) mIme);
            if (mEmojiView != null) {
                mEmojiView.setKeyboardActionListener((KeyboardActionListener) mIme);
            }
        }
        if (hardwareAcceleratedDrawing) {
            mMainKeyboardView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        return mInputView;
    }

    public void loadKeyboard(EditorInfo editorInfo, com.android.inputmethod.latin.settings.g settings,
            int autoCapsState, int recapitalizeState) {
        a(editorInfo, settings, autoCapsState, recapitalizeState);
    }

    /**
     * Builds the keyboards for the editor and the current subtype with the options the service
     * gives, and shows the first one (or the one saved by saveKeyboardState()). On an error the previous
     * keyboard stays.
     */
    public void a(EditorInfo editorInfo, com.android.inputmethod.latin.settings.g settings, int autoCapsState,
            int recapitalizeState) {
        mSettings = settings;
        final Resources res = mThemeContext.getResources();
        final InputMethodSubtype subtype = SubtypeSwitcher.getInstance() == null ? null : SubtypeSwitcher.getInstance().getCurrentSubtype();
        @SuppressWarnings("deprecation")
        final Locale subtypeLocale = subtype == null ? null : LocaleUtils.toLocale(subtype.getLocale());
        final boolean handwritingKey = subtypeLocale != null && mIme.shouldEnableHandwriting(subtypeLocale);
        final KeyboardLayoutSet layoutSet;
        try {
            layoutSet = new KeyboardLayoutSet.Builder(mThemeContext, editorInfo)
                    .setSubtype(subtype)
                    .setKeyboardGeometry(KeyboardSizeUtils.getKeyboardWidth(res), KeyboardSizeUtils.getKeyboardHeight(res))
                    .setOptions(settings.mVoiceInputEnabled && mIme.shouldShowVoiceInputKey(), mIme.shouldShowLanguageSwitchKey(),
                            mIme.shouldEnableSettingsKey(), mIme.shouldEnableEmojiKey(), mIme.shouldEnableSplitLayout())
                    .setHandwritingKey(handwritingKey)
                    .build();
            // the first keyboard is read now, so a layout that can't be read leaves the previous one
            layoutSet.getKeyboard(layoutSet.getBaseElementId());
        } catch (RuntimeException e) {
            Log.e(TAG, "Cannot load the keyboard layout", e);
            return;
        }
        mKeyboardLayoutSet = layoutSet;
        final int saved = mSavedElementId;
        mSavedElementId = -1;
        if (saved >= KeyboardId.ELEMENT_SYMBOLS) {
            showElement(saved);
        } else {
            setAlphabetKeyboard();
            updateShiftState(autoCapsState, recapitalizeState);
        }
    }

    /** Shows the alphabet keyboard (or the number or phone keyboard of such an editor). */
    public void setAlphabetKeyboard() {
        showElement(mKeyboardLayoutSet.getBaseElementId());
    }

    /** Alphabet, shifted by the user. */
    public void setAlphabetManualShiftedKeyboard() {
        showElement(KeyboardId.ELEMENT_ALPHABET_MANUAL_SHIFTED);
    }

    /** Alphabet, shifted at the start of a sentence or word. */
    public void setAlphabetAutomaticShiftedKeyboard() {
        showElement(KeyboardId.ELEMENT_ALPHABET_AUTOMATIC_SHIFTED);
    }

    /** Alphabet, shift locked. */
    public void setAlphabetShiftLockedKeyboard() {
        showElement(KeyboardId.ELEMENT_ALPHABET_SHIFT_LOCKED);
    }

    /** Alphabet, shift locked and shifted. */
    public void setAlphabetShiftLockShiftedKeyboard() {
        showElement(KeyboardId.ELEMENT_ALPHABET_SHIFT_LOCK_SHIFTED);
    }

    private void showElement(int elementId) {
        if (mKeyboardLayoutSet == null) {
            return;
        }
        a(mSettings);
        a(mKeyboardLayoutSet.getKeyboard(elementId));
    }

    /** Sets the keyboard on the main view. */
    protected void a(Keyboard keyboard) {
        mKeyboard = keyboard;
        if (mMainKeyboardView != null) {
            mMainKeyboardView.setKeyboard(keyboard);
        }
    }

    /** Shows the main keyboard frame with the main keyboard in it, and hides the emoji palette. */
    protected void a(com.android.inputmethod.latin.settings.g settings) {
        if (mMainKeyboardFrame != null) {
            mMainKeyboardFrame.setVisibility(View.VISIBLE);
        }
        if (mMainKeyboardView != null) {
            mMainKeyboardView.setVisibility(View.VISIBLE);
        }
        if (mEmojiView != null && mEmojiView.getVisibility() == View.VISIBLE) {
            mEmojiView.setVisibility(View.GONE);
            mEmojiView.a();
        }
    }

    private void showEmojiPalette() {
        if (mEmojiView == null) {
            return;
        }
        // The palette is in the main keyboard frame, in the main keyboard view's place.
        mMainKeyboardView.setVisibility(View.GONE);
        mEmojiView.setVisibility(View.VISIBLE);
        mIme.onEmojiKeyboardVisible();
    }

    private int currentElement() {
        return mKeyboard == null ? -1 : mKeyboard.a.elementId;
    }

    public void onCodeInput(int code, int autoCapsState, int recapitalizeState) {
        a(code, autoCapsState, recapitalizeState);
    }

    /** Moves between keyboards as a key of this code was typed. */
    public void a(int code, int autoCapsState, int recapitalizeState) {
        final int element = currentElement();
        if (mKeyboardLayoutSet == null || element < 0) {
            return;
        }
        switch (code) {
            case CODE_SHIFT:
                onShift();
                return;
            case CODE_CAPSLOCK:
                if (element == KeyboardId.ELEMENT_ALPHABET_SHIFT_LOCKED) {
                    setAlphabetKeyboard();
                } else {
                    setAlphabetShiftLockedKeyboard();
                }
                return;
            case CODE_SWITCH_ALPHA_SYMBOL:
                if (mKeyboard.a.isAlphabetLayout()) {
                    showElement(KeyboardId.ELEMENT_SYMBOLS);
                } else {
                    setAlphabetKeyboard();
                    updateShiftState(autoCapsState, recapitalizeState);
                }
                return;
            case CODE_EMOJI:
                showEmojiPalette();
                return;
            case CODE_ALPHA_FROM_EMOJI:
            case CODE_SWITCH_TO_KEYBOARD:
                setAlphabetKeyboard();
                updateShiftState(autoCapsState, recapitalizeState);
                return;
            default:
                break;
        }
        if (isEmojiShown()) {
            return;
        }
        if (element == KeyboardId.ELEMENT_SYMBOLS && (code == CODE_SPACE || code == CODE_ENTER)) {
            setAlphabetKeyboard();
            updateShiftState(autoCapsState, recapitalizeState);
        } else if ((element == KeyboardId.ELEMENT_ALPHABET_MANUAL_SHIFTED
                || element == KeyboardId.ELEMENT_ALPHABET_AUTOMATIC_SHIFTED) && code > 0) {
            setAlphabetKeyboard();
            updateShiftState(autoCapsState, recapitalizeState);
        } else if (element == KeyboardId.ELEMENT_ALPHABET && code > 0) {
            updateShiftState(autoCapsState, recapitalizeState);
        }
    }

    private void onShift() {
        final long now = android.os.SystemClock.uptimeMillis();
        final boolean doubleTap = now - mLastShiftTime < DOUBLE_TAP_SHIFT_MILLIS;
        mLastShiftTime = now;
        switch (currentElement()) {
            case KeyboardId.ELEMENT_ALPHABET:
                setAlphabetManualShiftedKeyboard();
                break;
            case KeyboardId.ELEMENT_ALPHABET_MANUAL_SHIFTED:
            case KeyboardId.ELEMENT_ALPHABET_AUTOMATIC_SHIFTED:
                if (doubleTap) {
                    setAlphabetShiftLockedKeyboard();
                } else {
                    setAlphabetKeyboard();
                }
                break;
            case KeyboardId.ELEMENT_ALPHABET_SHIFT_LOCKED:
            case KeyboardId.ELEMENT_ALPHABET_SHIFT_LOCK_SHIFTED:
                setAlphabetKeyboard();
                break;
            case KeyboardId.ELEMENT_SYMBOLS:
                showElement(KeyboardId.ELEMENT_SYMBOLS_SHIFTED);
                break;
            case KeyboardId.ELEMENT_SYMBOLS_SHIFTED:
                showElement(KeyboardId.ELEMENT_SYMBOLS);
                break;
            case KeyboardId.ELEMENT_PHONE:
                showElement(KeyboardId.ELEMENT_PHONE_SYMBOLS);
                break;
            case KeyboardId.ELEMENT_PHONE_SYMBOLS:
                showElement(KeyboardId.ELEMENT_PHONE);
                break;
            default:
                break;
        }
    }

    public void onPressKey(int code, boolean isSinglePointer, int autoCapsState, int recapitalizeState) {
    }

    public void onReleaseKey(int code, boolean withSliding, int autoCapsState, int recapitalizeState) {
    }

    public void finishSlidingInput(int autoCapsState, int recapitalizeState) {
    }

    /**
     * Shifts the alphabet keyboard when the editor asks for a capital here (auto-caps bits set)
     * and unshifts it when not; a shift the user set stays. The emoji palette is left open.
     */
    public void updateShiftState(int autoCapsState, int recapitalizeState) {
        if (isEmojiShown()) {
            return;
        }
        final int element = currentElement();
        if (element == KeyboardId.ELEMENT_ALPHABET && autoCapsState != 0) {
            setAlphabetAutomaticShiftedKeyboard();
        } else if (element == KeyboardId.ELEMENT_ALPHABET_AUTOMATIC_SHIFTED && autoCapsState == 0) {
            setAlphabetKeyboard();
        }
    }

    public void updateAutoCapsState(int autoCapsState, int recapitalizeState) {
        updateShiftState(autoCapsState, recapitalizeState);
    }

    public void resetShiftState() {
        if (mKeyboard != null && mKeyboard.a.isAlphabetShifted()) {
            setAlphabetKeyboard();
        }
    }

    /** 0 off, 1 shifted by the user, 3 locked, 5 shifted automatically. */
    public int getKeyboardShiftMode() {
        switch (currentElement()) {
            case KeyboardId.ELEMENT_ALPHABET_MANUAL_SHIFTED:
                return 1;
            case KeyboardId.ELEMENT_ALPHABET_AUTOMATIC_SHIFTED:
                return 5;
            case KeyboardId.ELEMENT_ALPHABET_SHIFT_LOCKED:
            case KeyboardId.ELEMENT_ALPHABET_SHIFT_LOCK_SHIFTED:
                return 3;
            default:
                return 0;
        }
    }

    public boolean isAlphabetMode() {
        return mKeyboard != null && mKeyboard.a.isAlphabetLayout();
    }

    /** The script of the current keyboard's language. */
    @SuppressWarnings("deprecation")
    public int getCurrentKeyboardScriptId() {
        final InputMethodSubtype subtype = mKeyboard == null ? null : mKeyboard.a.a;
        final Locale locale = subtype == null ? null : LocaleUtils.toLocale(subtype.getLocale());
        return ScriptUtils.a(locale, ScriptUtils.SCRIPT_LATIN);
    }

    /** A new field: the theme may have changed meanwhile. */
    public void onStartInputView() {
        updateTheme();
    }

    public void onHideWindow() {
        closeMainView();
    }

    public void onFinishInputView() {
        closeMainView();
    }

    private void closeMainView() {
        if (mMainKeyboardView instanceof k) {
            ((k) mMainKeyboardView).a();
        }
    }

    /** Leaves the selection and recapitalisation modes. */
    public void cancelInput() {
        mSelectionMode = false;
        mRecapitalizing = false;
    }

    public boolean isSelectionModeActive() {
        return mSelectionMode;
    }

    public boolean isRecapitalizing() {
        return mRecapitalizing;
    }

    public KeyboardSwitcher2 getKeyboardView() {
        return mMainKeyboardView;
    }

    public KeyboardSwitcher2 getKeyboardSwitcher2() {
        return mMainKeyboardView;
    }

    public Keyboard getKeyboard() {
        return mKeyboard;
    }

    public Object getDimmableView() {
        return mMainKeyboardView;
    }

    /** The context views of the keyboard are made in: the service themed with the keyboard theme. */
    public Context getContext() {
        return mThemeContext;
    }

    public Context getThemeContext() {
        return getContext();
    }

    public View getInputView() {
        return mInputView;
    }

    /** The area of the main keyboard and the auxiliary views, under the suggestion strip. */
    public View getKeyboardInputView() {
        return mKeyboardArea;
    }

    /** The keyboard view shown now: the emoji palette or the main keyboard. */
    public View getVisibleKeyboardView() {
        return isEmojiShown() ? mEmojiView : mMainKeyboardView;
    }

    public EmojiPalettesView getEmojiPalettesView() {
        return mEmojiView;
    }

    private boolean isEmojiShown() {
        return mEmojiView != null && mEmojiView.getVisibility() == View.VISIBLE;
    }

    /** The emoji palette replaces the suggestion strip while shown. */
    public boolean isCandidateHidden() {
        return isEmojiShown();
    }

    /** The keyboard is never collapsed to the suggestion strip here. */
    public boolean isKeyboardCollapsed() {
        return false;
    }

    public void showExpandedCandidatesView() {
        showCandidateView();
    }

    /** Shows the expanded candidates; the subclass that holds that view does it. */
    public void showCandidateView() {
    }

    public boolean isInAiView() {
        return InputViewState.getInstance().getViewState() != InputViewState.AiViewType.NONE;
    }

    /** Emoji are not predicted when the emoji keyboard cannot be reached. */
    public boolean isEmojiPredictionBlocked() {
        return mIme == null || !mIme.shouldEnableEmojiKey();
    }

    /** Reads the theme from the preferences again and remakes the theme context if it changed. */
    public void reloadKeyboardTheme() {
        refreshTheme();
    }

    /** Reads the theme; true when it changed and the theme context was remade. */
    private boolean refreshTheme() {
        if (mPrefs == null) {
            return false;
        }
        final KeyboardTheme theme = KeyboardTheme.getKeyboardTheme(mPrefs);
        if (mTheme == null || theme.styleId != mTheme.styleId) {
            mTheme = theme;
            mThemeContext = new ContextThemeWrapper(mIme, theme.styleId);
            return true;
        }
        return false;
    }

    /** Remembers the keyboard shown, so the next load comes back to it. */
    public void saveKeyboardState() {
        mSavedElementId = currentElement();
    }

    /** The emoji palette or a keyboard other than the alphabet is shown. */
    public boolean isEmojiOrNonAlphabetShown() {
        return isEmojiShown() || !isAlphabetMode();
    }
}
