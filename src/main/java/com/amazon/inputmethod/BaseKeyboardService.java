/*
 * Connects the keyboard UI and input method lifecycle to a pluggable language engine, and shows
 * the engine's output in a candidate bar. Lifecycle callbacks pick an engine for the current
 * subtype locale, reload the settings snapshot and load the keyboard. Key, text and gesture input
 * is then forwarded to that engine. The engine reports back through the StatusUpdateListener
 * callbacks (candidates, auto-cap requests, composing state, dictionary status), which drive the
 * candidate bar and keyboard switcher. mEngine, mCurrentSettings, mInputAttr and mAutoCapState are
 * shared by almost every method, so onCreate must assign mEngine and load settings before any
 * input callback runs. A nested delegate can list a long-pressed key's alternatives in the
 * candidate bar, and a main-looper handler runs deferred window-shown work.
 */
package com.amazon.inputmethod;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodSubtype;

import com.amazon.inputmethod.metrics.MetricsManager2;
import com.amazon.inputmethod.settings.SettingsManager;
import com.amazon.inputmethod.settings.SettingsSnapshot;
import com.amazon.inputmethod.suggestions.AbstractCandidateBar;
import com.amazon.inputmethod.suggestions.CandidateBar;
import com.amazon.textinput.R;
import com.amazon.textinput.engine.AsyncLanguageEngineHelper;
import com.amazon.textinput.engine.ILanguageEngine;
import com.amazon.textinput.engine.ILanguageEngine.Candidate;
import com.amazon.textinput.engine.ILanguageEngine.Command;
import com.amazon.textinput.engine.ILanguageEngine.ComposingState;
import com.amazon.textinput.engine.ILanguageEngine.DictationRequest;
import com.amazon.textinput.engine.ILanguageEngine.ShiftState;
import com.amazon.textinput.engine.LanguageEngineManager;
import com.amazon.textinput.profanity.ProfanityFilter;
import com.android.inputmethod.accessibility.ScreenReaderManager;
import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.Keyboard;
import com.android.inputmethod.keyboard.KeyboardLayoutInfo;
import com.android.inputmethod.keyboard.KeyboardSwitcher2;
import com.android.inputmethod.keyboard.MoreKeysKeyboard;
import com.android.inputmethod.keyboard.ToneOption;
import com.android.inputmethod.keyboard.internal.MoreKeySpec;
import com.android.inputmethod.latin.BatchInputResult;
import com.android.inputmethod.latin.CodeUtils;
import com.android.inputmethod.latin.FeedbackManager;
import com.android.inputmethod.latin.InputAttributes;
import com.android.inputmethod.latin.utils.CodePointToString;
import com.android.inputmethod.latin.utils.ImeStartup;
import com.android.inputmethod.latin.utils.LocaleUtils;
import com.android.inputmethod.latin.utils.SetupUtils;
import com.android.inputmethod.latin.utils.SubtypeUtils;
import com.android.inputmethod.latin.utils.WeakHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Base class of input method service, provides reusable keyboard related methods
 */
public abstract class BaseKeyboardService extends BaseInputMethod implements
        SharedPreferences.OnSharedPreferenceChangeListener, CandidateBar.CandidateListener,
        ILanguageEngine.StatusUpdateListener {

    private static final String TAG = "BaseKeyboardService";

    protected SettingsManager mSettings;
    protected SettingsSnapshot mCurrentSettings;
    protected InputAttributes mInputAttr;
    protected Keyboard mCurrKeyboard;
    /**
     * Bitmask of TextUtils CAP_MODE_* flags, where 0 means no auto capitalization. It is reset to
     * 0 when the engine changes or the input view finishes, and it is rebuilt from editor
     * attributes when a keyboard is loaded.
     */
    protected int mAutoCapState;
    /**
     * Last shift state pushed to the engine by onShiftStateChanged; it is read elsewhere only as
     * an ordinal through TestDriverDelegate.
     */
    private ShiftState mShiftState;
    /**
     * Mirrors the engine's composing state as reported through onComposingStateChanged.
     */
    private ComposingState mComposingState;

    /**
     * Assigned in onCreate and swapped in startEngineBySubtypeLocale when a locale maps to a
     * different engine instance; most callbacks dereference it without a null check.
     */
    protected ILanguageEngine mEngine;
    protected final LanguageEngineManager mLanguageEngineManager;

    protected CandidateBar mCandidateBar;
    protected AbstractCandidateBar mCandidateExpandedView;
    /**
     * Set by the preference listener and consumed at the next onStartInputView, which reloads
     * settings; loadSettings clears it.
     */
    private boolean mNeedToReloadSettings;
    /**
     * Candidates built from editor-supplied completions, indexed from 0 in order and skipping null
     * entries.
     */
    private final ArrayList<Candidate> mAppCompletions;
    /**
     * While true, a picked candidate is committed as plain text instead of going to the engine;
     * cleared after a pick or when engine candidates arrive.
     */
    private boolean mShowingAppCompletions;
    /**
     * Number of engine candidate picks since the window was last hidden; onWindowHidden reports it
     * and resets it to 0.
     */
    private long mCandidateSelectionNum;

    protected final UiHandler mUIHandler;

    private final LuaTestDriver mLuaTestDriver;
    /**
     * True only while super.onConfigurationChanged runs for a change of orientation.
     */
    protected boolean mScreenOrientationChangeInProgress;
    /**
     * With a period of 2, feedback during key repeat fires for repeat counts 0, 1, 3 and 5, and is
     * skipped for 2 and 4.
     */
    private static final int PERIOD_FOR_AUDIO_AND_HAPTIC_FEEDBACK_IN_KEY_REPEAT = 2;
    protected SharedPreferences mPrefs;
    /**
     * Watches the secure user-setup-complete setting; registered in onCreate and unregistered in
     * onDestroy.
     */
    private ContentObserver mOOBECompleteObserver;
    private static final String Settings_Secure_USER_SETUP_COMPLETE = "user_setup_complete";

    // Provides shift and composing states to LuaTestDriver
    private final TestDriverDelegate mTestDriverDelegation;

    /**
     * Handed to the keyboard switcher only when shouldShowMoreKeysAsCandidates is true.
     */
    private final MoreKeysDelegate mMoreKeysDelegate;
    /**
     * Lists a long-pressed key's alternative keys as candidates instead of a popup. A non-null
     * mMoreKeyList marks the showing state, and mMoreKeyOwner stops the same key from being
     * rebuilt twice.
     */
    private class MoreKeysDelegate implements KeyboardSwitcher2.MoreKeysListener {
        private MoreKeySpec[] mMoreKeyList;
        private final ArrayList<Candidate> mMoreKeyCandidates;
        private MoreKeysKeyboard mMoreKeyKeyboard;
        private Key mMoreKeyOwner;
        private MoreKeysDelegate() {
            mMoreKeyList = null;
            mMoreKeyCandidates = new ArrayList<>();
            mMoreKeyKeyboard = null;
            mMoreKeyOwner = null;
        }

        /**
         * Sends an announcement only while a screen reader is active. The event is sourced from
         * the candidate bar and goes through its parent, so nothing is sent when the bar is not
         * attached.
         */
        private void announceOpenMoreKeys(int resId) {
            final ScreenReaderManager sri = ScreenReaderManager.getInstance();
            if (sri.isScreenReaderActive()) {
                final AccessibilityEvent alert = AccessibilityEvent.obtain(
                        AccessibilityEvent.TYPE_ANNOUNCEMENT);
                mCandidateBar.onInitializeAccessibilityEvent(alert);
                alert.getText().add(getString(resId));
                alert.setContentDescription(null);
                final ViewParent parentView = mCandidateBar.getParent();
                if (parentView != null) {
                    parentView.requestSendAccessibilityEvent(mCandidateBar, alert);
                }
            }
        }

        /**
         * Only keys whose code is a text code or -4 qualify; any other key yields no spec list, so
         * onShowMoreKeys shows nothing.
         */
        private boolean isMoreKeysKey(Key key) {
            final int code = key.getCode();
            return CodeUtils.isTextCode(code) || code == -4;
        }

        /**
         * Does nothing unless alternatives are showing. It resets all four fields and clears the
         * bar, but hides the bar only when regular suggestions would not otherwise keep it
         * visible.
         */
        public void dismissMoreKeys() {
            if (isShowingMoreKeys()) {
                mMoreKeyList = null;
                mMoreKeyCandidates.clear();
                mCandidateBar.clearSuggestions();
                mMoreKeyKeyboard.dismissKeyboard();
                mMoreKeyKeyboard = null;
                mMoreKeyOwner = null;
                // remove candidate bar only if no regular suggestions are present
                if (!shouldShowCandidates()) {
                    setCandidatesViewShown(false);
                }
            }
        }

        /**
         * Matches the picked candidate to a spec by label text, and the first match wins. A spec
         * with code -4 inputs its text, and any other spec inputs its code with no coordinates.
         */
        public void onMoreKeyCandidateSelected(Candidate candidate) {
            if (mMoreKeyList != null && candidate != null) {
                for (MoreKeySpec keySpec : mMoreKeyList) {
                    if (TextUtils.equals(candidate.mWord, keySpec.label)) {
                        if (keySpec.code != -4) {
                            // mMoreKeyList is still set at this point, so the
                            // clearCandidateBarIfNecessary call at the start of onCodeInput or
                            // onTextInput runs dismissMoreKeys. That closes the alternatives
                            // keyboard and clears the bar before the input reaches the engine.
                            onCodeInput(keySpec.code, -1, -1, false);
                        } else {
                            onTextInput(keySpec.text);
                        }
                        break;
                    }
                }
            }
            // Clearing the list ends the showing state even when nothing matched, so later picks
            // go through the regular paths of onCandidateSelected.
            mMoreKeyList = null;
        }

        @Override
        public void onShowMoreKeys(Key key, MoreKeysKeyboard kb) {
            // A repeated show for the same key returns early, so its candidates are not rebuilt.
            if (mMoreKeyOwner == key) {
                return;
            }
            // Owner and keyboard are recorded even if the key has no usable specs, so
            // getMoreKeysOwner still reports it.
            mMoreKeyOwner = key;
            mMoreKeyKeyboard = kb;
            MoreKeySpec[] keySpecs = isMoreKeysKey(key) ? key.getMoreKeySpecs() : null;
            if (keySpecs != null) {
                mMoreKeyCandidates.clear();
                for (MoreKeySpec keySpec : keySpecs) {
                    // Specs with empty labels are skipped, and every candidate gets index 0
                    // because matching is done by label text.
                    if (!TextUtils.isEmpty(keySpec.label)) {
                        mMoreKeyCandidates.add(new Candidate(0, keySpec.label));
                    }
                }
                // If every label was empty, nothing is shown and mMoreKeyList keeps its previous
                // value.
                if (mMoreKeyCandidates.size() > 0) {
                    announceOpenMoreKeys(R.string.spoken_open_more_keys_keyboard);
                    mMoreKeyList = keySpecs;
                    // mMoreKeyList was set on the line above, so isShowingMoreKeys() is true and
                    // this passes false, turning experimental candidates off while alternatives
                    // are listed.
                    mCandidateBar.setExpCandidateEnabled(
                            !isShowingMoreKeys() && mCurrentSettings.experimentalCandidates);
                    mCandidateBar.setSuggestions(mMoreKeyCandidates);
                    // The bar is made visible here only if regular suggestions are not already
                    // keeping it shown.
                    if (!shouldShowCandidates()) {
                        setCandidatesViewShown(true);
                    }
                }
            }
        }

        @Override
        public Key getMoreKeysOwner() {
            return mMoreKeyOwner;
        }

        @Override
        public boolean isShowingMoreKeys() {
            return mMoreKeyList != null;
        }
    }

    /**
     * Handler of this input method service
     */
    protected static final class UiHandler extends WeakHandler<BaseKeyboardService> {

        /**
         * Delay between the window being shown and onWindowShownAsync running.
         */
        private static long mShowDelayMillis = 300L;
        private static final int MSG_HIDE_WINDOW = 0;
        private static final int MSG_SHOW_WINDOW = 1;


        public UiHandler(final BaseKeyboardService keyboardService) {
            super(keyboardService, Looper.getMainLooper());
        }

        /**
         * Schedule to show input method editor window, this can be reset by cancelShowWindow
         * before the scheduled operation
         */
        void scheduleShowWindow() {
            // Cancelling first leaves at most one pending show message, firing 300 ms after the
            // latest call.
            cancelShowWindow();
            sendMessageDelayed(obtainMessage(MSG_SHOW_WINDOW), mShowDelayMillis);
        }

        /**
         * Cancels input method showing task
         */
        void cancelShowWindow() {
            removeMessages(MSG_SHOW_WINDOW);
        }

        @Override
        public void handleMessage(Message message) {
            final BaseKeyboardService service = getOwnerInstance();
            if (service == null) { // service is already garbage collected.
                return;
            }
            switch (message.what) {
                case MSG_HIDE_WINDOW:
                    service.hideWindow();
                    break;
                case MSG_SHOW_WINDOW:
                    service.onWindowShownAsync();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Re-sends the current subtype locale to the engine once setup reports complete. Observing
     * descendants too (true) means any change under that setting's URI triggers the check.
     */
    private void initOOBECompleteObserver() {
        final ContentResolver cr = getContentResolver();
        mOOBECompleteObserver = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                if (SetupUtils.isSetupComplete(getApplicationContext())) {
                    Log.i(TAG, "OOBE completed, ready to download dictionaries");
                    setKeyboardInputLocale(mSubtypeSwitcher.getCurrentSubtype().getLocale());
                }
            }
        };
        // Registration happens in onCreate after the engine exists, since onChange calls
        // setKeyboardInputLocale, which sends a command to mEngine.
        cr.registerContentObserver(Settings.Secure.getUriFor(Settings_Secure_USER_SETUP_COMPLETE),
                true, mOOBECompleteObserver);
    }

    /**
     * Only initializes fields. mEngine, mCurrentSettings and mPrefs stay null until onCreate, so
     * no engine or settings call can happen here.
     */
    public BaseKeyboardService() {

        mSettings = SettingsManager.getInstance();
        mLanguageEngineManager = LanguageEngineManager.getInstance();
        mInputAttr = null;
        mCurrKeyboard = null;
        mAutoCapState = 0;
        mShiftState = ShiftState.NO_SHIFT;
        mComposingState = ComposingState.COMPOSING_DONE;
        mNeedToReloadSettings = false;
        mAppCompletions = new ArrayList<>();
        mShowingAppCompletions = false;
        mCandidateSelectionNum = 0;
        mUIHandler = new UiHandler(this);
        mLuaTestDriver = LuaTestDriver.getInstance();
        mScreenOrientationChangeInProgress = false;
        mTestDriverDelegation = new TestDriverDelegate();
        mMoreKeysDelegate = new MoreKeysDelegate();
    }

    /**
     * True when the subtype locale is non-null and differs from the locale the current settings
     * were loaded in; a null locale counts as unchanged.
     */
    private boolean isSubtypeLocaleChanged() {
        final Locale subtypeLocale = mSubtypeSwitcher.getCurrentLocale();
        return subtypeLocale != null && !subtypeLocale.equals(mCurrentSettings.locale);
    }

    /**
     * Uses one computed value for both gesture flags. A null subtype disables gestures, and a
     * missing switcher leaves the gesture state untouched.
     */
    private void setGestureInputForSubtype(InputMethodSubtype subtype) {
        KeyboardSwitcher2 keyboardSwitcher2 = mKeyboardSwitcher.getKeyboardSwitcher2();
        if (keyboardSwitcher2 == null)
            return;
        boolean isGestureTypingSupported = false;
        if (subtype != null) {
           String layoutName = SubtypeUtils.getSubtypeLayoutName(subtype);
           isGestureTypingSupported = mCurrentSettings.isGestureInputAllowed(subtype.getLocale(), layoutName);
        }
        keyboardSwitcher2.setGestureInput(isGestureTypingSupported, isGestureTypingSupported, false);
    }

    /**
     * Rebuilds mInputAttr from the editor, then looks up the engine for the locale. Only when that
     * is a different object is the old engine stopped and auto-cap reset. startInput is called on
     * every path, whether the engine is new or the same.
     */
    private void startEngineBySubtypeLocale(EditorInfo attribute,
            boolean restarting, Locale subtypeLocale) {
        mInputAttr = new InputAttributes(attribute, isFullscreenMode(), getPackageName());
        AsyncLanguageEngineHelper engine = mLanguageEngineManager.getEngineByLocaleForInput(
                getApplicationContext(),
                subtypeLocale);
        // Compares references, so an engine returned again for the same locale is kept and simply
        // restarted.
        boolean isEngineChanged = mEngine != engine;
        if (isEngineChanged) {
            mEngine.stopInput();
            // sync autocap state with engine whenever an engine is active.
            mAutoCapState = 0;
            mEngine = engine;
        }
        mEngine.startInput(this, attribute, this, restarting);
    }

    /**
     * SettingsManager and ProfanityFilter are initialized before super.onCreate. mEngine must be
     * assigned before loadSettings and setKeyboardInputLocale, because both send commands to it.
     */
    @Override
    public void onCreate() {
        final Context appContext = getApplicationContext();
        SettingsManager.initialize(appContext);
        ProfanityFilter.init(appContext);
        super.onCreate();
        mEngine = mLanguageEngineManager.getEngineByLocaleForInput(
                appContext, mSubtypeSwitcher.getCurrentLocale());
        loadSettings();
        setKeyboardInputLocale(mSubtypeSwitcher.getCurrentSubtype().getLocale());
        initOOBECompleteObserver();
        // The preference listener is registered after the initial load, so later changes only mark
        // settings for reload at the next input view start.
        mPrefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        mPrefs.registerOnSharedPreferenceChangeListener(this);
        ImeStartup.performStartup(appContext);
        // Lets LuaTestDriver read shift and composing states through the delegate.
        mLuaTestDriver.setStateProvider(mTestDriverDelegation);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the listener added in onCreate, then resets the engines held for input and
        // drops the setup observer.
        mPrefs.unregisterOnSharedPreferenceChangeListener(this);
        mLanguageEngineManager.resetEnginesForInput();
        if (mOOBECompleteObserver != null) {
            getContentResolver().unregisterContentObserver(mOOBECompleteObserver);
            mOOBECompleteObserver = null;
        }
    }

    /**
     * Rebuilds mInputAttr from the current editor, loads settings for the subtype locale, runs the
     * base load, snapshots the result and pushes it to the engine.
     */
    @Override
    protected void loadSettings() {
        final Locale editorLocale = mSubtypeSwitcher.getCurrentLocale();
        final EditorInfo editorInfo = getCurrentInputEditorInfo();
        mInputAttr = new InputAttributes(editorInfo, isFullscreenMode(), getPackageName());
        // Must run before super.loadSettings and the snapshot below, which read the freshly loaded
        // values.
        mSettings.loadSettingsInLocale(this, editorLocale, mInputAttr);

        super.loadSettings();

        mNeedToReloadSettings = false;
        mCurrentSettings = mSettings.getCurrentSettings();

        Log.i(TAG, "keyboard settings for current session: auto-correct = "
                + mCurrentSettings.autoCorrectionEnabled + "; auto-cap = " + mCurrentSettings.autoCapEnabled
                + "; next-word prediction = " + mCurrentSettings.nextWordPredictionEnabled);

        // The "suggestions" entry calls shouldShowCandidates, which reads mInputAttr and
        // mCurrentSettings, both already refreshed above, so it matches the new snapshot.
        Map<String, Object> settings = new HashMap<String, Object>(){{
            put("auto_cap",                mCurrentSettings.autoCapEnabled);
            put("auto_correction",         mCurrentSettings.autoCorrectionEnabled);
            put("next_word_prediction",    mCurrentSettings.nextWordPredictionEnabled);
            put("emoji_prediction",        mCurrentSettings.emojiPredictionEnabled);
            put("suggestions",             shouldShowCandidates());
            put("input_word_learning",     mCurrentSettings.wordLearningEnabled);
            put("fuzzy_pinyin",            mCurrentSettings.fuzzyPinyinEnabled);
            put("fuzzy_pinyin_set",        mCurrentSettings.fuzzyPinyinFlags);
        }};
        mEngine.onCommand(Command.LOAD_SETTINGS, settings);
    }

    /**
     * Only one flag is ever set, with words first, then sentences, then characters. For example,
     * an editor asking for both word and sentence caps gets CAP_MODE_WORDS only.
     */
    @Override
    protected int getInitialAutoCapsState() {
        // No capitalization unless auto-cap is enabled and the editor requests a cap mode.
        int autoCap = 0;
        if (mCurrentSettings.autoCapEnabled) {
            if (mInputAttr.capWords) {
                autoCap |= TextUtils.CAP_MODE_WORDS;
            } else if (mInputAttr.capSentences) {
                autoCap |= TextUtils.CAP_MODE_SENTENCES;
            } else if (mInputAttr.capCharacters) {
                autoCap |= TextUtils.CAP_MODE_CHARACTERS;
            }
        }
        return autoCap;
    }

    @Override
    protected int getCurrentAutoCapsState() {
        return mAutoCapState;
    }

    @Override
    protected void setCurrentAutoCapsState(int autoCapsState) {
        mAutoCapState = autoCapsState;
    }

    @Override
    protected int getCurrentRecapitalizeState() {
        // A constant -1 is passed to the keyboard switcher alongside the auto-caps state wherever
        // a keyboard is loaded or updated.
        return -1;
    }

    /**
     * SHIFT and CAPSLOCK requests are handled alike. Here character caps take precedence over
     * words, and sentences is the fallback, e.g. an editor with no cap flags gets
     * CAP_MODE_SENTENCES.
     */
    @Override
    public void onAutoCapModeChanged(ShiftState newState) {
        if (!mCurrentSettings.autoCapEnabled) {
            Log.w(TAG, "inconsistent state, ignore the autoCap request from engine!");
            return;
        }
        switch (newState) {
            case NO_SHIFT:
                mAutoCapState = 0;
                break;
            case SHIFT:
            case CAPSLOCK:
                // only set a cap mode if none is currently active
                if (mAutoCapState == 0) {
                    mAutoCapState = mInputAttr.capCharacters ?
                            TextUtils.CAP_MODE_CHARACTERS :
                            (mInputAttr.capWords ? TextUtils.CAP_MODE_WORDS : TextUtils.CAP_MODE_SENTENCES);
                }
                break;
        }
        // update the keyboard regardless of whether mAutoCapState changed
        mKeyboardSwitcher.updateAutoCapsState(getCurrentAutoCapsState(),
                getCurrentRecapitalizeState());
    }

    @Override
    public void onConfigurationChanged(Configuration conf) {
        // On an orientation change the engine is told first, and the flag stays true only for the
        // duration of super.onConfigurationChanged.
        if (mCurrentSettings.orientation != conf.orientation) {
            mEngine.onCommand(Command.CHANGE_ORIENTATION, null);
            mScreenOrientationChangeInProgress = true;
        }
        // A changed screen layout reloads settings before the base class handles the
        // configuration.
        if (mCurrentSettings.screenLayout != SettingsManager.getScreenLayout(conf)) {
            loadSettings();
        }

        super.onConfigurationChanged(conf);
        mScreenOrientationChangeInProgress = false;
    }

    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        super.onStartInput(attribute, restarting);
        // When the input view is about to be shown, engine start is left to onStartInputView;
        // otherwise the engine is started here.
        if (onEvaluateInputViewShown())
            return;

        startEngineBySubtypeLocale(attribute, restarting, mSubtypeSwitcher.getCurrentLocale());
        // On a fresh start with a changed subtype locale, settings are reloaded and the engine
        // receives the new locale.
        if (!restarting && isSubtypeLocaleChanged()) {
            loadSettings();
            setKeyboardInputLocale(mSubtypeSwitcher.getCurrentSubtype().getLocale());
        }
    }

    @Override
    public void onCurrentInputMethodSubtypeChanged(InputMethodSubtype newSubtype) {
        // Clearing the cached keyboard makes the next onKeyboardChanged send the layout to the
        // engine even if the keyboard object is unchanged.
        mCurrKeyboard = null;
        Locale defaultLocale = LocaleUtils.normalizeLocale(newSubtype.getLocale());
        // The engine restarts on the normalized locale before the base class handles the switch;
        // the locale, candidate bar visibility and gesture support are then updated.
        startEngineBySubtypeLocale(getCurrentInputEditorInfo(), true, defaultLocale);
        super.onCurrentInputMethodSubtypeChanged(newSubtype);
        setKeyboardInputLocale(newSubtype.getLocale());
        setCandidatesViewShown(shouldShowCandidates());
        setGestureInputForSubtype(newSubtype);
    }


    @Override
    public void onStartInputView(EditorInfo attribute, boolean restarting) {
        super.onStartInputView(attribute, restarting);

        // All flags are computed against the previous snapshot, before the engine restart and a
        // possible loadSettings replace it.
        final boolean hasDifferentSettings = mCurrentSettings.requiresReload(attribute);
        final boolean hasPrivateField = mCurrentSettings.isPrivateField(attribute);
        // A fresh start always reloads the keyboard. A restart reloads it only for different
        // settings or a private field, and isInputRestart suppresses the reload even then.
        final boolean needReloadKeyboard = !restarting || hasDifferentSettings || hasPrivateField;
        final boolean subtypeLocaleChanged = isSubtypeLocaleChanged();
        final boolean hasKeyboardStateChanged = mCurrentSettings.hasKeyboardStateChanged();
        final boolean hasConfChanges = !mCurrentSettings.matchesConfiguration(getResources().getConfiguration());
        final boolean isInputRestart = mCurrentSettings.isInputRestart(attribute) && restarting;

        final KeyboardSwitcher2 keyboardSwitcher2 = mKeyboardSwitcher.getKeyboardSwitcher2();
        // Without a KeyboardSwitcher2 nothing below runs, including engine start and settings
        // reload.
        if (keyboardSwitcher2 == null)
            return;

        // Stale hints and listed alternatives are cleared before the engine restarts for the new
        // field.
        clearCandidateBarIfNecessary();
        startEngineBySubtypeLocale(attribute, restarting, mSubtypeSwitcher.getCurrentLocale());
        if (hasDifferentSettings || hasPrivateField || hasConfChanges || subtypeLocaleChanged ||
                hasKeyboardStateChanged || mNeedToReloadSettings) {
            loadSettings();
        }
        setCandidatesViewShown(shouldShowCandidates());
        // Example: restarting with unchanged settings and no private field keeps the current
        // keyboard and its transient state; only the engine restarts and bar visibility is
        // refreshed.
        if (needReloadKeyboard && !isInputRestart) {
            keyboardSwitcher2.resetState(); // resets transient keyboard states
            // sync autocap state with engine whenever keyboard changed.
            mAutoCapState = getInitialAutoCapsState();
            mKeyboardSwitcher.loadKeyboard(attribute, mCurrentSettings, getCurrentAutoCapsState(),
                    getCurrentRecapitalizeState());
            setGestureInputForSubtype(mSubtypeSwitcher.getCurrentSubtype());
        }
        if (subtypeLocaleChanged) {
            setKeyboardInputLocale(mSubtypeSwitcher.getCurrentSubtype().getLocale());
        }
        // The delegate is chosen per session, so subclasses can turn candidate-bar alternatives on
        // or off for each editor.
        keyboardSwitcher2.setMoreKeysDelegate(
            shouldShowMoreKeysAsCandidates() ? mMoreKeysDelegate : null);
        mEngine.onCommand(Command.RESUME_SUGGESTIONS, null);
    }

    @Override
    public void startShowingInputView() {
        // intentionally empty, super is not called
    }

    @Override
    public void onFinishInput() {
        super.onFinishInput();
        // The engine is stopped after the base class finishes input.
        mEngine.stopInput();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onFinishInputView(boolean finishingInput) {
        super.onFinishInputView(finishingInput);

        // When the whole input is finishing, onFinishInput stops the engine, so it is stopped here
        // only when the view closes alone.
        if (!finishingInput) {
            mEngine.stopInput();
        }
        KeyboardSwitcher2 keyboardSwitcher2 = mKeyboardSwitcher.getKeyboardSwitcher2();
        if (keyboardSwitcher2 != null) {
            keyboardSwitcher2.onFinishInput();
        }

        if (mCandidateBar != null) {
            mCandidateBar.clearSuggestions();
        }
        if (mCandidateExpandedView != null) {
            mCandidateExpandedView.setSuggestions(null);
        }

        // Auto-cap is reset so the next session starts from getInitialAutoCapsState.
        mAutoCapState = 0;
    }

    @Override
    public void stopShowingInputView() {
        // intentionally empty, super is not called
    }

    @Override
    public void onCodeInput(int primaryCode, int x, int y, boolean isKeyRepeat) {
        // Every input path first clears a hint message and dismisses listed alternatives.
        clearCandidateBarIfNecessary();

        // Code -6 only calls launchSettings; it reaches neither the engine nor the base class.
        if (primaryCode == -6) {
            launchSettings();
        } else if (!mKeyboardSwitcher.isAlphabetMode() &&
                   CodeUtils.isTextCode(primaryCode)) {
            // fast track of text codes outside alphabet mode; letters go on below with their
            // coordinates
            mEngine.onTextInput(CodePointToString.fromCodePoint(primaryCode));
        } else {
            // key coordinates are only passed on for alphabet layouts
            Keyboard currKeyboard = mKeyboardSwitcher.getKeyboard();
            // Coordinates reach the engine only on alphabet layouts; elsewhere -1,-1 is sent so
            // they cannot be used for matching.
            if (currKeyboard != null && currKeyboard.layoutInfo.isAlphabetLayout()) {
                mEngine.onCodeInput(primaryCode, x, y, isKeyRepeat);
            } else {
                mEngine.onCodeInput(primaryCode, -1, -1, isKeyRepeat);
            }
            // The base class sees the code after the engine, and only on this path; fast-tracked
            // text codes skip it.
            super.onCodeInput(primaryCode, x, y, isKeyRepeat);
        }
    }

    @Override
    public void onTextInput(String text) {
        clearCandidateBarIfNecessary();

        // The base class handles the text before the engine.
        super.onTextInput(text);
        mEngine.onTextInput(text);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // swallow the back event to avoid hiding IME
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            View keyboardView = mKeyboardSwitcher.getKeyboardView();
            // Returning false leaves the back key unconsumed when the input method is suppressed
            // by a hardware keyboard and its view is missing or hidden; all other back presses go
            // to the base class.
            if (isImeSuppressedByHardwareKeyboard() &&
                    (keyboardView == null || !keyboardView.isShown())) {
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        final ScreenReaderManager sri = ScreenReaderManager.getInstance();
        // In the AI view with a screen reader active, back closes all alternatives popups and is
        // consumed instead of reaching the base class.
        if (KeyEvent.KEYCODE_BACK == keyCode && mKeyboardSwitcher.isInAiView()
                && sri.isScreenReaderActive()){
            MoreKeysKeyboard.dismissAll();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onKeyboardChanged() {
        final Keyboard newKeyboard = mKeyboardSwitcher.getKeyboard();
        // Only a new alphabet or number layout is sent to the engine, so other layouts leave the
        // engine's layout as it was.
        if (newKeyboard != null && mCurrKeyboard != newKeyboard
            && (newKeyboard.layoutInfo.isAlphabetLayout() ||
                newKeyboard.layoutInfo.isNumberLayout())) {
            mCurrKeyboard = newKeyboard;

            // The engine gets the keyboard and its script id together in one Object array.
            mEngine.onCommand(Command.SET_KEYBOARD_LAYOUT,
                    new Object[]{mCurrKeyboard, mKeyboardSwitcher.getCurrentKeyboardScriptId()});
        }
    }

    @Override
    public void onEndBatchInput(BatchInputResult batchResult) {
        clearCandidateBarIfNecessary();

        final int size = batchResult.getPointerSize();
        // Copies only the first size entries of each array, so the engine receives equal-length
        // arrays holding only this gesture's points.
        int[] xCoordinates = Arrays.copyOf(batchResult.getXCoordinates(), size);
        int[] yCoordinates = Arrays.copyOf(batchResult.getYCoordinates(), size);
        int[] timeStamps = Arrays.copyOf(batchResult.getTimeStamps(), size);
        mEngine.onEndBatchInput(xCoordinates, yCoordinates, timeStamps);
        // The bar is shown after every gesture, whether or not the engine produced candidates.
        setCandidatesViewShown(true);
        // Shift mode 1 is reset after a gesture when auto-cap is off or the editor wants no
        // suggestions, so the gesture's shift does not carry over.
        if (mKeyboardSwitcher.getKeyboardShiftMode() == 1 &&
                (!mCurrentSettings.autoCapEnabled || !mInputAttr.shouldShowSuggestions)) {
            mKeyboardSwitcher.resetShiftState();
        }
    }


    @Override
    public void onStartBatchInput() {
        mEngine.onStartBatchInput();
    }

    @Override
    public void onCancelBatchInput() {
    }

    @Override
    public void onUpdateBatchInput(BatchInputResult incrementalResult) {
    }

    @Override
    public void onDisplayCompletions(CompletionInfo[] applicationSuggestedCompletions) {
        // Cleared first, so an early return or an empty list leaves no stale completions.
        mAppCompletions.clear();
        // When completions are unsupported, the bar is left as it was.
        if (!mCurrentSettings.supportsCompletions()) {
            return;
        }
        if (applicationSuggestedCompletions != null) {
            int size = 0;
            for (CompletionInfo item : applicationSuggestedCompletions) {
                if (item == null || item.getText() == null) {
                    continue;
                }
                // The index counts only added items, e.g. [A, null, B] gives A index 0 and B index
                // 1.
                mAppCompletions.add(new Candidate(size++, item.getText().toString()));
            }
        }
        if (mAppCompletions.size() > 0) {
            mCandidateBar.setSuggestions(mAppCompletions);
            if (mCandidateExpandedView != null) {
                // copy the same candidate data to keyboard maximized candidate bar
                mCandidateExpandedView.setSuggestions(mAppCompletions);
            }
            mShowingAppCompletions = true;
        } else {
            mCandidateBar.clearSuggestions();
            if (mCandidateExpandedView != null) {
                mCandidateExpandedView.setSuggestions(null);
            }
        }
    }

    @Override
    public void onComposingStateChanged(ComposingState newState) {
        // sync engine composing state with IME for Lua test
        mComposingState = newState;
    }

    @Override
    public void onShiftStateChanged(int keyboardShiftMode) {
        // True only with auto-cap enabled and an editor asking for character caps.
        boolean isAutoCapMode =
                mCurrentSettings.autoCapEnabled && mInputAttr.capCharacters;
        switch (keyboardShiftMode) {
            // Modes 1 and 5 become CAPSLOCK in that auto-cap mode and SHIFT otherwise; modes other
            // than 0, 1, 3 and 5 change nothing and send no command.
            case 1:
            case 5:
                mShiftState = isAutoCapMode ? ShiftState.CAPSLOCK : ShiftState.SHIFT;
                mEngine.onCommand(Command.SET_SHIFT_STATE, mShiftState);
                break;
            case 0:
                mShiftState = ShiftState.NO_SHIFT;
                // In character-cap mode the auto-cap state survives an unshift, so the next input
                // is still capitalized.
                if (!isAutoCapMode) {
                    // reset auto capitalize state
                    mAutoCapState = 0;
                }
                mEngine.onCommand(Command.SET_SHIFT_STATE, mShiftState);
                break;
            case 3:
                mShiftState = ShiftState.CAPSLOCK;
                mEngine.onCommand(Command.SET_SHIFT_STATE, mShiftState);
                break;
        }
    }

    @Override
    public void onCandidateSelected(Candidate word) {
        // Listed alternatives take priority, then app completions, then the engine; only engine
        // picks are counted for metrics.
        if (mMoreKeysDelegate.isShowingMoreKeys()) {
            mMoreKeysDelegate.onMoreKeyCandidateSelected(word);
        } else if (mShowingAppCompletions) {
            // Just commit the text picked from candidate bar, nothing fancy. Bypassing engine
            onTextInput(word.mWord);
            mShowingAppCompletions = false;
        } else {
            mEngine.onCandidateSelected(word);
            mCandidateSelectionNum++;
        }
        // feedback for picking a candidate
        FeedbackManager.getInstance().performFeedback(-26, mCandidateBar);
    }

    @Override
    public void onUndoAIAnswerClicked() {
        // The AI callbacks below only forward a Command to the engine, wrapping any arguments in
        // the payload object.
        mEngine.onCommand(Command.UNDO_AI_ANSWER, null);
    }

    @Override
    public void onGenAIButtonClicked(int keyCode){
        // The key code is boxed into an Object array as the command payload.
        mEngine.onCommand(Command.GEN_AI_AUTO_SELECTION, new Object[]{keyCode});
    }

    @Override
    public void onInsertAIAnswerClicked(String aiAnswer) {
        mEngine.onCommand(Command.INSERT_AI_ANSWER, aiAnswer);
    }

    @Override
    public void onCopyAIAnswerClicked(String aiAnswer) {
        mEngine.onCommand(Command.COPY_AI_ANSWER, aiAnswer);
    }

    @Override
    public void onChangeToneButtonClicked(ToneOption toneOption, int keyCode) {
        // Tone option and key code travel together in one Object array, in that order.
        mEngine.onCommand(Command.CHANGE_TONE, new Object[]{toneOption, keyCode});
    }

    @Override
    public void beforeSwitchToAIChangeToneViewA11Y() {
        // The before and after calls in each pair send the engine commands that cache and then
        // restore the text selection around an accessibility view switch.
        mEngine.onCommand(Command.CACHE_TEXT_AND_SWITCH_TO_CHANGE_TONE_VIEW_A11Y, null);
    }

    public void onSwitchFromAIViewToAlphabetKeyboard() {
        mEngine.onCommand(Command.DESELECT_TEXT_IF_NEEDED, null);
    }

    public void afterSwitchToAIChangeToneViewA11Y() {
        mEngine.onCommand(Command.AUTO_SELECT_OR_RESELECT_CACHED_TEXT_FOR_CHANGE_TONE_VIEW_A11Y, null);
    }

    public void beforeSwitchToAIAnswerViewA11Y(KeyboardLayoutInfo keyboardLayoutInfo) {
        // The layout info is the payload for this command.
        mEngine.onCommand(Command.CACHE_TEXT_AND_SWITCH_TO_ANSWER_VIEW_A11Y, keyboardLayoutInfo);
    }

    public void afterSwitchToAIAnswerViewA11Y() {
        mEngine.onCommand(Command.RESELECT_CACHED_TEXT_FOR_ANSWER_VIEW_A11Y, null);
    }

    @Override
    public void beforeSwitchToAIWaitingViewA11Y() {
        mEngine.onCommand(Command.CACHE_TEXT_AND_SWITCH_TO_WAITING_VIEW_A11Y, null);
    }

    @Override
    public void afterSwitchToAIWaitingViewA11Y(ToneOption toneOption, int keyCode){
        // Tone and key code are sent in the same order as in onChangeToneButtonClicked.
        mEngine.onCommand(Command.RESELECT_CACHED_TEXT_AND_SEND_CHANGE_TONE_REQUEST_IN_WAITING_VIEW_A11Y, new Object[]{toneOption, keyCode});
    }

    @Override
    public void onShowMessage(String message) {
        // Messages are dropped when no candidate bar exists yet.
        if (mCandidateBar == null) {
            return;
        }
        mCandidateBar.showMessage(message);
    }

    @Override
    public void onDictationRequested(DictationRequest request) {
    }

    @Override
    public void onUnlearnCandidate(final String word) {
        // Ignored while alternatives are listed, since the bar then holds key labels rather than
        // engine words.
        if (mMoreKeysDelegate.isShowingMoreKeys()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.platformDialogTheme);
        builder.setTitle(getString(R.string.unlearn_confirmation_dialog_title));
        builder.setMessage(getString(R.string.unlearn_confirmation_dialog_message, word));
        // Only the positive button deletes the word from the engine; the negative button has no
        // listener and just closes the dialog.
        builder.setPositiveButton(getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mEngine.onCommand(Command.DELETE_WORD, word);
                    }
                });
        builder.setNegativeButton(getString(R.string.no), null);
        showOptionDialog(builder.create());
    }

    @Override
    public void onLearningApprovalRequested(String word, int mode) {
        if (mCandidateBar == null) {
            return;
        }
        // While this hint shows, onCandidateUpdated ignores engine candidates, and the next input
        // clears it through clearCandidateBarIfNecessary.
        final String subLabel = getString(R.string.add_user_word_caption, word);
        mCandidateBar.showAddUserWordHint(word, subLabel);
    }

    @Override
    public void onUserWordApproved() {
        // The engine learns the word, the hint is cleared and pick feedback is played.
        mEngine.onCommand(Command.APPROVE_LEARNING, null);
        mCandidateBar.setSuggestions(null);
        FeedbackManager.getInstance().performFeedback(-26, mCandidateBar);
    }

    @Override
    public void onDictionaryLoaded(boolean isAvailable) {
        final KeyboardSwitcher2 keyboardSwitcher2 = mKeyboardSwitcher.getKeyboardSwitcher2();
        if (keyboardSwitcher2 == null)
            return;
        // Tells the keyboard whether the main dictionary is available; nothing happens without a
        // KeyboardSwitcher2.
        keyboardSwitcher2.setMainDictionaryAvailability(isAvailable);
    }

    @Override
    public void onCandidateUpdated(ArrayList<Candidate> candidates) {
        // Engine candidates are dropped while a hint or listed alternatives occupy the bar.
        if (mCandidateBar == null || mCandidateBar.isShowingHintMessage()
                || mMoreKeysDelegate.isShowingMoreKeys())
            return;
        // The return above already excludes listed alternatives, so this equals the
        // experimental-candidates setting.
        boolean isExpCandidateEnabled = mCurrentSettings.experimentalCandidates &&
                !mMoreKeysDelegate.isShowingMoreKeys();
        mCandidateBar.setExpCandidateEnabled(isExpCandidateEnabled);
        mCandidateBar.setSuggestions(candidates);
        // The expanded view is updated only when experimental candidates are enabled, otherwise it
        // keeps older data.
        if (mCandidateExpandedView != null && isExpCandidateEnabled) {
            // copy the same candidate data to keyboard maximized candidate bar
            mCandidateExpandedView.setSuggestions(candidates);
        }
        // Candidates are also given to LuaTestDriver.
        mLuaTestDriver.setCandidates(candidates);
        // reset app completion signal if regular candidates show up
        mShowingAppCompletions = false;
    }

    @Override
    public void onActiveCandidateUpdated(int activeIndex) {
        // Highlights the engine's active candidate index in the bar.
        mCandidateBar.updateActiveCandidate(activeIndex);
    }

    @Override
    public void onCandidateViewRequested(boolean isShowing) {
        // clear suggestions data to avoid wrong state of candidate bar
        if (mCandidateBar != null && !isShowing) {
            mCandidateBar.clearSuggestions();
        }
        setCandidatesViewShown(isShowing);
    }

    @Override
    public void onExpandCandidateView() {
        // Expanding the candidates is left to the keyboard switcher.
        mKeyboardSwitcher.showExpandedCandidatesView();
    }

    @Override
    public void hapticAndAudioFeedback(int primaryCode, int repeatCount) {
        final KeyboardSwitcher2 keyboardSwitcher2 = mKeyboardSwitcher.getKeyboardSwitcher2();
        if (keyboardSwitcher2 != null && keyboardSwitcher2.isHapticSuppressed()) {
            return;
        }
        // Example: repeat counts 2 and 4 are skipped, while 1 and 3 still give feedback.
        if (repeatCount > 0 && repeatCount % PERIOD_FOR_AUDIO_AND_HAPTIC_FEEDBACK_IN_KEY_REPEAT == 0) {
            return;
        }
        final FeedbackManager feedbackManager = FeedbackManager.getInstance();
        // The switcher is handed to the feedback manager on the first press of each key, before
        // any repeat.
        if (repeatCount == 0) {
            feedbackManager.setKeyboardSwitcher(keyboardSwitcher2);
        }
        feedbackManager.performFeedback(primaryCode);
    }

    @Override
    public void onLongPressingAndShowingMoreKeys() {
        // The candidate bar is hidden from accessibility while a long-press popup shows, and made
        // visible again when it closes.
        mCandidateBar.setVisibleForAccessibility(false);
    }

    @Override
    public void onFinishShowingMoreKeys() {
        mCandidateBar.setVisibleForAccessibility(true);
    }

    @Override
    public void onInputProcessed() {
        // Lets LuaTestDriver resume after the engine has processed input.
        mLuaTestDriver.scheduleResume();
    }

    /**
     * Called at the start of input paths, so a hint message or listed alternatives never outlive
     * the next key, text or gesture.
     */
    protected void clearCandidateBarIfNecessary() {
        if (mCandidateBar != null && mCandidateBar.isShowingHintMessage()) {
            mCandidateBar.setSuggestions(null);
        }
        mMoreKeysDelegate.dismissMoreKeys();
    }

    protected void setKeyboardInputLocale(String locale) {
        // Locale strings come from the subtype, and this call needs mEngine to be set.
        mEngine.onCommand(Command.SET_INPUT_LOCALE, locale);
        Log.i(TAG, "set keyboard input language/locale: " + locale);
    }

    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
            int candidatesStart, int candidatesEnd) {
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart,
                candidatesEnd);
        // The six selection values reach the engine in parameter order, after the base class has
        // handled them.
        mEngine.onCommand(Command.UPDATE_SELECTION,
                new int[] {oldSelStart, oldSelEnd, newSelStart, newSelEnd,
                    candidatesStart, candidatesEnd});
        final ScreenReaderManager sri = ScreenReaderManager.getInstance();
        // With a screen reader active, the method returns before selection-mode and recapitalize
        // input can be cancelled or the AI undo toast dismissed.
        if (sri.isScreenReaderActive()) {
            return;
        }

        if (mKeyboardSwitcher.isSelectionModeActive() || mKeyboardSwitcher.isRecapitalizing()) {
            mKeyboardSwitcher.cancelInput();
        }

        if (isAIUndoToastShowing()) {
            dismissAIUndoToast();
        }
    }

    /**
     * Subclass hooks: opening settings and controlling the AI undo toast.
     */
    protected abstract void launchSettings();
    protected abstract boolean isAIUndoToastShowing();
    protected abstract void dismissAIUndoToast();

    @Override
    public void onWindowShown() {
        super.onWindowShown();
        final EditorInfo editorInfo = getCurrentInputEditorInfo();
        // "unknown" is recorded when there is no editor info.
        final String packageName = editorInfo != null ? editorInfo.packageName : "unknown";
        final String locale = mSubtypeSwitcher.getCurrentSubtype().getLocale();
        MetricsManager2.recordKeyboardStart(this, packageName, locale);
        // The deferred callback runs onWindowShownAsync 300 ms later unless the window is hidden
        // first.
        mUIHandler.scheduleShowWindow();
    }

    @Override
    public void onWindowHidden() {
        super.onWindowHidden();
        // Stopping the engine, reporting the pick count and resetting it happen on each hide, so
        // the metrics cover one shown period.
        mEngine.stopInput();
        final String currentLocale = mSubtypeSwitcher.getCurrentSubtype().getLocale();
        MetricsManager2.recordCandidateSelections(this, currentLocale, mCandidateSelectionNum);
        mCandidateSelectionNum = 0;
        MetricsManager2.recordInputStats(this, mEngine.getInputStats());
        // Cancelling here means a window hidden within 300 ms of being shown never runs
        // onWindowShownAsync.
        mUIHandler.cancelShowWindow();
    }

    /**
     * Decides per session whether long-press alternatives appear in the candidate bar.
     */
    protected abstract boolean shouldShowMoreKeysAsCandidates();

    /**
     * Requires mInputAttr and mCurrentSettings to be set; both the editor and the settings must
     * allow suggestions.
     */
    protected boolean shouldShowCandidates() {
        return mInputAttr.shouldShowSuggestions &&
                mCurrentSettings.isSuggestionStripEnabled();
    }

    /**
     * Default no-op, run on the main looper 300 ms after the window is shown.
     */
    protected void onWindowShownAsync() {
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPrefs,
            String key) {
        // Reload settings for all settings except the emoji ones
        if (key != null && key.startsWith("emoji")) return;
        // Any other key, including a null key, marks settings for reload at the next
        // onStartInputView rather than reloading at once.
        mNeedToReloadSettings = true;
    }

    /**
     * Exposes enum ordinals, so test scripts depend on the declaration order of ShiftState and
     * ComposingState.
     */
    private class TestDriverDelegate implements LuaTestDriver.StateProvider {
        @Override
        public int getShiftState() {
            return mShiftState.ordinal();
        }

        @Override
        public int getComposingState() {
            return mComposingState.ordinal();
        }
    }
}
