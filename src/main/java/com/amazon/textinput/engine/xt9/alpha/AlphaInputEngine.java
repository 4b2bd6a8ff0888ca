/*
 * Turns keyboard key codes, taps, gesture traces, handwriting and dictation into editor text and
 * candidate lists, using AlphaInputWrapper as the prediction engine and taking its callbacks
 * (candidates, context requests, learning approval) in return. Input events enter through
 * onCodeInput, onCandidateSelected and the dictation, handwriting and trace callbacks, and go to
 * the IComposingHandler chosen by the current ComposingState. Each handler returns the next state,
 * and setComposingHandler installs it. All handlers share one set of engine fields: the composing
 * text, the reselected word and its span, the correction-undo data, the candidate list and the
 * caps mode. init loads resources, the wrapper and the user model; startInput and stopInput bound
 * each editor session; the locale and layout commands load the dictionary and keyboard data;
 * backward cursor moves are replayed after a short delay.
 */
package com.amazon.textinput.engine.xt9.alpha;

import android.content.Context;
import android.content.res.Resources;
import android.inputmethodservice.InputMethodService;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.inputmethod.EditorInfo;
import android.view.textservice.SentenceSuggestionsInfo;
import android.view.textservice.SuggestionsInfo;

import com.amazon.textinput.DictionaryFacilitator;
import com.amazon.textinput.R;
import com.amazon.textinput.engine.BaseLanguageEngine;
import com.amazon.textinput.engine.ILanguageEngine;
import com.amazon.textinput.engine.xt9.LdbManager;
import com.amazon.textinput.engine.xt9.XmlKdbCache;
import com.amazon.textinput.profanity.ProfanityFilter;
import com.android.inputmethod.keyboard.Keyboard;
import com.android.inputmethod.latin.settings.SpacingAndPunctuations;
import com.android.inputmethod.latin.utils.RunInLocale;
import com.android.inputmethod.latin.utils.ScriptUtils;
import com.android.inputmethod.latin.utils.CodePointToString;
import com.android.inputmethod.latin.utils.LocaleUtils;
import com.android.inputmethod.latin.utils.TextRange;
import com.android.inputmethod.latin.utils.InputTypeUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Single shared engine, reached through getInstance(). Besides the ILanguageEngine entry points it
 * implements AlphaInputWrapper.ET9Callbacks, so the wrapper calls back into onCandidateUpdated,
 * requestBufferContext, requestAutoCapContext, requestFlushComposingString and the
 * learning-approval methods while processing input.
 */
public class AlphaInputEngine extends BaseLanguageEngine implements AlphaInputWrapper.ET9Callbacks {
    private static final String TAG = AlphaInputEngine.class.getSimpleName();
    private static final boolean DISABLE_AUTO_ACCEPT = true;

    /**
     * Set by init(Context, boolean); used for resources, the app files directory and dictionary
     * lookups, so init must run before any command that touches files or locale resources.
     */
    private Context mContext;
    private Keyboard mKeyboard = null;

    // basic configuration
    private String mInputLocale;
    /**
     * Derived from the locale in handleSetInputLocale via ScriptUtils; handleSpellChecking keeps
     * only results whose first and last code points pass the script check against this id.
     */
    private int mInputScriptId = -1; // input script in alpha mode
    /**
     * Stored from SET_KEYBOARD_LAYOUT and passed to every word-at-cursor lookup, so word
     * boundaries follow the layout's script rather than the locale's.
     */
    private int mKeyboardScriptId = -1; // input script of keyboard layout
    /**
     * Localized for the input locale and shown by onEndBatchInput when a trace yields no active
     * candidate.
     */
    private String mTryAgainMessage;
    /**
     * Starts as the shared DEFAULT_SETTINGS object itself, and loadSettings writes into its
     * fields, so DEFAULT_SETTINGS always holds the current values.
     */
    private SettingsValues mCurrentSettings = SettingsValues.DEFAULT_SETTINGS;
    /**
     * Overwritten on every requestBufferContext call, even for an invalid session. It bounds the
     * context read in replaceText (capped at 1024) and the check in
     * requestExplicitLearningApproval.
     */
    private int mMaxBufLen = 256; // default max length, can be overwritten by requestBufferContext

    // input string/word related fields
    private final StringBuilder mComposing = new StringBuilder(); // A strip of fragment text under composing state
    /**
     * Word around the cursor, captured by _handleCursorUpdate and given to the wrapper through
     * handleReselect. A non-empty value also tells handleSpellChecking to restore the reselect
     * after spell checking.
     */
    private final StringBuilder mReselectWord = new StringBuilder();
    /**
     * mReselectStart and mReselectEnd are editor offsets: cursor minus chars before it, and cursor
     * plus chars after it. Cursor 10 with 3 word chars before and 2 after gives 7 and 12;
     * clearReselect resets both to 0.
     */
    private int mReselectStart = 0; // start offset of the reselected word
    private int mReselectEnd = 0; // end offset of the reselected word
    /**
     * Raw text the user typed before an automatic correction, prefixed by the replaced context for
     * substitutions. DefaultHandler.handleBackSpace puts it back in place of mCorrectedWord.
     */
    private final StringBuilder mPrevRawInput = new StringBuilder();
    /**
     * Correction-undo state is armed only when mCorrectedWordLen > 0. clearCorrection resets all
     * four fields to empty, null, 0 and -1.
     */
    private String mCorrectedWord; // the result of spell correction
    private int mCorrectedWordLen = 0; // length of the corrected word
    /**
     * Set to the expected selection end plus one to cover the space that follows the committed
     * word. _handleCursorUpdate keeps the correction only while the cursor sits exactly here.
     */
    private int mCorrectedEndPos = -1; // The end position of the corrected word

    // timestamps of the current and the previous key input
    private long mCurInputTimestamp = -1;
    private long mPrevInputTimestamp = -1;

    // AlphaInputWrapper/Candidate list related fields
    private ArrayList<AlphaInputWrapper.Candidate> mCandidates;
    /**
     * -1 whenever mSuppressActiveCandi was set at update time or no candidate is active;
     * hasActiveCandidate also requires the list to be non-empty.
     */
    private int mActiveCandiIdx = -1;
    /**
     * Rebuilt by each onHWRAltCandidates call: joined handwriting alternatives first, then the
     * current mCandidates.
     */
    ArrayList<AlphaInputWrapper.Candidate> mHWRCandidates;

    /**
     * Current shift state, stored as an ordinal of ILanguageEngine.ShiftState.
     */
    private int mCurCapsMode = 0;

    /**
     * Suppress the active candidate.
     */
    private boolean mSuppressActiveCandi = true;

    /**
     * Set when a typed double quote closed a quote, so that the next input gets a space ahead.
     */
    private boolean mDoubleQuoteEnded = false;

    // For double space period support when user input space twice after another character
    // Timeout for this feature to be activated (in millisecond)
    private long mDoubleSpacePeriodTimeout;
    // A cache to avoid reading resources again and again.
    private SpacingAndPunctuations mSpacingAndPunctuations;

    /**
     * Mirrors mAttribute.isPrivate. When startInput sees it change, the engine is closed and
     * re-initialized, and the user model is loaded only outside private mode.
     */
    private boolean mInPrivateMode = false;
    /**
     * mLearnedWord is the word offered for approval; handleApproveLearning prefers the wrapper's
     * own learning path while mDlmLearning is true and otherwise adds this word.
     */
    private String mLearnedWord = null;
    private boolean mDlmLearning = false;
    // If resume composition state.
    private boolean mEnableResumeSuggestions = false;
    /**
     * The loaded flag and the notified flag together make sure the listener hears
     * onDictionaryLoaded once per locale load and once per new session after stopInput.
     */
    private boolean mLdbLoaded = false;
    private boolean mLdbLoadedNotified = false;
    /**
     * Created or replaced by setLooper; until then backward cursor moves are applied at once
     * instead of being postponed.
     */
    private DeferredSelectionUpdateHandler mDeferredSelUpdateHandler;
    /**
     * Captured on onDictationStarted; while true, handleUpdateSelection ignores selection changes
     * during dictation.
     */
    private boolean mIsInAccessibilityMode; // if currently in accessibility mode

    /**
     * Counts consecutive repeated backspace key events; any other code, or a non-repeat backspace,
     * resets it to 0. Past 20, long-press delete removes word chunks.
     */
    private int mLongPressedDeleteCount = 0;

    /**
     * Read once when the class loads. _appendInputForComposing restarts the composition when
     * mComposing reaches this length.
     */
    private static int MAX_INPUT_SIZE = AlphaInputWrapper.getMaxInputSize();

    /**
     * Each value has exactly one handler in mComposingHandlers. Only COMPOSING_DONE and COMPOSING
     * are reported to the listener.
     */
    enum ComposingState {
        COMPOSING_DONE,
        PRE_COMPOSING,
        COMPOSING,
        INSERTING,
        TRACING,
        DICTATING
    }

    /**
     * Filled by an instance initializer of an anonymous HashMap subclass. The handlers are inner
     * classes that share this engine's fields, so they hold no state of their own.
     */
    private final HashMap<ComposingState, IComposingHandler> mComposingHandlers
            = new HashMap<ComposingState, IComposingHandler>() {
            {
                put(ComposingState.COMPOSING_DONE, new DefaultHandler());
                put(ComposingState.PRE_COMPOSING, new PreComposingHandler());
                put(ComposingState.COMPOSING, new ComposingHandler());
                put(ComposingState.INSERTING, new InsertingHandler());
                put(ComposingState.TRACING, new TracingHandler());
                put(ComposingState.DICTATING, new DictatingHandler());
            }
    };

    /**
     * Null before the first startInput and after stopInput. onCodeInput dereferences it, so a
     * session must start before keys arrive.
     */
    private IComposingHandler mCurCompHandler = null;
    private ComposingState mCurCompState = ComposingState.COMPOSING_DONE;

    /**
     * The user model lives in the app files directory; backup and restore use a separate file so
     * that exporting never touches the live file.
     */
    private static final String DLM_FILE_NAME = "alpha_input_dlm.dat";
    private static final String DLM_BACKUP_KEY = "alpha_input_dlm";
    private static final String DLM_BACKUP_FILE_NAME = "alpha_input_dlm.dat.bak";
    /**
     * 8 * 128 * 1024 = 1,048,576 bytes, the length given to a freshly recreated model file in
     * loadDLM.
     */
    private static long DLM_SIZE = 8 * 128 * 1024;
    // all file paths used by this engine for backup/restore/reset purpose
    private static final String[] BACKUP_FILES = {DLM_BACKUP_FILE_NAME};

    /**
     * No-op filter until handleSetInputLocale picks a filter for the locale.
     */
    private ProfanityFilter mProfanityFilter = ProfanityFilter.DUMMY_FILTER;

    /**
     * True only for the duration of onHWRInput. It makes DefaultHandler compose separators instead
     * of committing them, and blocks learning-approval requests.
     */
    private boolean mInHWRInput = false;

    /**
     * Holder idiom: the JVM builds INSTANCE on the first getInstance() call, using its
     * class-initialization locking.
     */
    private static class LazyHolder {
        private static final AlphaInputEngine INSTANCE = new AlphaInputEngine();
    }

    private AlphaInputEngine() {
    }

    public static AlphaInputEngine getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * Accepts letters, digits, closing quote or bracket characters, '+', '%' and OTHER_SYMBOL code
     * points. For example 'k' or ')' allow the period and ',' does not.
     */
    private static boolean canBeFollowedByDoubleSpacePeriod(final int codePoint) {
        return Character.isLetterOrDigit(codePoint)
                || codePoint == '\'' || codePoint == '"' || codePoint == ')'
                || codePoint == ']' || codePoint == '}' || codePoint == '>'
                || codePoint == '+' || codePoint == '%'
                || Character.getType(codePoint) == Character.OTHER_SYMBOL;
    }

    @Override
    public void setLooper(Looper looper) {
        // a new instance is needed iff
        // mDeferredSelUpdateHandler is null (nothing cached before) or
        // mDeferredSelUpdateHandler binds to another thread previously
        if (mDeferredSelUpdateHandler == null || mDeferredSelUpdateHandler.getLooper() != looper) {
            mDeferredSelUpdateHandler = new DeferredSelectionUpdateHandler(this, looper);
        }
    }

    /**
     * Failures are logged and swallowed, so this always reports success. The user model is skipped
     * while in private mode.
     */
    @Override
    public boolean init(Context context) {
        try {
            init(context, !mInPrivateMode); // don't load DLM if in private mode
        } catch (Exception e) {
            Log.e(TAG, "failed to initialize xt9 engine in init", e);
        }

        return true;
    }

    @Override
    public Pair<String, String[]> getBackupInfo() {
        return new Pair<>(DLM_BACKUP_KEY, BACKUP_FILES);
    }

    /**
     * Runs only for a valid session with a handler installed. It updates the repeat counter, drops
     * codes -1 and -2, brackets the dispatch with mIc.d() and mIc.e(), then refreshes candidates
     * and caps.
     */
    @Override
    public void onCodeInput(int primaryCode, int x, int y, boolean isKeyRepeat) {
        if (!isValidSession()) {
            return;
        }
        // Only a repeated -5 increments the counter; every other event resets it, including codes
        // that are dropped just below.
        mLongPressedDeleteCount = primaryCode == -5 && isKeyRepeat ? mLongPressedDeleteCount + 1 : 0;
        // These two codes return before the timestamps move, so they do not break the double-space
        // timing window.
        if (primaryCode == -1 || primaryCode == -2) {
            return;
        }
        mIc.d();
        mPrevInputTimestamp = mCurInputTimestamp;
        mCurInputTimestamp = System.currentTimeMillis();
        // -12 and 10 go to handleEnter, -5 to a backspace handler (long-press variant on repeat),
        // 32 to handleSpace, positive code points become a string for handleOtherInput, and other
        // negatives go to the base class.
        switch (primaryCode) {
            case -12:
            case 10:
                mCurCompHandler.handleEnter();
                break;
            case -5:
                if (isKeyRepeat) {
                    mCurCompHandler.handleLongPressedBackSpace();
                } else {
                    mCurCompHandler.handleBackSpace();
                }
                break;
            case 32:
                mCurCompHandler.handleSpace();
                break;
            default:
                if (primaryCode > 0) {
                    String input = CodePointToString.fromCodePoint(primaryCode);
                    mCurCompHandler.handleOtherInput(x, y, input);
                } else {
                    super.onCodeInput(primaryCode, x, y, isKeyRepeat);
                }
                break;
        }
        // Runs after every dispatch so the wrapper recomputes candidates and auto-cap for the new
        // text, then the resulting shift state is pushed to the listener.
        handleRequestAutoCapAndCandidateUpdates();
        onAutoCapModeChanged(AlphaInputWrapper.getShiftState());
        mIc.e();
    }

    /**
     * Only keys present in the map overwrite a setting, and each value must be a Boolean or the
     * unboxing cast throws. Three flags go to the wrapper; auto_cap and suggestions are used only
     * locally. Back correction and multi-word input are forced off on every call.
     */
    private void loadSettings(HashMap<String, Object> settings){
        if (settings.containsKey("auto_cap")) {
            mCurrentSettings.mAutoCapEnabled = (boolean) settings.get("auto_cap");
        }
        if (settings.containsKey("auto_correction")) {
            mCurrentSettings.mAutoCorrectEnabled = (boolean) settings.get("auto_correction");
        }
        if (settings.containsKey("next_word_prediction")) {
            mCurrentSettings.mNextWordPrediction = (boolean) settings.get("next_word_prediction");
        }
        if (settings.containsKey("emoji_prediction")) {
            mCurrentSettings.mEmojiPredictionEnabled = (boolean) settings.get("emoji_prediction");
        }
        if (settings.containsKey("suggestions")) {
            mCurrentSettings.mSuggestionEnabled = (boolean) settings.get("suggestions");
        }
        AlphaInputWrapper.setAutoCorrection(mCurrentSettings.mAutoCorrectEnabled);
        AlphaInputWrapper.setNextWordPrediction(mCurrentSettings.mNextWordPrediction);
        AlphaInputWrapper.setEmojiPrediction(mCurrentSettings.mEmojiPredictionEnabled);
        AlphaInputWrapper.setBackCorrection(false);
        AlphaInputWrapper.setMultiWordInput(false);
    }

    /**
     * The extra's type depends on the command. The switch runs between mIc.d() and mIc.e() when
     * mIc exists, so commands arriving outside a session still work for file-level operations.
     */
    @Override
    public void onCommand(ILanguageEngine.Command command, Object extra) {
        if (mIc != null) {
            mIc.d();
        }
        switch (command) {
            case SET_INPUT_LOCALE:
                handleSetInputLocale((String) extra);
                break;
            case SET_KEYBOARD_LAYOUT:
                // The extra is an Object[] of {Keyboard, Integer script id}.
                handleSetKeyboard((Keyboard) (((Object[]) extra)[0]),
                        (Integer) ((Object[]) extra)[1] /*keyboard script id*/);
                break;
            case UPDATE_SELECTION:
                // The extra is an int[6] in the order given below.
                int[] sel = (int[]) extra;
                // oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd
                handleUpdateSelection(sel[0], sel[1], sel[2], sel[3], sel[4], sel[5]);
                break;
            case RESUME_SUGGESTIONS:
                handleResumeSuggestions();
                break;
            case SET_SHIFT_STATE:
                handleSetShiftState((ILanguageEngine.ShiftState) extra);
                break;
            case APPROVE_LEARNING:
                handleApproveLearning();
                break;
            // Exports only when a callback is supplied and reports the wrapper's boolean result;
            // restore mirrors this with import.
            case BACKUP_USER_DATA: {
                ILanguageEngine.CommandCallbackRequest callback = (ILanguageEngine.CommandCallbackRequest) extra;
                if (callback != null) {
                    boolean ret = AlphaInputWrapper
                            .exportDlm(mContext.getFilesDir() + File.separator + DLM_BACKUP_FILE_NAME);
                    callback.onRequestCompleted(ret);
                }
                break;
            }
            case RESTORE_USER_DATA: {
                ILanguageEngine.CommandCallbackRequest callback = (ILanguageEngine.CommandCallbackRequest) extra;
                if (callback != null) {
                    boolean ret = AlphaInputWrapper
                            .importDlm(mContext.getFilesDir() + File.separator + DLM_BACKUP_FILE_NAME);
                    callback.onRequestCompleted(ret);
                }
                break;
            }
            case SYNC_USER_DATA: {
                AlphaInputWrapper.syncDlm();
                break;
            }
            // The reset runs even without a callback. Outside private mode the built-in add-on
            // words are added again so they survive the reset.
            case CLEAR_USER_DATA: {
                ILanguageEngine.CommandCallbackRequest callback = (ILanguageEngine.CommandCallbackRequest) extra;
                boolean ret = AlphaInputWrapper.resetDlm();
                if (callback != null) {
                    callback.onRequestCompleted(ret);
                }
                if (!mInPrivateMode) {
                    addAmazonAddonWords(mContext);
                }
                break;
            }
            case ADD_WORD: {
                String word = (String) extra;
                if (!TextUtils.isEmpty(word)) {
                    AlphaInputWrapper.addUserWord(word);
                }
                break;
            }
            // Unlike ADD_WORD, the word is passed on even when empty. The candidate refresh below
            // runs with the active candidate suppressed.
            case DELETE_WORD: {
                String word = (String) extra;
                AlphaInputWrapper.removeUserWord(word);
                // make suggestions visually disappears by resetting candidates
                mSuppressActiveCandi = true;
                AlphaInputWrapper.requestCandidates(); // this will trigger candidate update
                break;
            }
            case SPELL_CHECKING:
                handleSpellChecking((ILanguageEngine.SpellCheckingRequest) extra);
                break;
            case LOAD_SETTINGS:
                loadSettings((HashMap<String, Object>) extra);
                break;
            default:
                super.handleCommand(command, extra);
                break;
        }
        if (mIc != null) {
            mIc.e();
        }
    }

    @Override
    public String getComposingText() {
        return mComposing.toString();
    }

    public String getCurrentComposingState() {
        return mCurCompState.toString();
    }

    /**
     * Wrapper callback. It records the list and active index, then either hides the view, sends
     * null, or converts and filters the entries before passing them to the listener. It returns
     * false only for an invalid session.
     */
    @Override
    public boolean onCandidateUpdated(ArrayList<AlphaInputWrapper.Candidate> wrapperCandidates,
            int activeCandidateIndex) {
        if (!isValidSession()) {
            return false;
        }

        // suggestion settings is turned off
        if (!mCurrentSettings.mSuggestionEnabled && mCurCompState != ComposingState.TRACING) {
            mListener.onCandidateViewRequested(false);
            if (mAttribute.shouldShowSuggestions) {
                // Even if suggestion disabled override list with mCandidates, this is still needed for DLM learning requests.
                mCandidates = wrapperCandidates;
                mActiveCandiIdx = mSuppressActiveCandi ? -1 : activeCandidateIndex;
            }
            return true;
        }

        // remember the active candidate first
        mCandidates = wrapperCandidates;
        mActiveCandiIdx = mSuppressActiveCandi ? -1 : activeCandidateIndex;

        boolean noSuggestions;
        // Candidates are forwarded only if resume suggestions are enabled or either mIc.m() or
        // mIc.g() holds; otherwise, or for a null list, the listener gets null.
        noSuggestions = !mEnableResumeSuggestions && !mIc.m() && !mIc.g();
        if (wrapperCandidates == null || noSuggestions) {
            mListener.onCandidateUpdated(null);
            return true;
        }

        ArrayList<ILanguageEngine.Candidate> candidates = new ArrayList<>();
        int index = 0;
        for (AlphaInputWrapper.Candidate candidate : wrapperCandidates) {
            String candStr;
            if ( TextUtils.isEmpty(candidate.mSubstitutionStr) ) {
                candStr = candidate.mCandidateStr;
            } else {
                candStr = "{" + candidate.mSubstitutionStr + "} " + candidate.mCandidateStr;
            }
            ILanguageEngine.Candidate cand = new ILanguageEngine.Candidate(index, candStr);
            if (index == 0 && !mSuppressActiveCandi) {
                cand.setUserTyped();
            }
            if (index == mActiveCandiIdx) {
                cand.setActive();
            }
            candidates.add(cand);
            ++index;
        }

        // The filter is told whether the user is inside a typed word (composing, pre-composing or
        // inserting) as opposed to done, tracing or dictating.
        boolean shifted = mCurCompState == ComposingState.COMPOSING ||
            mCurCompState == ComposingState.PRE_COMPOSING ||
            mCurCompState == ComposingState.INSERTING;

        mProfanityFilter.filterCandidates(mIc, mSpacingAndPunctuations, shifted, candidates);
        // if the active candidate lost its active mark, make the first item active instead
        if (mActiveCandiIdx != -1 && candidates.size() > mActiveCandiIdx) {
            if (!candidates.get(mActiveCandiIdx).isActive()) {
                candidates.get(0).setActive();
                mActiveCandiIdx = candidates.get(0).mId;
            }
        }

        mListener.onCandidateUpdated(candidates);

        return true;
    }

    /**
     * Resets the repeat counter and, on a fresh start, the shift state. It installs the done
     * handler on a first start or restart, re-initializes if the private flag changed, and reports
     * the dictionary state once.
     */
    @Override
    public void startInput(InputMethodService service, EditorInfo attribute,
                           ILanguageEngine.StatusUpdateListener listener, boolean restarting) {
        super.startInput(service, attribute, listener, restarting);
        mLongPressedDeleteCount = 0;
        if (!restarting) {
            handleSetShiftState(ILanguageEngine.ShiftState.NO_SHIFT);
        }
        // re-initialize internal handler for brand new session
        if (mCurCompHandler == null || restarting) {
            setComposingHandler(ComposingState.COMPOSING_DONE);
        }

        // Order matters: close() drops the engine state, init reloads it with or without the user
        // model, and then the locale and layout must be applied again because both were lost.
        if (mInPrivateMode != mAttribute.isPrivate) {
            mInPrivateMode = mAttribute.isPrivate;
            close();
            try {
                init(mContext, !mInPrivateMode); // don't load DLM for private mode
            } catch (Exception e) {
                Log.e(TAG, "failed to initialize xt9 engine in startInput.", e);
            }
            handleSetInputLocale(mInputLocale); // re-init the LDB
            handleSetKeyboard(mKeyboard, mKeyboardScriptId);
        }
        if (!mLdbLoadedNotified) {
            mListener.onDictionaryLoaded(mLdbLoaded);
            mLdbLoadedNotified = true;
        }
    }

    /**
     * Clears all per-session state. A null handler makes the next startInput install
     * COMPOSING_DONE. Postponed selection updates are dropped so no resetInputConnection runs
     * after the session ends.
     */
    @Override
    public void stopInput() {
        clearReselect();
        clearCorrection();
        mCandidates = null;
        mLdbLoadedNotified = false;

        mComposing.setLength(0);
        mSuppressActiveCandi = true;
        mDoubleQuoteEnded = false;
        mCurCompHandler = null;
        AlphaInputWrapper.clear();
        updateShiftState(ILanguageEngine.ShiftState.NO_SHIFT);
        if (mDeferredSelUpdateHandler != null) {
            mDeferredSelUpdateHandler.discardCachedUpdates();
        }
        super.stopInput();
    }

    /**
     * Wrapper callback for text before the cursor. The size is stored even when the session is
     * invalid. A null read gives a null value, but the call still returns true.
     */
    @Override
    public boolean requestBufferContext(int maxBufLen, AlphaInputWrapper.Ref<String> out) {
        mMaxBufLen = maxBufLen;
        if (!isValidSession()) {
            return false;
        }
        CharSequence cs = mIc.b(maxBufLen, 0/*flag*/);
        out.value = cs == null ? null : cs.toString();
        return true;
    }

    /**
     * The context is withheld (null) when auto-cap is off or the field does not ask for capitals,
     * which leaves the wrapper without a sentence start to capitalize.
     */
    @Override
    public boolean requestAutoCapContext(int maxAutoCapLen, AlphaInputWrapper.Ref<String> out) {
        if (!isValidSession()) {
            return false;
        }
        boolean needContext = mCurrentSettings.mAutoCapEnabled && mAttribute.asksForCapitals;
        CharSequence cs = needContext ? mIc.b(maxAutoCapLen, 0/*flag*/) : null;
        out.value = cs == null ? null : cs.toString();
        return true;
    }

    /**
     * Callback for adaptive auto capitalization support.
     */
    @Override
    public boolean onAutoCapModeChanged(int autoCapMode) {
        if (!isValidSession()) {
            return false;
        }

        if (mCurrentSettings.mAutoCapEnabled && mCurCapsMode != autoCapMode) {
            mListener.onAutoCapModeChanged(ILanguageEngine.ShiftState.values()[autoCapMode]);
            mCurCapsMode = autoCapMode;
        }

        return true;
    }

    /**
     * Commits requestedWord plus c and drops that prefix from mComposing before showing the rest.
     * For example, composing "helloworld" with "hello" and ' ' commits "hello " and keeps "world"
     * composing.
     */
    @Override
    public boolean requestFlushComposingString(String requestedWord, boolean finalizeWord, char c) {
        if (!isValidSession()) {
            return false;
        }

        // Commit the flushed part followed by the given char, keep the rest composing
        commitText(requestedWord + c);
        mComposing.delete(0, requestedWord.length());
        mIc.b(mComposing, 1);

        return true;
    }

    /**
     * Asks the user to approve learning the given word.
     *
     * @param word Word to learn.
     * @param trig extra data passed on to the listener.
     * @return true if the approval was requested, otherwise false
     */
    @Override
    public boolean requestExplicitLearningApproval(String word, int trig) {
        // The flag is set before any check, so even when no approval is requested a later
        // APPROVE_LEARNING takes the wrapper-learning branch until the request expires.
        mDlmLearning = true;

        if (isValidSession() && mAttribute.shouldShowSuggestions && !mInHWRInput) {
            CharSequence cs = mIc.b(mMaxBufLen, 0 /*flag*/);
            // Approval is offered only when the text before the cursor is not blank.
            if (cs != null && !cs.toString().trim().isEmpty()) {
                mLearnedWord = word;
                mListener.onLearningApprovalRequested(mLearnedWord, trig);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean requestExplicitLearningExpired() {
        mDlmLearning = false;
        return true;
    }

    /**
     * candidate.mId must index mCandidates, as built in onCandidateUpdated. The current handler
     * commits or replaces the text, then candidates and caps are refreshed inside the
     * mIc.d()/mIc.e() pair.
     */
    @Override
    public void onCandidateSelected(ILanguageEngine.Candidate candidate) {
        if (!isValidSession()) {
            return;
        }

        _assert(mCandidates != null && mCandidates.size() > candidate.mId);

        mIc.d();
        mCurCompHandler.handleCandidateSelected(candidate.mId);
        handleRequestAutoCapAndCandidateUpdates();
        onAutoCapModeChanged(AlphaInputWrapper.getShiftState());
        mIc.e();
    }

    /**
     * Every auto-accept request is declined, whatever autoCorrect says.
     */
    @Override
    public boolean requestAutoAccept(boolean autoCorrect) {
        return false;
    }

    /**
     * Calls mIc.f() and lets the current handler rebuild its state from the word at the cursor, so
     * suggestions for an existing word can come back.
     */
    private void handleResumeSuggestions() {
        if (!isValidSession()) {
            return;
        }

        mIc.f();
        mCurCompHandler.handleCursorUpdate();

        handleRequestAutoCapAndCandidateUpdates();
        onAutoCapModeChanged(AlphaInputWrapper.getShiftState());
    }

    /**
     * Both fields are cleared afterwards, so one approval applies to one request.
     */
    private void handleApproveLearning() {
        if ( mDlmLearning ) {
            AlphaInputWrapper.approveDlmLearning(-1);
        } else if (!TextUtils.isEmpty(mLearnedWord)) {
            AlphaInputWrapper.addUserWord(mLearnedWord);
        }
        mLearnedWord = null;
        mDlmLearning = false;
    }

    /**
     * Empty locales are ignored. Otherwise it updates the profanity filter, script id, messages
     * and punctuation rules, loads the dictionary with fallback, tells the listener, and refreshes
     * candidates.
     */
    private void handleSetInputLocale(String locale) {
        if (TextUtils.isEmpty(locale)) {
            Log.e(TAG, "given locale is empty string, ignore this request");
            return;
        }

        if (mIc != null) {
            mIc.f();
        }
        mProfanityFilter = ProfanityFilter.getInstance(mContext, locale);
        mInputLocale = locale;

        final Locale loc = LocaleUtils.toLocale(mInputLocale);
        mInputScriptId = ScriptUtils.a(loc, -1);
        mTryAgainMessage = getStringForLocale(mContext.getResources(), R.string.try_again_message, loc);
        mSpacingAndPunctuations = getSpacingAndPunctRulesForLocale(mContext.getResources(), loc);

        mLdbLoadedNotified = false;
        mLdbLoaded = false;
        DictionaryFacilitator.DictInfo dictInfo = LdbManager.locate(mContext, mInputLocale);
        // Tries the located dictionary first; if that fails and it did not come from assets, tries
        // the asset copy. With no dictionary or only failures, the engine is re-initialized
        // without one and the layout applied again, and mLdbLoaded stays false.
        if ((dictInfo == null)                                             // if downloadable not found
                || (!loadLdb(dictInfo) && (dictInfo.isFromAssets() || !loadLdb(  // and fall back not available
                        LdbManager.locateFromAssets(mContext, mInputLocale))))) {
            close();
            init(mContext);
            handleSetKeyboard(mKeyboard, mKeyboardScriptId);
        } else {
            // Successfully loaded a dictionary
            mLdbLoaded = true;
        }
        // notify the listener whether or not the dictionary could be loaded
        if (mListener != null) {
            mListener.onDictionaryLoaded(mLdbLoaded);
            mLdbLoadedNotified = true;
        }

        // Requests candidates so the list reflects the new dictionary at once.
        AlphaInputWrapper.requestCandidates();
        LdbManager.notifyIfUpdateAvailable(mContext, mInputLocale);
    }

    /**
     * A null keyboard is ignored, so the reapply calls made before any layout arrives do nothing.
     * The layout is turned into XML keyboard data, sent as UTF-8 bytes, and regional mode is set
     * from the script id. A failure is only logged.
     */
    private void handleSetKeyboard(Keyboard keyboard, int scriptId) {
        if (keyboard == null) {
            return;
        }
        mKeyboard = keyboard;
        mKeyboardScriptId = scriptId;

        // scripts for which the regional mode of the KDB is turned off
        final boolean regionAlpha = scriptId == 2
            || scriptId == 4
            || scriptId == 8
            || scriptId == 12
            || scriptId == 15;

        final String xtKdb = XmlKdbCache.getXmlKdb(keyboard, false);
        if (!AlphaInputWrapper.setKdb(xtKdb.getBytes(StandardCharsets.UTF_8))
                || !AlphaInputWrapper.setKdbRegionalMode(!regionAlpha)) {
            Log.w(TAG, "setKdb failed: \n" + xtKdb);
        }
    }

    /**
     * Any postponed update is dropped first. Moves that mIc.a(...) accepts are ignored, and so are
     * moves while dictating in accessibility mode. A backward move is postponed 50 ms so that only
     * the last of a burst applies; other moves are applied at once.
     */
    @Override
    protected void handleUpdateSelection(int oldSelStart, int oldSelEnd,
                                       int newSelStart, int newSelEnd,
                                       int candidatesStart, int candidatesEnd) {
        if (!isValidSession()) {
            return;
        }

        if (mDeferredSelUpdateHandler != null) {
            mDeferredSelUpdateHandler.discardCachedUpdates();
        }

        // may be selection move due to actual user input else ignore
        if (mIc.a(oldSelStart, newSelStart, oldSelEnd, newSelEnd)) {
            return;
        }

        // ignore selection updates while dictating in accessibility mode
        if (mIsInAccessibilityMode && mCurCompHandler instanceof DictatingHandler) {
            return;
        }

        // a cursor moving backwards is handled with a delay
        boolean candidateSpanChanged = (candidatesStart != -1 && candidatesEnd != -1);
        if (newSelStart - oldSelStart < 0) {
            if (mDeferredSelUpdateHandler != null) {
                mDeferredSelUpdateHandler.postponeUpdate(newSelStart, newSelEnd, candidateSpanChanged);
                return;
            }
        }

        resetInputConnection(newSelStart, newSelEnd, candidateSpanChanged);
    }

    /**
     * Candidates are refreshed only when updateShiftState reports a change.
     */
    private void handleSetShiftState(ILanguageEngine.ShiftState shiftState) {
        if (updateShiftState(shiftState)) {
            AlphaInputWrapper.requestCandidates();
        }
    }

    /**
     * The auto space is considered only when insertSpace is true, and is committed before the
     * text.
     */
    private void handleCommit(String text, boolean insertSpace){
        if (insertSpace && shouldAddSpaceAhead(text)) {
            commitText(" ");
        }
        commitText(text);
    }

    /**
     * Issue candidate update will set auto-cap too, this can be a side effect that may be out
     * of expectation. Make this a private method not allowing client to call for each situation
     * individually.
     */
    private void handleRequestAutoCapAndCandidateUpdates() {
        AlphaInputWrapper.requestAutoCapAndCandidateUpdates();
        // The automatic update can set its own caps state. With auto-cap off, or during caps lock,
        // the user's mode is written back so it is not overridden.
        if (!mCurrentSettings.mAutoCapEnabled // Manual auto-cap uses boolean values
                || mCurCapsMode == ILanguageEngine.ShiftState.CAPSLOCK.ordinal()) { // Caps lock keeps all caps mode
            AlphaInputWrapper.setShiftState(mCurCapsMode);
        }
    }

    /**
     * As in handleRequestAutoCapAndCandidateUpdates, the user's caps mode is restored after
     * reselect when auto-cap is off.
     */
    private void handleReselect(String word) {
        AlphaInputWrapper.reselect(word);
        if (!mCurrentSettings.mAutoCapEnabled) {
            AlphaInputWrapper.setShiftState(mCurCapsMode);
        }
    }

    /**
     * The wrapper is cleared while a reselect is active, because spell checking uses the same
     * engine; the reselect is restored right after. Only results in the input script are kept,
     * offsets are shifted to request coordinates, and every result is flagged as a likely typo.
     */
    private void handleSpellChecking(ILanguageEngine.SpellCheckingRequest request) {
        // drop the reselect state during spell checking, it is restored afterwards
        if (mReselectWord.length() != 0) {
            AlphaInputWrapper.clear();
        }
        String text = request.getInput();
        ArrayList<AlphaInputWrapper.SpellCheckResult> scResults =
                AlphaInputWrapper.spellCheck(text, request.getSuggestionsLimit());
        if (mReselectWord.length() != 0) {
            handleReselect(mReselectWord.toString());
        }
        if (scResults == null || scResults.size() == 0) {
            request.onGetSuggestions(null);
            return;
        }

        // remove words not of the current input script
        final List<AlphaInputWrapper.SpellCheckResult> finalResults = new ArrayList<>();
        for (AlphaInputWrapper.SpellCheckResult scResult : scResults) {
            // A result is kept only if both its first and last code points pass the script check.
            // For example, a request at offset 100 with a result at offset 4 and length 5 is
            // reported at 104 with length 5.
            final int codePoint1 = text.codePointAt(scResult.mOffset);
            final int codePoint2 = text.codePointAt(scResult.mOffset + scResult.mLength - 1);
            if (ScriptUtils.a(codePoint1, mInputScriptId) &&
                ScriptUtils.a(codePoint2, mInputScriptId)) {
                finalResults.add(scResult);
            }
        }

        final int size = finalResults.size();
        if (size == 0) {
            request.onGetSuggestions(null);
            return;
        }

        final int[] offsets = new int[size];
        final int[] lens = new int[size];
        final SuggestionsInfo[] results = new SuggestionsInfo[size];
        for (int i = 0; i < size; i++) {
            AlphaInputWrapper.SpellCheckResult scResult = finalResults.get(i);
            offsets[i] = request.getOffset() + scResult.mOffset;
            lens[i] = scResult.mLength;
            String[] suggestions = scResult.mSuggestions == null ? null :
                    scResult.mSuggestions.toArray(new String[0]);
            results[i] = new SuggestionsInfo(
                SuggestionsInfo.RESULT_ATTR_LOOKS_LIKE_TYPO,
                suggestions,
                request.getCookie(), request.getSeqNum());
        }
        request.onGetSuggestions(new SentenceSuggestionsInfo(results, offsets, lens));
    }

    /**
     * Runs at once or from DeferredSelectionUpdateHandler. If mIc.b() holds, only the selection is
     * passed on and the state drops to done. Otherwise the handler rebuilds its state at the
     * cursor, candidates refresh, and shift is taken from up to 1024 chars before the cursor.
     */
    private void resetInputConnection(int selStart, int selEnd, boolean candidateSpanChanged) {
        _assert(isValidSession());

        if (mIc.b()) {
            mIc.a(selStart, selEnd);
            setComposingHandler(ComposingState.COMPOSING_DONE);
            return;
        }

        mIc.a(selStart, selEnd, candidateSpanChanged);
        mCurCompHandler.handleCursorUpdate();
        handleRequestAutoCapAndCandidateUpdates();

        // set the engine's shift state from the text before the cursor
        CharSequence cs = mIc.b(1024, 0);
        if (cs != null) {
            boolean hasShift = mIc.a(cs);
            AlphaInputWrapper
                .setShiftState((hasShift ? ILanguageEngine.ShiftState.SHIFT
                        : ILanguageEngine.ShiftState.NO_SHIFT).ordinal());
        }

        // In case we need to update keyboard Caps state
        onAutoCapModeChanged(AlphaInputWrapper.getShiftState());
    }

    /**
     * Notifies the listener before switching. Entering COMPOSING_DONE clears composition, reselect
     * and wrapper input and may set auto-cap from the code point before the cursor (-1 counts as a
     * sentence start). Every other state clears correction-undo data. It needs mIc and mAttribute
     * set and returns the state so handlers can return its result directly.
     */
    private ComposingState setComposingHandler(ComposingState state) {
        notifyComposingStateChanged(state);

        if (state == ComposingState.COMPOSING_DONE) {
            // We are about entering a brand new composition state without knowing the previous state
            mComposing.setLength(0);
            clearReselect();
            AlphaInputWrapper.clear();

            // immediately update auto-cap so that SHIFT key has a good state when the user sees the screen
            if (!mIc.b() && mCurrentSettings.mAutoCapEnabled
                    && mAttribute.asksForCapitals && mCurCapsMode != ILanguageEngine.ShiftState.CAPSLOCK.ordinal()) {
                int codePoint = mIc.getCodePointBeforeCursor();
                final boolean sentenceStart = -1 == codePoint
                        || mSpacingAndPunctuations.a(codePoint);
                AlphaInputWrapper.setShiftState(sentenceStart ? ILanguageEngine.ShiftState.SHIFT.ordinal()
                        : ILanguageEngine.ShiftState.NO_SHIFT.ordinal());
                onAutoCapModeChanged(AlphaInputWrapper.getShiftState());
            }
        } else {
            // about to entering a non-composition state requiring existing correction to go away
            clearCorrection();
        }

        mCurCompState = state;
        mCurCompHandler = mComposingHandlers.get(mCurCompState);
        return state;
    }

    /**
     * Silently skipped for an invalid session; the handler switch in setComposingHandler still
     * happens.
     */
    private void notifyComposingStateChanged(ComposingState state) {
        if (!isValidSession()) {
            return;
        }

        switch (state) {
            case COMPOSING_DONE:
                mListener.onComposingStateChanged(ILanguageEngine.ComposingState.COMPOSING_DONE);
                break;
            case COMPOSING:
                mListener.onComposingStateChanged(ILanguageEngine.ComposingState.COMPOSING_STARTED);
                break;
            default:
                // no event for: PRE_COMPOSING, INSERTING, TRACING, DICTATING
                break;
        }
    }

    private void clearReselect() {
        mReselectWord.setLength(0);
        mReselectEnd = 0;
        mReselectStart = 0;
    }

    /**
     * Back to the done state with correction data cleared, then candidates and caps are refreshed
     * for the current cursor.
     */
    private void resetInputStates() {
        setComposingHandler(ComposingState.COMPOSING_DONE);
        clearCorrection();

        handleRequestAutoCapAndCandidateUpdates();
        onAutoCapModeChanged(AlphaInputWrapper.getShiftState());
    }

    private void clearCorrection() {
        mPrevRawInput.setLength(0);
        mCorrectedWord = null;
        mCorrectedWordLen = 0;
        mCorrectedEndPos = -1;
    }

    /**
     * RunInLocale resolves the resource for the given locale instead of the device locale;
     * getSpacingAndPunctRulesForLocale uses the same mechanism for the punctuation rules.
     */
    private static String getStringForLocale(final Resources res, final int resId,
            final Locale locale) {
        return new RunInLocale<String>() {
            @Override
            protected String job(Resources res) {
                return res.getString(resId);
            }
        }.runInLocale(res, locale);
    }

    private static SpacingAndPunctuations getSpacingAndPunctRulesForLocale(
            Resources res, Locale loc) {
        return new RunInLocale<SpacingAndPunctuations>() {
            @Override
            protected SpacingAndPunctuations job(Resources res) {
                return new SpacingAndPunctuations(res);
            }
        }.runInLocale(res, loc);
    }

    /**
     * A one-shot SHIFT set by auto-cap is released before the reset; caps lock and manual states
     * are kept.
     */
    @Override
    protected void resetInput() {
        if (mCurrentSettings.mAutoCapEnabled && mCurCapsMode == ILanguageEngine.ShiftState.SHIFT.ordinal()) {
            updateShiftState(ILanguageEngine.ShiftState.NO_SHIFT);
        }
        resetInputStates();
    }

    /**
     * Decides whether a space must go in before inputText. It returns false for non-auto-space
     * fields, when mSpacingAndPunctuations.d is false, for empty input, or at the start of text or
     * after a space. A closing quote (mIc.k()) sets mDoubleQuoteEnded and returns false; the next
     * call that gets past the quote check returns true once. The remaining checks use
     * mSpacingAndPunctuations and letter tests, with mIc.j() as the final veto.
     */
    private boolean shouldAddSpaceAhead(String inputText) {
        if (!mAttribute.isAutoSpaceFriendly || !mSpacingAndPunctuations.d || TextUtils.isEmpty(inputText)) {
            return false;
        }
        final int codePoint = inputText.codePointAt(0);
        final int codePointBeforeCursor = mIc.getCodePointBeforeCursor();
        if (-1 == codePointBeforeCursor || ' ' == codePointBeforeCursor) {
            return false;
        }
        if (mSpacingAndPunctuations.e(codePointBeforeCursor)
                && mSpacingAndPunctuations.e(codePoint)) {
            return false;
        }
        if ('"' == codePoint) {
            if (mIc.k()) {
                // this double quote closes a quote, so no space ahead of it
                mDoubleQuoteEnded = true;
                return false;
            } else {
                return Character.isLetter(codePointBeforeCursor)
                        || mSpacingAndPunctuations.a(codePointBeforeCursor);
            }
        }
        // The previous input was a double quote closing a quote.
        if (mDoubleQuoteEnded) {
            mDoubleQuoteEnded = false;
            return true;
        }
        if (mSpacingAndPunctuations.a(codePointBeforeCursor)
                || !Character.isLetter(codePointBeforeCursor)) {
            if (false == mSpacingAndPunctuations.c(codePoint)) {
                return false;
            }
        }
        if (mSpacingAndPunctuations.a(codePoint)
                && !mSpacingAndPunctuations.d(codePointBeforeCursor)) {
            return false;
        }
        // Past all earlier checks, a letter on either side of the cursor asks for a space unless
        // mIc.j() holds.
        if (Character.isLetter(codePointBeforeCursor) || Character.isLetter(codePoint)) {
            if (mIc.j()) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Shared steps for every handler. They read and write the engine's fields directly and return
     * the next state without installing it; callers pass that result to setComposingHandler.
     */
    private abstract class HandlerUtils {
        /**
         * x and y both -1 mean there are no touch coordinates (handwriting input), so only the
         * first code point is sent as a key. Otherwise the tap coordinates are sent and the input
         * string itself is not used.
         */
        protected final void _appendInput(int x, int y, String input) {
            if (x == -1 && y == -1) {
                AlphaInputWrapper.processKey(input.codePointAt(0));
            } else {
                AlphaInputWrapper.processTap(x, y);
            }
        }

        /**
         * At MAX_INPUT_SIZE the composition restarts: mIc.f() runs and the buffer and wrapper are
         * cleared, so the new character begins a fresh word. The buffer is updated and handed to
         * the editor before the wrapper sees the key.
         */
        protected final void _appendInputForComposing(int x, int y, String input) {
            mSuppressActiveCandi = false;
            if (mComposing.length() >= MAX_INPUT_SIZE) {
                mIc.f();
                mComposing.setLength(0);
                AlphaInputWrapper.clear();
            }
            mComposing.append(input);

            mIc.b(mComposing, 1);
            _appendInput(x, y, input);
        }

        /**
         * Replaces the reselected word with the selected candidate.
         */
        public final ComposingState _handleCandidateReselected(int index) {
            // Index -1 means the active candidate, as chosen by space or enter.
            int candiIdx = index == -1 ? mActiveCandiIdx : index;

            final int caretTyped = mIc.getExpectedSelectionStart();
            // If the caret is still inside the span, the call removes it by distance: span 7..12
            // with caret 9 gives mIc.d(2, 3).
            if (caretTyped >= mReselectStart && caretTyped <= mReselectEnd) {
                // cursor is still inside the reselected word, remove the word around it
                mIc.d(caretTyped - mReselectStart, mReselectEnd - caretTyped);
                clearReselect();
            }

            AlphaInputWrapper.Candidate candidate = mCandidates.get(candiIdx);
            String candiStr = candidate.mCandidateStr;

            // substitution handling
            if(candidate.mContextKillLen != 0) {
                mIc.d(candidate.mContextKillLen + 1, 0);
                candiStr = candidate.mSubstitutionStr + " " + candiStr;
            }

            AlphaInputWrapper.candidateSelected(index, false);

            replaceText(mReselectWord.toString(), candiStr, true);
            mComposing.setLength(0);

            return ComposingState.COMPOSING_DONE;
        }

        /**
         * Commits the chosen candidate (index -1 means the active one), including any substitution
         * context, and arms correction undo when an automatic correction replaced what was typed.
         * It always returns COMPOSING_DONE and empties mComposing.
         */
        public final ComposingState _handleCandidateSelected(int index) {
            int candiIdx = (index == -1) ? mActiveCandiIdx : index;
            AlphaInputWrapper.Candidate candidate = mCandidates.get(candiIdx);
            String candiStr = candidate.mCandidateStr;
            mPrevRawInput.setLength(0);

            // substitution handling: remember the replaced context, then delete it
            if(candidate.mContextKillLen != 0) {
                mIc.f();
                // The length covers separator, context and composing text. For example,
                // mContextKillLen 2 with "abc" composing gives 6; the first 3 chars read are saved
                // as the raw prefix only if all 6 came back.
                final int mContextLen = 1 + candidate.mContextKillLen + mComposing.length();
                final CharSequence context = mIc.b(mContextLen, 0 /*flags*/);
                if (context != null && context.length() == mContextLen) {
                    mPrevRawInput.append(context.subSequence(0, candidate.mContextKillLen + 1));
                }
                mIc.b(mContextLen);
                candiStr = candidate.mSubstitutionStr + " " + candiStr;
            }

            AlphaInputWrapper.candidateSelected(candiIdx, false);

            // No auto space for substitutions, because the removed context already carried its
            // separator.
            handleCommit(candiStr, candidate.mContextKillLen == 0/*insertSpace*/);

            // remember an automatic correction so that a backspace can undo it
            if (index == -1 && AlphaInputEngine.ComposingState.TRACING != mCurCompState
                    && !candiStr.equals(mComposing.toString())
                    && (candidate.mIsSpellCorrection || candidate.mContextKillLen != 0)) {
                mPrevRawInput.append(mComposing);
                mCorrectedWord = candiStr;
                mCorrectedWordLen = candiStr.length();
                // The +1 anticipates the space the space handlers commit right after this call.
                mCorrectedEndPos = mIc.getExpectedSelectionEnd()+1;
            } else {
                clearCorrection();
            }

            mComposing.setLength(0);
            return ComposingState.COMPOSING_DONE;
        }

        public final ComposingState _handleEnter() {
            clearCorrection();

            // A null mEditorInfo falls back to action 1, which means no editor action.
            int action;
            if (mEditorInfo != null) {
                action = InputTypeUtils.getImeOptionsActionId(mEditorInfo);
            } else {
                action = 1;
            }

            // 256 stands for a custom action, take the editor's action id
            if (256 == action) {
                action = mEditorInfo.actionId;
            }

            // Any action other than 1 is sent to the editor through mIc.c(action). Otherwise the
            // active candidate is committed, and a newline is added only for multi-line fields.
            final boolean hasEditorAction = action != 1;
            if (hasEditorAction) {
                mIc.f();
                mIc.c(action);
            } else {
                if (hasActiveCandidate()) {
                    this._handleCandidateSelected(-1);
                } else {
                    mIc.f();
                }
                final int inputType = mEditorInfo != null ? mEditorInfo.inputType : 0;
                if ( ( inputType & InputType.TYPE_TEXT_FLAG_MULTI_LINE ) != 0 ) {
                    commitText("\n");
                }
            }

            return ComposingState.COMPOSING_DONE;
        }

        /**
         * Clears correction data, calls mIc.f(), and deletes. After more than 20 repeats, and when
         * mIc.m() and mIc.b() are false and mSpacingAndPunctuations.d holds, it removes all word
         * chars before the cursor in one step. Every other case deletes a single char, and the
         * state is then rebuilt from the cursor.
         */
        public final ComposingState _handleLongPressedBackSpace() {
            clearCorrection();

            mIc.f();

            if (mLongPressedDeleteCount > 20 && !mIc.m() && !mIc.b() && mSpacingAndPunctuations.d) {
                TextRange wordAtCursor = mIc.b(mSpacingAndPunctuations,
                        mKeyboardScriptId, 11);
                if (wordAtCursor != null && wordAtCursor.a() > 0) {
                    int n = wordAtCursor.getNumberOfCharsInWordBeforeCursor();
                    if (n > 0) {
                        mIc.b(n);
                    } else {
                        backspace();
                    }
                } else {
                    backspace();
                }
            } else {
                backspace();
            }

            return _handleCursorUpdate();
        }

        /**
         * Derives the state from the word at the cursor: reselect the word and choose
         * PRE_COMPOSING when the cursor is at its end, INSERTING when inside. It returns
         * COMPOSING_DONE when word handling is unavailable or no usable word is found; the early
         * guard leaves the reselect fields untouched.
         */
        public final ComposingState _handleCursorUpdate() {
            mComposing.setLength(0);

            if (!mSpacingAndPunctuations.d || mIc.b() || mIc.m() || mIc.getExpectedSelectionStart() < 0) {
                return ComposingState.COMPOSING_DONE;
            }

            int current = mIc.getExpectedSelectionStart();
            TextRange wordAtCursor = mIc.b(mSpacingAndPunctuations,
                    mKeyboardScriptId, 11);
            // The word is unusable if wordAtCursor is null, wordAtCursor.a() is not positive,
            // wordAtCursor.b is set, or it would reach before offset 0 (more chars before the
            // cursor than its position).
            if (wordAtCursor == null || wordAtCursor.a() <= 0
                    || wordAtCursor.b
                    || wordAtCursor.getNumberOfCharsInWordBeforeCursor() > current) {
                // Keeps the correction only when the cursor still sits just past the corrected
                // word, so a backspace right after auto-correct plus space can undo it.
                if (mCorrectedEndPos != mIc.getExpectedSelectionEnd()) {
                    // Did not move cursor to adjacent to the end position of the corrected word
                    clearCorrection();
                }
                AlphaInputWrapper.clear();
                clearReselect();
                return ComposingState.COMPOSING_DONE;
            }

            int wordInSurroundingBefore = wordAtCursor.getNumberOfCharsInWordBeforeCursor();
            int wordInSurroundingAfter = wordAtCursor.getNumberOfCharsInWordAfterCursor();
            mReselectStart = current - wordInSurroundingBefore;
            mReselectEnd = current + wordInSurroundingAfter;

            mReselectWord.setLength(0);
            mReselectWord.append(wordAtCursor.a);
            mSuppressActiveCandi = true;
            handleReselect(mReselectWord.toString());

            // "hello|" has 0 chars after the cursor and gives PRE_COMPOSING; "hel|lo" has 2 after
            // and gives INSERTING.
            return wordInSurroundingAfter == 0
                ? ComposingState.PRE_COMPOSING
                : ComposingState.INSERTING;
        }

        /**
         * True if mSpacingAndPunctuations.a(c) holds, or if coordinate-less input has a
         * non-alphabetic first code point; handwritten "5" counts as a symbol, while a tapped "5"
         * depends only on mSpacingAndPunctuations.a(c).
         */
        protected final boolean _isSeparatorOrSymbol(int x, int y, String input) {
            final int c = input.codePointAt(0);
            return mSpacingAndPunctuations.a(c)
                || (x == -1 && y == -1 && Character.isAlphabetic(c) == false);
        }

        /**
         * The period replaces a space only in plain-text fields, within the timeout of the
         * previous key, when the last char is a space and the code point before it passes
         * canBeFollowedByDoubleSpacePeriod. For example, "ok " typed quickly gives 'k' and
         * qualifies.
         */
        protected final boolean _shouldPerformDoubleSpacePeriod() {
            if (!mAttribute.isPlainTextField) {
                return false;
            }
            if (mPrevInputTimestamp == -1) {
                return false;
            }
            if (mCurInputTimestamp - mPrevInputTimestamp > mDoubleSpacePeriodTimeout) {
                return false;
            }

            CharSequence prefix = mIc.b(3, 0);
            if (prefix == null) {
                return false;
            }
            int len = prefix.length();
            if (len < 2) {
                return false;
            }
            // The last char must be a space, then check the code point before it
            if (prefix.charAt(len - 1) != ' ') {
                return false;
            }
            // With a surrogate pair at the start of the three-char prefix, the code point is read
            // at len - 3, otherwise at len - 2.
            final int codePoint = Character.isSurrogatePair(prefix.charAt(0), prefix.charAt(1))
                    ? Character.codePointAt(prefix, len - 3) : Character.codePointAt(prefix, len - 2);
            return canBeFollowedByDoubleSpacePeriod(codePoint);
        }
    }

    /**
     * Active when nothing is being composed. It decides whether a key starts a word, undoes a
     * recent correction, or recomposes the word before the cursor on backspace.
     */
    private class DefaultHandler extends HandlerUtils implements IComposingHandler {

        @Override
        public ComposingState handleBackSpace() {
            // Fields without suggestions get a plain delete and never enter composition.
            if (mAttribute.shouldShowSuggestions == false) {
                backspace();
                return setComposingHandler(ComposingState.COMPOSING_DONE);
            }
            // Deletes the corrected word plus its space, writes back the raw input, restores the
            // space, and drops the undo data so a second backspace deletes normally.
            if (mCorrectedWordLen > 0) {
                // undo the correction and restores user raw input
                mIc.b(mCorrectedWordLen + 1);/*adding the space*/
                replaceText(mCorrectedWord, mPrevRawInput.toString(), true);
                commitText(" ");  /*putting the space back*/
                clearCorrection();
            } else {
                // These cases only delete one char, then rebuild state from the cursor.
                if(mSpacingAndPunctuations.d == false
                        || mIc.b()
                        || mIc.a(mSpacingAndPunctuations)) {
                    backspace();
                    return handleCursorUpdate();
                }

                // Delete one character, then compose the word before the cursor again
                backspace();
                TextRange wordAtCursor = mIc.b(mSpacingAndPunctuations,
                        mKeyboardScriptId, 11);

                if (wordAtCursor != null && wordAtCursor.a() > 0) {
                    mComposing.setLength(0);
                    mComposing.append(wordAtCursor.a);
                    mIc.b(wordAtCursor.a.length());
                    mIc.b(mComposing, 1);
                    mSuppressActiveCandi = false;
                    handleReselect(mComposing.toString());
                    return setComposingHandler(ComposingState.COMPOSING);
                }
            }
            return setComposingHandler(ComposingState.COMPOSING_DONE);
        }

        @Override
        public ComposingState handleSpace() {
            clearCorrection();

            String insert;
            // On a qualifying double space, 1 is passed to mIc.b and mSpacingAndPunctuations.c_3
            // is committed instead of another space.
            if (_shouldPerformDoubleSpacePeriod()) {
                mIc.b(1);
                insert = mSpacingAndPunctuations.c_3;
            } else {
                insert = " ";
            }
            commitText(insert);

            return setComposingHandler(ComposingState.COMPOSING_DONE);
        }

        @Override
        public ComposingState handleEnter() {
            return setComposingHandler(super._handleEnter());
        }

        /**
         * Commits separators and symbols directly (composing them instead during handwriting
         * input) and starts a composition for everything else, after any auto space.
         */
        @Override
        public ComposingState handleOtherInput(int x, int y, String input) {
            // When mAttribute.shouldShowSuggestions is false, input is committed as it is, without
            // telling the engine about the surrounding text.
            if (mAttribute.shouldShowSuggestions == false) {
                commitText(input, false);
                return setComposingHandler(ComposingState.COMPOSING_DONE);
            }

            if (shouldAddSpaceAhead(input)) {
                commitText(" ");
            }

            boolean fSeparatorOrSymbol = _isSeparatorOrSymbol(x, y, input);
            ComposingState state;
            if (fSeparatorOrSymbol && mInHWRInput == false) {
                commitText(input);
                clearCorrection();
                state = ComposingState.COMPOSING_DONE;
            } else {
                _appendInputForComposing(x, y, input);
                state = ComposingState.COMPOSING;
            }
            return setComposingHandler(state);
        }

        /**
         * Fields without suggestions always end in the done state, whatever the shared step found.
         */
        @Override
        public ComposingState handleLongPressedBackSpace() {
            ComposingState state = super._handleLongPressedBackSpace();
            return setComposingHandler(mAttribute.shouldShowSuggestions ? state : ComposingState.COMPOSING_DONE);
        }

        @Override
        public ComposingState handleCursorUpdate() {
            return setComposingHandler(
                mAttribute.shouldShowSuggestions ? super._handleCursorUpdate() : ComposingState.COMPOSING_DONE);
        }

        @Override
        public ComposingState handleCandidateSelected(int index) {
            return setComposingHandler(super._handleCandidateSelected(index));
        }
    }

    /**
     * The cursor sits right after a word held in mReselectWord: letters extend it into a
     * composition, and backspace shortens it.
     */
    private class PreComposingHandler extends HandlerUtils implements IComposingHandler {
        @Override
        public ComposingState handleBackSpace() {
            // Relies on a non-empty reselected word. The word loses its last char; if chars remain
            // it becomes mComposing and mIc.e gets the shortened span, for example span 0..5 gives
            // mIc.e(0, 4).
            mReselectWord.setLength(mReselectWord.length() - 1);

            backspace();

            mSuppressActiveCandi = mReselectWord.length() == 0;

            AlphaInputWrapper.delete();

            if (mReselectWord.length() == 0) {
                return setComposingHandler(ComposingState.COMPOSING_DONE);
            } else {
                mComposing.setLength(0);
                mComposing.append(mReselectWord);
                mIc.e(mReselectStart, mReselectEnd - 1);
                return setComposingHandler(ComposingState.COMPOSING);
            }

        }

        @Override
        public ComposingState handleSpace() {
            commitText(" ");
            return setComposingHandler(ComposingState.COMPOSING_DONE);
        }

        @Override
        public ComposingState handleEnter() {
            return setComposingHandler(super._handleEnter());
        }

        /**
         * The reselected word plus the new input becomes the composition. The span length
         * (mReselectEnd - mReselectStart) goes to mIc.b before the longer word is shown, for
         * example "hell|" plus "o" composes "hello".
         */
        @Override
        public ComposingState handleOtherInput(int x, int y, String input) {
            _assert(mReselectWord.length() > 0);

            if (_isSeparatorOrSymbol(x, y, input)) {
                // a symbol ends the word before the cursor
                commitText(input);
                return setComposingHandler(ComposingState.COMPOSING_DONE);
            } else {
                // continue composing the word before the cursor
                mComposing.setLength(0);
                mComposing.append(mReselectWord);
                mComposing.append(input);

                mIc.b(mReselectEnd - mReselectStart);
                mIc.b(mComposing, 1);
                mSuppressActiveCandi = false;
                handleReselect(mComposing.toString());
                return setComposingHandler(ComposingState.COMPOSING);
            }
        }

        @Override
        public ComposingState handleLongPressedBackSpace() {
            ComposingState state = super._handleLongPressedBackSpace();
            // Staying in PRE_COMPOSING returns without setComposingHandler, which would clear
            // correction data again for a non-done state.
            if (state != ComposingState.PRE_COMPOSING) {
                return setComposingHandler(state);
            }
            return state;
        }

        @Override
        public ComposingState handleCursorUpdate() {
            ComposingState state = super._handleCursorUpdate();
            if (state != ComposingState.PRE_COMPOSING) {
                return setComposingHandler(state);
            }
            return state;
        }

        /**
         * Replaces the reselected word rather than committing new text.
         */
        @Override
        public ComposingState handleCandidateSelected(int index) {
            return setComposingHandler(super._handleCandidateReselected(index));
        }
    }

    /**
     * A word is being typed into mComposing: keys extend it, backspace trims it, and space, enter
     * or a candidate finish it.
     */
    private class ComposingHandler extends HandlerUtils implements IComposingHandler {

        /**
         * Relies on mComposing being non-empty in this state. Emptying it leaves composition and
         * suppresses the active candidate.
         */
        @Override
        public ComposingState handleBackSpace() {
            // Delete inside the composing word
            mComposing.setLength(mComposing.length() - 1);
            mSuppressActiveCandi = mComposing.length() == 0;
            mIc.b(mComposing, 1);
            AlphaInputWrapper.delete();
            if (mComposing.length() == 0) {
                return setComposingHandler(ComposingState.COMPOSING_DONE);
            }
            return ComposingState.COMPOSING;
        }

        @Override
        public ComposingState handleSpace() {
            // The active candidate may be a correction of what was typed; _handleCandidateSelected
            // arms its undo before the space goes in.
            if (hasActiveCandidate()) {
                this._handleCandidateSelected(-1);
            } else {
                mIc.f();
            }
            commitText(" ");
            return setComposingHandler(ComposingState.COMPOSING_DONE);
        }

        @Override
        public ComposingState handleEnter() {
            return setComposingHandler(super._handleEnter());
        }

        @Override
        public ComposingState handleLongPressedBackSpace() {
            ComposingState state = super._handleLongPressedBackSpace();
            // The shared long-press step never returns COMPOSING, since it does not build a
            // composition.
            _assert(state != ComposingState.COMPOSING);
            return setComposingHandler(state);
        }

        /**
         * A separator commits the typed text literally plus the separator, without choosing a
         * candidate, for example "helo" plus "," commits "helo,".
         */
        @Override
        public ComposingState handleOtherInput(int x, int y, String input) {
            final int codePoint = input.codePointAt(0);

            // a separator ends the composing word, commit both
            if (mSpacingAndPunctuations.a(codePoint)) {
                mComposing.append(input);
                commitText(mComposing.toString());
                return setComposingHandler(ComposingState.COMPOSING_DONE);
            }

            _appendInputForComposing(x, y, input);
            return ComposingState.COMPOSING;
        }

        @Override
        public ComposingState handleCursorUpdate() {
            ComposingState state = super._handleCursorUpdate();
            _assert(state != ComposingState.COMPOSING);
            return setComposingHandler(state);
        }

        @Override
        public ComposingState handleCandidateSelected(int index) {
            return setComposingHandler(super._handleCandidateSelected(index));
        }
    }

    /**
     * The cursor sits inside a word. Chars go in as typed, and only at a word start does a letter
     * begin a new composition.
     */
    private class InsertingHandler extends HandlerUtils implements IComposingHandler {

        @Override
        public ComposingState handleBackSpace() {
            backspace();
            // Uses this handler's handleCursorUpdate so it can stay in INSERTING without
            // reinstalling.
            return handleCursorUpdate();
        }

        @Override
        public ComposingState handleSpace() {
            commitText(" ");
            return setComposingHandler(ComposingState.COMPOSING_DONE);
        }

        @Override
        public ComposingState handleEnter() {
            return setComposingHandler(super._handleEnter());
        }

        @Override
        public ComposingState handleLongPressedBackSpace() {
            ComposingState state = super._handleLongPressedBackSpace();
            if (state == ComposingState.INSERTING) {  // Keep in this state during the backspacing
                return state;
            }
            return setComposingHandler(state);
        }

        @Override
        public ComposingState handleOtherInput(int x, int y, String input) {
            // If mIc.getCodePointBeforeCursor() is not -1 and mSpacingAndPunctuations.a is false
            // for it, the input is committed as typed and the reselect span is refreshed.
            final int codePointBeforeCursor = mIc.getCodePointBeforeCursor();

            // Insert the input as is when the cursor is not at the beginning of a word
            if (-1 != codePointBeforeCursor
                    && ((mSpacingAndPunctuations.a(codePointBeforeCursor)) == false)) {
                commitText(input);
                super._handleCursorUpdate();
                return ComposingState.INSERTING;
            }

            // Separators and symbols are inserted as is
            boolean isSymbol = x == -1 && y == -1 && !Character.isAlphabetic(input.codePointAt(0));
            if (mSpacingAndPunctuations.a(input.codePointAt(0)) || isSymbol) {
                commitText(input);
                return ComposingState.INSERTING;
            }

            // Otherwise start composing a new word
            clearReselect();
            AlphaInputWrapper.clear();
            _appendInputForComposing(x, y, input);
            return setComposingHandler(ComposingState.COMPOSING);
        }

        @Override
        public ComposingState handleCursorUpdate() {
            ComposingState state = super._handleCursorUpdate();
            if (state != ComposingState.INSERTING) {
                return setComposingHandler(state);
            }

            return state;
        }

        @Override
        public ComposingState handleCandidateSelected(int index) {
            return setComposingHandler(super._handleCandidateReselected(index));
        }
    }

    /**
     * Follows a gesture trace that left the active word composing; any further input keeps the
     * traced word as shown.
     */
    private class TracingHandler extends HandlerUtils implements IComposingHandler {

        /**
         * The whole traced word is discarded at once.
         */
        @Override
        public ComposingState handleBackSpace() {
            AlphaInputWrapper.clear();
            mComposing.setLength(0);
            mIc.b(mComposing, 1);
            mSuppressActiveCandi = true;
            return setComposingHandler(ComposingState.COMPOSING_DONE);
        }

        @Override
        public ComposingState handleEnter() {
            return setComposingHandler(super._handleEnter());
        }

        @Override
        public ComposingState handleSpace() {
            if (hasActiveCandidate()) {
                this._handleCandidateSelected(-1);
            } else {
                mIc.f();
            }

            commitText(" ");
            return setComposingHandler(ComposingState.COMPOSING_DONE);
        }

        @Override
        public ComposingState handleLongPressedBackSpace() {
            return setComposingHandler(super._handleLongPressedBackSpace());
        }

        @Override
        public ComposingState handleCursorUpdate() {
            return setComposingHandler(super._handleCursorUpdate());
        }

        /**
         * Calls mIc.f() first and clears composition, then treats the new input as DefaultHandler
         * would, except that separators during handwriting are also committed directly.
         */
        @Override
        public ComposingState handleOtherInput(int x, int y, String input) {
            // finish the traced word before handling the new input
            mIc.f();

            AlphaInputWrapper.clear();
            mComposing.setLength(0);
            ComposingState state;
            if (_isSeparatorOrSymbol(x, y, input)) {
                commitText(input);
                state = ComposingState.COMPOSING_DONE;
            } else {
                if (shouldAddSpaceAhead(input)) {
                    commitText(" ");
                }
                if (mAttribute.shouldShowSuggestions == false) {
                    commitText(input, false);
                    state = ComposingState.COMPOSING_DONE;
                } else {
                    super._appendInputForComposing(x, y, input);
                    state = ComposingState.COMPOSING;
                }
            }
            return setComposingHandler(state);
        }

        @Override
        public ComposingState handleCandidateSelected(int index) {
            return setComposingHandler(super._handleCandidateSelected(index));
        }
    }

    /**
     * While dictating, keys and candidate selections are ignored and the state stays the same.
     */
    private class DictatingHandler extends HandlerUtils implements IComposingHandler {

        @Override
        public ComposingState handleBackSpace() {
            return mCurCompState;
        }

        @Override
        public ComposingState handleSpace() {
            return mCurCompState;
        }

        @Override
        public ComposingState handleEnter() {
            return mCurCompState;
        }

        @Override
        public ComposingState handleLongPressedBackSpace() {
            return mCurCompState;
        }

        @Override
        public ComposingState handleOtherInput(int x, int y, String input) {
            return mCurCompState;
        }

        /**
         * A cursor move ends dictation: the listener gets a cancel request and the state returns
         * to done.
         */
        @Override
        public ComposingState handleCursorUpdate() {
            super._handleCursorUpdate();
            if (mListener != null) {
                mListener.onDictationRequested(ILanguageEngine.DictationRequest.CANCEL);
            }
            return setComposingHandler(ComposingState.COMPOSING_DONE);
        }

        @Override
        public ComposingState handleCandidateSelected(int index) {
            return mCurCompState;
        }
    }

    /**
     * Commits the string as given, with no candidate logic, after calling mIc.f(), then resets to
     * the done state.
     */
    @Override
    public void onTextInput(String str) {
        if (!isValidSession()) {
            return;
        }

        mIc.d();
        mIc.f();
        if (!TextUtils.isEmpty(str)) {
            commitText(str);
        }

        resetInputStates();
        mIc.e();
    }

    /**
     * Calls mIc.f(), clears composition and the wrapper, enters DICTATING and keeps the user's
     * caps mode for the dictated text.
     */
    @Override
    public void onDictationStarted(boolean isInAccessibilityMode) {
        if (!isValidSession()) {
            return;
        }

        mIc.d();
        mIc.f();
        mComposing.setLength(0);
        mSuppressActiveCandi = true;

        mIsInAccessibilityMode = isInAccessibilityMode;

        setComposingHandler(AlphaInputEngine.ComposingState.DICTATING);
        AlphaInputWrapper.clear();
        AlphaInputWrapper.setShiftState(mCurCapsMode);
        mIc.e();
    }

    /**
     * The auto space is checked only before the first preview, while mComposing is empty; each
     * preview then replaces the whole composing text, and only in DICTATING.
     */
    @Override
    public void onDictationPreviewResultInput(String input) {
        if (!isValidSession()) {
            return;
        }

        mIc.d();
        // Only ahead of the first preview: later ones follow the preview before the cursor.
        if (mComposing.length() == 0 && shouldAddSpaceAhead(input)) {
            commitText(" ");
        }

        if (mCurCompState == ComposingState.DICTATING) {
            mComposing.setLength(0);
            mComposing.append(input);
            mIc.b(mComposing, 1);
        }

        mIc.e();
    }

    /**
     * While INSERTING, the word around the caret is removed and replaced by the dictated text.
     * While DICTATING, the preview is cleared and the text committed with an auto space, staying
     * in dictation. In any other state, mIc.f() runs, the text is committed and the state reset.
     */
    @Override
    public void onDictationTextInput(String input) {
        if (!isValidSession() || TextUtils.isEmpty(input)) {
            return;
        }

        mIc.d();
        if (mCurCompState == ComposingState.INSERTING) {
            final int selStart = mIc.getExpectedSelectionStart();
            _assert(selStart >= mReselectStart && selStart <= mReselectEnd);

            mIc.d(selStart - mReselectStart, mReselectEnd - selStart);
            clearReselect();
            replaceText(mReselectWord.toString(), input, true);
            resetInputStates();
        } else if (mCurCompState == ComposingState.DICTATING) {
            mComposing.setLength(0);
            mIc.b("", 1);
            mIc.f();
            handleCommit(input, true);
        } else {
            mIc.f();
            handleCommit(input, true);
            resetInputStates();
        }

        mIc.e();
    }

    /**
     * Calls mIc.f() only while dictating, then resets to the done state in every case.
     */
    @Override
    public void onDictationStopped() {
        if (!isValidSession()) {
            return;
        }

        mIc.d();
        if (mCurCompState == ComposingState.DICTATING) {
            mIc.f();
        }

        resetInputStates();
        mIc.e();
    }

    /**
     * Unless the cursor is inside a word, mIc.f() runs and the state is reset before handwriting
     * starts.
     */
    @Override
    public void onHWRStarted() {
        if(mCurCompState != ComposingState.INSERTING) {
            mIc.d();
            mIc.f();
            resetInputStates();
            mIc.e();
        }
    }

    /**
     * Passes -1, -1 as coordinates, so the handler sees key input and treats non-alphabetic
     * strings as symbols. The auto space is added here only for fields without suggestions,
     * because suggestion fields add it in the handler.
     */
    @Override
    public void onHWRInput(String input) {
        if (!isValidSession() || TextUtils.isEmpty(input)) {
            return;
        }
        mInHWRInput = true;
        mIc.d();
        // If a text field is in single word mode, no need to handle spaces between strings from HWR.
        if(!mAttribute.shouldShowSuggestions && shouldAddSpaceAhead(input)){
            commitText(" ");
        }
        mCurCompHandler.handleOtherInput(-1, -1, input);
        mIc.e();
        mInHWRInput = false;
    }

    /**
     * Builds alternative candidates from the HWR alternatives and passes them, followed by the
     * current candidates, to onCandidateUpdated.
     *
     * @param altWords Array of arrays of strings. Each top level index in array
     *        represents a character/word, and the array of strings are possible alternatives
     *        for that letter/word.
     */
    @Override
    public void onHWRAltCandidates(String[][] altWords) {
        if (mAttribute.shouldShowSuggestions && altWords != null) {
            mHWRCandidates = new ArrayList<>();
            final Map<Integer, StringBuilder> sbMap = new HashMap<>();
            // Column j joins the j-th alternative of every position with spaces:
            // {{"a","o"},{"b","d"}} yields "a b" and "o d".
            for (int i = 0; i < altWords.length ; i++) {
                for (int j = 0; j < altWords[i].length; j ++){
                    if(!sbMap.containsKey(j)) {
                        sbMap.put(j, new StringBuilder());
                    }
                    StringBuilder sb = sbMap.get(j);
                    if(sb.length() > 0) {
                        sb.append(" ");
                    }
                    sb.append(altWords[i][j]);
                }
            }
            for(StringBuilder sb : sbMap.values()) {
                final String curWord = sb.toString();
                mHWRCandidates.add(new AlphaInputWrapper.Candidate(
                        curWord, false, null, 0, curWord.length()));
            }
            if (mCandidates != null) {
                mHWRCandidates.addAll(mCandidates);
            }
            // The merged list is sent with index 0 as active, so the first handwriting alternative
            // is offered first.
            onCandidateUpdated(mHWRCandidates, 0);
        }
    }

    @Override
    public void onHWRStopped() {
    }

    /**
     * The three arrays must be the same length. It calls mIc.f(), enters TRACING, sends the trace
     * to a cleared wrapper with the user's caps mode, and asks for candidates.
     */
    @Override
    public void onEndBatchInput(int[] xCoords, int[] yCoords, int[] timeStamps) {
        if (!isValidSession()) {
            return;
        }

        _assert(xCoords.length == yCoords.length && yCoords.length == timeStamps.length);
        mIc.d();
        mIc.f();
        mSuppressActiveCandi = false;

        setComposingHandler(ComposingState.TRACING);

        AlphaInputWrapper.clear();
        AlphaInputWrapper.setShiftState(mCurCapsMode);
        AlphaInputWrapper.processTrace(xCoords, yCoords, timeStamps);
        handleRequestAutoCapAndCandidateUpdates();

        // No active candidate means the trace failed: back to done with the try-again message.
        // Otherwise the active word becomes mComposing and is shown after any auto space.
        if (!hasActiveCandidate()) {
            setComposingHandler(ComposingState.COMPOSING_DONE);
            mListener.onShowMessage(mTryAgainMessage);
        } else {
            onAutoCapModeChanged(AlphaInputWrapper.getShiftState());
            String word = mCandidates.get(mActiveCandiIdx).mCandidateStr;
            mComposing.setLength(0);
            mComposing.append(word);

            if (shouldAddSpaceAhead(word)) {
                commitText(" ");
            }
            mIc.b(word, 1); // display mComposing, cursor after mComposing
        }
        mIc.e();
    }

    private boolean hasActiveCandidate() {
        return ((mCandidates != null) && (mCandidates.size() > 0) && (mActiveCandiIdx >= 0));
    }

    /**
     * Shorthand for replaceText with nothing to replace.
     */
    private void commitText(String replacement) {
        commitText(replacement, true);
    }

    private void commitText(String replacement, boolean updateAutoSplit) {
        replaceText("", replacement, updateAutoSplit);
    }

    /**
     * Calls mIc.a(replacement, 1). When updateAutoSplit is set, it reads text before the cursor
     * (up to min(mMaxBufLen, 1024)) and after it (skipped when mIc.b() holds) and tells the
     * wrapper where the replacement starts. The active candidate is suppressed until new typing.
     */
    private void replaceText(String toReplace, String replacement, boolean updateAutoSplit) {
        _assert(isValidSession());

        mIc.a(replacement, 1);

        if (updateAutoSplit) {
            // tell the engine about the text around the cursor after the change
            CharSequence before = mIc.b(Math.min(mMaxBufLen, 1024), 0/*flag*/);
            CharSequence after = mIc.b() ? null : mIc.c(mMaxBufLen, 0/*flag*/);

            String s1 = before == null ? "" : before.toString();
            String s2 = after == null ? "" : after.toString();
            int cursor = s1.length() - replacement.length();
            mSuppressActiveCandi = true;
            AlphaInputWrapper.wordChanged(s1 + s2, cursor, replacement.length(), toReplace);
        }
    }

    /**
     * Mutable setting flags. All of them start true in DEFAULT_SETTINGS, which the engine edits in
     * place.
     */
    private static class SettingsValues {

        static final SettingsValues DEFAULT_SETTINGS = new SettingsValues(true,
                true, true, true, true);

        boolean mAutoCapEnabled;
        boolean mAutoCorrectEnabled;
        boolean mNextWordPrediction;
        boolean mEmojiPredictionEnabled;
        boolean mSuggestionEnabled;

        private SettingsValues(boolean autoCapEnabled, boolean autoCorrectEnabled,
                boolean nextWordPrediction, boolean emojiPredEnabled, boolean suggestionEnabled) {
            this.mAutoCapEnabled = autoCapEnabled;
            this.mAutoCorrectEnabled = autoCorrectEnabled;
            this.mNextWordPrediction = nextWordPrediction;
            this.mEmojiPredictionEnabled = emojiPredEnabled;
            this.mSuggestionEnabled = suggestionEnabled;
        }

    }

    /**
     * Returns true only when the mode actually changed, so callers can skip a candidate refresh.
     */
    private boolean updateShiftState(ILanguageEngine.ShiftState shiftState) {
        if (mCurCapsMode != shiftState.ordinal()) {
            mCurCapsMode = shiftState.ordinal();
            AlphaInputWrapper.setShiftState(mCurCapsMode);
            return true;
        }
        return false;
    }

    /**
     * Reads resources, starts the dictionary manager and the wrapper with this engine as callback,
     * then, if requested, loads the user model and recreates it empty when loading fails. Add-on
     * words follow only a successful load. Any failure throws.
     */
    private boolean init(Context context, boolean loadUserData) throws Exception {
        mContext = context;
        Resources res = mContext.getResources();
        mEnableResumeSuggestions = res.getBoolean(R.bool.enable_resume_suggestion);
        mDoubleSpacePeriodTimeout = res.getInteger(R.integer.config_double_space_period_timeout);

        LdbManager.init(mContext);
        boolean ok = AlphaInputWrapper.init(this);

        // load the DLM, resetting it if loading failed
        if (ok && loadUserData) {
            ok = loadDLM(context, false) ||
                 loadDLM(context, true);
            if (ok) {
                addAmazonAddonWords(mContext);
            }
        }
        if (!ok) {
            throw new Exception("failed to initialize xt9 engine");
        }
        return true;
    }

    /**
     * With resetIfExists, an existing file is deleted, recreated and sized to DLM_SIZE; otherwise
     * it is opened or created as is, possibly with length 0. The wrapper gets the descriptor and
     * length, and the file is closed when setDlm returns.
     */
    private boolean loadDLM(Context context, boolean resetIfExists) {
        final String filePath = context.getFilesDir() + File.separator + DLM_FILE_NAME;
        File dlm = new File(filePath);

        if ( resetIfExists ) {
            Log.i(TAG, "reset DLM on user's storage!");
            if (dlm.exists()) {
                boolean ok = dlm.delete();
                if (!ok) {
                    Log.e(TAG, "failed to delete corrupted DLM");
                    return false;
                }
            }
        }

        try (RandomAccessFile rw = new RandomAccessFile(dlm, "rw")) {
            if (resetIfExists) {
                rw.setLength(DLM_SIZE);
            }
            return AlphaInputWrapper.setDlm(rw.getFD(), rw.length());
        } catch (IOException e) {
            Log.e(TAG, "Create LDM file failed: " + e);
            return false;
        }
    }

    /**
     * Rejects missing paths and non-positive lengths. On an open error,
     * DictionaryFacilitator.remove is asked to drop the entry before failing.
     */
    private boolean loadLdb(DictionaryFacilitator.DictInfo dictInfo) {
        if (dictInfo == null || TextUtils.isEmpty(dictInfo.path) || dictInfo.length <= 0) {
            return false;
        }

        try (FileInputStream fis = new FileInputStream(new File(dictInfo.path))) {
            return AlphaInputWrapper.setLdb(fis.getFD(), dictInfo.offset, dictInfo.length);
        } catch (IOException e) {
            Log.e(TAG, "failed to open LDB file!");
            DictionaryFacilitator.remove(mContext, dictInfo);
            return false;
        }
    }

    @Override
    public void close() {
        AlphaInputWrapper.close();
    }

    /**
     * Holds the engine weakly; if it is gone, a pending message does nothing.
     */
    private static class DeferredSelectionUpdateHandler extends Handler{
        private static final int HANDLE_CACHED_SELECTION_UPDATE = 1;
        private final long mTimeout = 50; // Ms
        private final WeakReference<AlphaInputEngine> mRef;

        public DeferredSelectionUpdateHandler(AlphaInputEngine engine, Looper looper) {
            super(looper);
            mRef = new WeakReference<>(engine);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLE_CACHED_SELECTION_UPDATE:
                    final AlphaInputEngine engine = mRef.get();
                    if (engine != null) {
                        engine.resetInputConnection(msg.arg1, msg.arg2, (Boolean) msg.obj);
                    }
                    break;
                default:
                    super.handleMessage(msg);
            }
        }

        /**
         * Only one update is ever pending: a new request replaces the old one and runs
         * resetInputConnection 50 ms later, with the boolean boxed in msg.obj.
         */
        public void postponeUpdate(int newSelStart, int newSelEnd, boolean spanStillInRange) {
            discardCachedUpdates();
            sendMessageDelayed(obtainMessage(
                    HANDLE_CACHED_SELECTION_UPDATE, newSelStart, newSelEnd, spanStillInRange), mTimeout);
        }

        public void discardCachedUpdates() {
            removeMessages(HANDLE_CACHED_SELECTION_UPDATE);
        }
    }

    /**
     * Every method returns the state in force after the event; most implementations install it
     * through setComposingHandler, and some return an unchanged state directly.
     */
    private interface IComposingHandler {
        ComposingState handleBackSpace();
        ComposingState handleSpace();
        ComposingState handleEnter();
        ComposingState handleLongPressedBackSpace();
        ComposingState handleOtherInput(int x, int y, String input);
        ComposingState handleCursorUpdate();
        ComposingState handleCandidateSelected(int index);
    }
}
