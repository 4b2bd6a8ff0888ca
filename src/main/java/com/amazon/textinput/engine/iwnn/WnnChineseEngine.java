/*
 * Turns keystrokes into Chinese text for an input method: letters, digits and ASCII symbols build
 * a pinyin buffer (mWnnInput) that is shown underlined in the editor, and a native WnnWrapper
 * turns that buffer into candidate strings. Each edit to the buffer postpones a prediction on the
 * DeferredPredictionUpdateHandler; when it runs, updatePrediction fills mCandidates and pushes
 * them to the listener. Selecting a candidate commits it, removes the buffer prefix the library
 * consumed and schedules a new prediction, while alphabet mode commits every character directly.
 * init must succeed and setLooper must run before input arrives, because input handling uses both
 * mWnnLib and the handler. User dictionary files are backed up and restored by copying between
 * each live file and its ".bak" copy.
 */
package com.amazon.textinput.engine.iwnn;

import android.content.Context;
import android.inputmethodservice.InputMethodService;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.Pair;
import android.view.inputmethod.EditorInfo;

import com.amazon.fileutils.FileUtils;
import com.amazon.textinput.engine.BaseLanguageEngine;
import com.amazon.textinput.engine.ILanguageEngine;
import com.android.inputmethod.latin.utils.InputTypeUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A single instance is reached through getInstance, and setLooper passes it to
 * DeferredPredictionUpdateHandler, which holds it as its prediction callback.
 */
public class WnnChineseEngine extends BaseLanguageEngine implements WnnUtils.DeferredPredictationOp
{
    private static final String TAG = WnnChineseEngine.class.getSimpleName();
    private final StringBuilder mWnnInput = new StringBuilder();
    private final SpannableStringBuilder mComposingText = new SpannableStringBuilder();
    private final static String DICT_DIR = "omron/pinyin";
    /**
     * Stays 0 until init reads it from WnnWrapper.getMaxInputLength(). Until then handleInput
     * returns false for every key, because any buffer length is >= 0.
     */
    private int MAX_INPUT_LENGTH ;
    private String mDataDirPath;
    private CharacterStyle COMPOSING_STYLE = new UnderlineSpan();
    private String[] mCandidates;
    /**
     * Counts characters in the buffer that are not letters and not an apostrophe, such as digits.
     * For "ni3" the count is 1 and the length is 3, so updatePrediction offers only the raw string
     * "ni3" instead of library results.
     */
    private int mWnnInputSymbolOrDigitNum = 0;
    /**
     * True while mCandidates holds the raw buffer instead of library output. Selection then
     * consumes the whole buffer without calling candidateSelected.
     */
    private boolean mIgnoreWnnLibCandidates = false;

    private WnnWrapper mWnnLib;
    private WnnUtils.DeferredPredictionUpdateHandler mDefferPredictionUpdateHandler;
    private InputMode mInputMode;

    private static final String BACKUP_KEY = "omron_pinyin_userdict";
    /**
     * Each live dictionary path is its backup path with the final ".bak" suffix stripped, as
     * handleBackup and handleRestore compute it.
     */
    private static final String BACKUP_FILE_PATH_L = DICT_DIR + File.separator + "njuserl_ZH_CN_pinyin.a.bak";
    private static final String BACKUP_FILE_PATH_W = DICT_DIR + File.separator + "njuserw_ZH_CN_pinyin.a.bak";
    private static final String[] BACKUP_FILES = new String[] {BACKUP_FILE_PATH_L, BACKUP_FILE_PATH_W};

    // Holds the results of the latest call to WnnWrapper#predict().
    private WnnWrapper.WnnResult mResult;

    private enum InputMode
    {
        ALPHABET,
        PINYIN
    }

    private static class SettingsValues
    {
        /**
         * mCurrentSettings starts out pointing at this static object, so loadSettings writes its
         * changes into this shared instance.
         */
        static final SettingsValues DEFAULT_SETTINGS = new SettingsValues(true, false, null);

        boolean mInputWordLearningEnabled; // Input Word Learning on or off
        boolean mFuzzyPinyinEnabled;       // Fuzzy Pinyin on or off
        boolean[] mFuzzyPinyinSet;

        private SettingsValues(boolean inputWordLearningEnabled, boolean fuzzyPinyinEnabled,
                boolean[] fuzzyPinyinSet)
        {
            mInputWordLearningEnabled = inputWordLearningEnabled;
            mFuzzyPinyinEnabled = fuzzyPinyinEnabled;
            mFuzzyPinyinSet = fuzzyPinyinSet;
        }
    }

    private SettingsValues mCurrentSettings = SettingsValues.DEFAULT_SETTINGS;

    /**
     * Keys that are absent keep their previous values. A value of the wrong type throws
     * ClassCastException, and a null boolean fails on unboxing. mWnnLib must be non-null. Word
     * learning stays off in private editor sessions whatever the setting says.
     */
    private void loadSettings(HashMap<String, Object> settings)
    {
        if(settings.containsKey("input_word_learning"))
            mCurrentSettings.mInputWordLearningEnabled = (boolean) settings.get("input_word_learning");
        if(settings.containsKey("fuzzy_pinyin"))
            mCurrentSettings.mFuzzyPinyinEnabled = (boolean) settings.get("fuzzy_pinyin");
        if(settings.containsKey("fuzzy_pinyin_set"))
            mCurrentSettings.mFuzzyPinyinSet = (boolean[]) settings.get("fuzzy_pinyin_set");

        final boolean isIncognitoMode = mAttribute != null && mAttribute.isPrivate;

        mWnnLib.setLearning(mCurrentSettings.mInputWordLearningEnabled && !isIncognitoMode);
        mWnnLib.setFuzzyPinyin(mCurrentSettings.mFuzzyPinyinEnabled, mCurrentSettings.mFuzzyPinyinSet);
    }

    /**
     * A missing EditorInfo counts as inputType 0. ALPHABET applies only when
     * InputTypeUtils.isNoPredictionInputType matches or the whole inputType equals 3.
     */
    private InputMode getDefaultInputMode()
    {
        int inputType = 0;
        if (null != mEditorInfo)
            inputType = mEditorInfo.inputType;
        boolean isURLPhoneOrEmailField = InputTypeUtils.isNoPredictionInputType(inputType, true) ||
                3 == inputType;
        return isURLPhoneOrEmailField ?  InputMode.ALPHABET : InputMode.PINYIN;
    }

    /**
     * The holder class is loaded only on the first call, so the engine is created lazily, and
     * class initialisation makes that creation happen once.
     */
    public static ILanguageEngine getInstance()
    {
        return LazyHolder.INSTANCE;
    }

    private static class LazyHolder
    {
        private static final WnnChineseEngine INSTANCE = new WnnChineseEngine();
    }

    private WnnChineseEngine()
    {
    }

    private void commitText(String text)
    {
        // A cursor position of 1 puts the cursor just after the committed text, replacing any
        // composing region.
        mIc.commitText(text, 1);
        notifyComposingStateIfChanged(ILanguageEngine.ComposingState.COMPOSING_DONE);
    }

    @Override
    public boolean init(final Context context)
    {
        // Base directory for the dictionary files that the backup, restore and reopen paths
        // resolve against.
        mDataDirPath = context.getFilesDir().getPath();

        // If the native library cannot load, UnsatisfiedLinkError is only logged as a warning,
        // mWnnLib stays null and init reports false.
        try {
            mWnnLib = new WnnWrapper();
        } catch (UnsatisfiedLinkError e) {
            Log.w(TAG, "Failed to create WnnWrapper instance!", e);
        } catch (Exception e) {
            Log.e(TAG, "Failed to create WnnWrapper instance!", e);
        }

        if (mWnnLib == null) {
            return false;
        }

        WnnUtils.initDictionary(context, mWnnLib, DICT_DIR, "PINYIN.conf", 2);
        MAX_INPUT_LENGTH = WnnWrapper.getMaxInputLength();

        return true;
    }

    private void handleEnter()
    {
        // With pending input, Enter commits the raw composing letters, not a candidate.
        if (mWnnInput.length() > 0) {
            handleCommit();
        } else {
            final int imeAction = null != mEditorInfo ? InputTypeUtils.getImeOptionsActionId(mEditorInfo)
                    : EditorInfo.IME_ACTION_NONE;
            // 256 marks a custom action label; the editor's own action id is used then
            final int actionId = (256 == imeAction) ?
                    mEditorInfo.actionId : imeAction;
            // When the field defines no action, Enter inserts a newline only in multi-line fields
            // and otherwise does nothing.
            if (EditorInfo.IME_ACTION_NONE != actionId) {
                mIc.performEditorAction(actionId);
            } else {
                int inputType = null != mEditorInfo ? mEditorInfo.inputType : 0;
                if ((inputType & EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE) != 0) {
                    handleInput('\n');
                }
            }
        }
    }

    /**
     * Entering pinyin mode only changes the flag. Entering alphabet mode also finishes composing,
     * leaving the typed letters in the editor, and empties the buffer and candidates.
     */
    private void setInputMode(InputMode mode)
    {
        if (!isValidSession()) {
            return;
        }

        if (mode == mInputMode) {
            return;
        }

        mInputMode = mode;

        if (mInputMode == InputMode.ALPHABET) {
            mIc.finishComposingText();
            resetInput();
            notifyComposingStateIfChanged(ILanguageEngine.ComposingState.COMPOSING_DONE);
        }
    }

    @Override
    public void updatePrediction()
    {
        // A null result returns early and leaves the previous candidates on display.
        mResult = mWnnLib.predict(mWnnInput.toString());

        if (mResult == null) {
            return;
        }
        mCandidates = mResult.resultStrings;
        // Raw input replaces library output in two cases: the library returned nothing for a
        // non-empty buffer, or digits or symbols are mixed with other characters. A buffer made
        // only of symbols keeps library results.
        if (((mCandidates == null || mCandidates.length == 0) && mWnnInput.length() != 0)
                || (mWnnInputSymbolOrDigitNum > 0 && mWnnInput.length() > mWnnInputSymbolOrDigitNum)) {
            setCandidatesWithInputString();
        } else {
            mIgnoreWnnLibCandidates = false;
        }
        updateCandidates();
    }

    private void setCandidatesWithInputString()
    {
        mCandidates = new String [] {mWnnInput.toString()};
        mIgnoreWnnLibCandidates = true;
    }

    /**
     * Rebuilds the span on every call. An empty buffer sets empty composing text and reports
     * COMPOSING_DONE.
     */
    private void setComposingText()
    {
        mComposingText.clear();
        mComposingText.append(mWnnInput);
        mComposingText.setSpan(COMPOSING_STYLE, 0, mComposingText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mIc.setComposingText(mComposingText, 1);

        notifyComposingStateIfChanged((mComposingText.length() > 0)
                                          ? ILanguageEngine.ComposingState.COMPOSING_STARTED
                                          : ILanguageEngine.ComposingState.COMPOSING_DONE);
    }

    private void clearCandidates()
    {
        mCandidates = null;
        if (mListener != null) {
            mListener.onCandidateUpdated(null);
        }
    }

    private boolean handleSpace()
    {
        // Flushing first runs any pending prediction, so candidate 0 matches the current buffer
        // rather than an older one.
        mDefferPredictionUpdateHandler.flushPredictions();
        if ((mWnnInput.length() != 0 && mCandidates != null && mCandidates.length != 0)) {
            handleCandidateSelection(0);
        } else {
            // In pinyin mode this commits a space when the buffer is empty. When the buffer is not
            // empty but no candidates exist, the space is instead appended and counted as a
            // symbol.
            handleInput(' ');
        }
        return true;
    }

    private boolean handleInput(int keyCode)
    {
        // In alphabet mode the buffer is empty after the mode switch, so this check passes there.
        if (mWnnInput.length() >= MAX_INPUT_LENGTH) {
            return false;
        }

        final String text = String.valueOf(Character.toChars(keyCode));

        switch (mInputMode) {
            case ALPHABET:
                // Alphabet mode commits every character directly.
                commitText(text);
                break;
            case PINYIN:
                // Nothing is composing, so a leading space, digit or symbol goes straight to the
                // editor and any stale candidates are cleared.
                if (mWnnInput.length() == 0 && (keyCode == ' ' || !Character.isLetter(keyCode))) {
                    commitText(text);
                    clearCandidates();
                } else if (Character.isLetter(keyCode)) {
                    mWnnInput.append(text);
                    setComposingText();
                    mDefferPredictionUpdateHandler.postponePredictions();
                } else if (Character.UnicodeBlock.of(keyCode) == Character.UnicodeBlock.BASIC_LATIN) {
                    if (keyCode != '\'') {
                        mWnnInputSymbolOrDigitNum++;
                    }
                    mWnnInput.append(text);
                    setComposingText();
                    mDefferPredictionUpdateHandler.postponePredictions();
                } else {
                    mDefferPredictionUpdateHandler.flushPredictions();
                    if (mCandidates != null && mCandidates.length > 0) {
                        handleCandidateSelection(0);
                        handleCommit();
                    }
                    commitText(text);
                    clearCandidates();
                }
                break;
        }
        return true;
    }

    /**
     * The library returns how many buffer characters the chosen candidate used. If it returns 5
     * for "nihaoma", "ma" stays composing and a new prediction is scheduled. A negative value
     * clears the whole buffer.
     */
    private void handleCandidateSelection(int index)
    {
        if (mCandidates == null) {
            resetInput();
            return;
        }

        int selectLen;
        if (mIgnoreWnnLibCandidates) {
            selectLen = mWnnInput.length();
        } else {
            selectLen = mWnnLib.candidateSelected(index);
        }

        commitText(mCandidates[index]);

        if (selectLen < 0) {
            resetInput();
            return;
        }

        mWnnInput.delete(0, selectLen);
        if (mWnnInput.length() <= 0) {
            resetInput();
        }

        setComposingText();

        mDefferPredictionUpdateHandler.postponePredictions();
    }

    @Override
    protected void resetInput()
    {
        // Only engine state is cleared here, not the editor's composing region. Callers finish or
        // commit that region themselves, for example with commitText("") in handleBackspace.
        mComposingText.clear();
        mWnnInput.setLength(0);
        mWnnInputSymbolOrDigitNum = 0;
        mIgnoreWnnLibCandidates = false;
        clearCandidates();
        notifyComposingStateIfChanged(ILanguageEngine.ComposingState.COMPOSING_DONE);
    }

    private boolean handleCommit()
    {
        if (mComposingText.length() > 0) {
            final String text = mComposingText.toString();
            commitText(text);
            resetInput();

            return true;
        }
        return false;
    }

    private boolean handleBackspace()
    {
        final int oldLen = mWnnInput.length();
        // Counting code points rather than chars lets a surrogate pair be deleted as one unit.
        final int codePointCount = mWnnInput.codePointCount(0, mWnnInput.length());
        if (codePointCount > 1) {
            final int idx = mWnnInput.offsetByCodePoints(oldLen, -1);
            if(!Character.isLetter(mWnnInput.charAt(idx)) && mWnnInput.charAt(idx) != '\'') {
                mWnnInputSymbolOrDigitNum--;
            }
            mWnnInput.delete(idx, oldLen);
            mDefferPredictionUpdateHandler.postponePredictions();
            setComposingText();
        } else if (codePointCount == 1) {
            // Committing an empty string removes the editor's composing text before the buffer is
            // reset.
            commitText("");
            resetInput();
        } else {
            // With nothing composing, the base class deletes text in the editor.
            super.backspace();
            clearCandidates();
        }
        return true;
    }

    private boolean handleBackup()
    {
        // The library writes its learned data to the live files before they are copied. The first
        // copy that fails stops the loop and returns false, and any earlier copies are kept.
        mWnnLib.saveLanguageData();

        for (final String backupFile : BACKUP_FILES) {
            final String backupPath = getAbsPathInDataDir(mDataDirPath, backupFile);
            final String rawPath = backupPath.substring(0, backupPath.lastIndexOf('.'));
            try {
                try (final InputStream in = new FileInputStream(rawPath);
                     final OutputStream out = new FileOutputStream(backupPath)) {
                    FileUtils.copy(in, out);
                }
            } catch (Exception e) {
                Log.e(TAG, "failed in handleBackup", e);
                return false;
            }
        }
        return true;
    }

    private boolean handleRestore()
    {
        // Closing sets mWnnLib to null. onCommand creates a new library after this returns.
        close();

        for (String backupFile : BACKUP_FILES) {
            final String backupPath = getAbsPathInDataDir(mDataDirPath, backupFile);
            final String rawPath = backupPath.substring(0, backupPath.lastIndexOf('.'));
            try {
                try (final InputStream in = new FileInputStream(backupPath);
                     final OutputStream out = new FileOutputStream(rawPath)) {
                    FileUtils.copy(in, out);
                }
            } catch (Exception e) {
                Log.e(TAG, "failed in handleRestore", e);
                return false;
            }
        }
        return true;
    }

    /**
     * Reports success to the callback even when no library is loaded.
     */
    private void handleClearUserData(CommandCallbackRequest callback)
    {
        if (mWnnLib != null) {
            mWnnLib.clearLearning();
            mWnnLib.clearUserDict();
        }

        if (callback != null) {
            callback.onRequestCompleted(true);
        }
    }

    @Override
    public Pair<String, String[]> getBackupInfo()
    {
        // Gives the backup key and the relative paths of the ".bak" files that handleBackup
        // writes.
        return new Pair<>(BACKUP_KEY, BACKUP_FILES);
    }

    @Override
    public void onCodeInput(int keyCode, int x, int y, boolean isKeyRepeat)
    {
        if (!isValidSession()) {
            return;
        }

        // The batch groups every editor change from one key, so the editor sees them as one
        // update.
        mIc.beginBatchEdit();

        switch (keyCode) {
            case -18: // switch to pinyin
                setInputMode(InputMode.PINYIN);
                break;
            case -15: // switch to alphabet
                setInputMode(InputMode.ALPHABET);
                break;
            case -5: // delete
                handleBackspace();
                break;
            case -12: // enter key
            case '\n':
                handleEnter();
                break;
            case ' ':
                handleSpace();
                break;
            default:
                // Negative codes other than the special keys handled above go to the base class.
                if (keyCode > 0) {
                    handleInput(keyCode);
                } else {
                    super.onCodeInput(keyCode, x, y, isKeyRepeat);
                }
                break;
        }

        mIc.endBatchEdit();
    }

    @Override
    public void onTextInput(String text)
    {
        if (!isValidSession()) {
            return;
        }

        // Alphabet mode commits the whole string with no length limit. In pinyin mode, empty text
        // or text that would pass MAX_INPUT_LENGTH is dropped.
        if (mInputMode == InputMode.ALPHABET) {
            commitText(text);
        } else if (!TextUtils.isEmpty(text) && mWnnInput.length() + text.length() <= MAX_INPUT_LENGTH){
            mIc.beginBatchEdit();
            if (text.codePointCount(0, text.length()) == 1) {
                handleInput(text.codePointAt(0));
            } else {
                mWnnInput.append(text);
                setComposingText();
                mDefferPredictionUpdateHandler.postponePredictions();
            }
            mIc.endBatchEdit();
        }
    }

    @Override
    public void onDictationTextInput(String s) {
        onTextInput(s);
    }

    @Override
    public void onCandidateSelected(ILanguageEngine.Candidate candidate)
    {
        if (!isValidSession()) {
            return;
        }

        mIc.beginBatchEdit();
        // mId is the position given to the candidate in updateCandidates, which is its index in
        // mCandidates.
        handleCandidateSelection(candidate.mId);
        mIc.endBatchEdit();
    }

    @Override
    public void startInput(InputMethodService ims, EditorInfo editorInfo, ILanguageEngine.StatusUpdateListener listener, boolean restarting)
    {
        super.startInput(ims, editorInfo, listener, restarting);
        // The mode follows the field type. resetInput runs even when setInputMode returned early
        // because the mode was unchanged.
        setInputMode(getDefaultInputMode());
        resetInput();
    }

    @Override
    public void stopInput()
    {
        resetInput();
        super.stopInput();
    }

    private void updateCandidates()
    {
        if (!isValidSession()) {
            return;
        }

        if (mListener != null) {
            ArrayList<ILanguageEngine.Candidate> candidates = new ArrayList<>();
            // IDs run from 0 in array order so onCandidateSelected can use them as indexes, and
            // the first candidate is marked active.
            int i = 0;

            for (String text: mCandidates) {
                candidates.add(new ILanguageEngine.Candidate(i++, text));
            }
            if (i > 0) {
                candidates.get(0).setActive();
            }
            mListener.onCandidateUpdated(candidates);
        } else {
            Log.e(TAG, "updateCandidates: mListener == null");
        }
    }

    @Override
    public void close()
    {
        // Clearing the reference makes the later null checks in handleClearUserData see that no
        // library is loaded.
        if (mWnnLib != null) {
            mWnnLib.close();
            mWnnLib = null;
        }
    }

    @Override
    public void setLooper(Looper looper)
    {
        // A new handler is made only when the looper changes, so handler state such as postponed
        // predictions survives repeated calls with the same looper.
        if (mDefferPredictionUpdateHandler == null || mDefferPredictionUpdateHandler.getLooper() != looper) {
            mDefferPredictionUpdateHandler = new WnnUtils.DeferredPredictionUpdateHandler(this, looper);
        }
    }

    @Override
    public void onCommand(Command command, Object data)
    {
        switch (command) {
            case CLEAR_USER_DATA:
                handleClearUserData((CommandCallbackRequest) data);
                break;
            case BACKUP_USER_DATA:
                ((CommandCallbackRequest) data).onRequestCompleted(handleBackup());
                break;
            case RESTORE_USER_DATA: {
                final boolean restored = handleRestore();
                // handleRestore closed the library: it opens again on the dictionary's files
                mWnnLib = new WnnWrapper();
                // The configuration file and the value 2 match the call made in init.
                mWnnLib.setDictionary(getAbsPathInDataDir(mDataDirPath, DICT_DIR + "/PINYIN.conf"), 2);
                ((CommandCallbackRequest) data).onRequestCompleted(restored);
                break;
            }
            case LOAD_SETTINGS:
                // The cast is unchecked. The settings map is expected to hold the keys that
                // loadSettings reads.
                loadSettings((HashMap<String, Object>) data);
                break;

            default:
                // All other commands go to the shared handling in the base class.
                handleCommand(command,data);
                break;
        }
    }
}
