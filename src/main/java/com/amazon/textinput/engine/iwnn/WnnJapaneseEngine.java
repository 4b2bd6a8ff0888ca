/*
 * Keeps a Japanese composition in two buffers: kana already settled and trailing romaji not yet
 * matched, shown together as the composing text. Keys arrive through onCodeInput and onTextInput.
 * ASCII letters feed the romaji buffer, which convertRomaji drains into kana by the table that
 * init builds, and other characters commit the composition and then themselves. After each change
 * showComposing pushes the text to the editor and asks the deferred handler for predictions, and
 * updatePrediction then lists the typed text, the WnnWrapper conversions of the kana and the
 * katakana of the typed text. init must run before input, and setLooper before the first composing
 * key, since showComposing uses the handler.
 */
package com.amazon.textinput.engine.iwnn;

import android.content.Context;
import android.inputmethodservice.InputMethodService;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;
import android.view.inputmethod.EditorInfo;

import com.amazon.fileutils.FileUtils;
import com.amazon.textinput.engine.BaseLanguageEngine;
import com.amazon.textinput.engine.ILanguageEngine;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The Japanese (iWnn) engine, on the pattern of WnnChineseEngine: romaji keys become hiragana as
 * they are typed (the romaji of each kana comes from JapaneseHelper's kana table), kana keys are
 * taken as they are, and the kana typed so far is converted by WnnWrapper into kanji candidates,
 * after the hiragana itself and before its katakana. A kanji candidate consumes the reading it
 * stands for; what is left keeps composing.
 */
public class WnnJapaneseEngine extends BaseLanguageEngine implements WnnUtils.DeferredPredictationOp {
    private static final String TAG = WnnJapaneseEngine.class.getSimpleName();
    private static final WnnJapaneseEngine INSTANCE = new WnnJapaneseEngine();
    private static final String DICT_DIR = "omron/japanese";
    private static final String BACKUP_KEY = "omron_japanese_userdict";
    private static final String[] BACKUP_FILES = {DICT_DIR + File.separator + "njuserl_JA_JP.a.bak",
            DICT_DIR + File.separator + "njuserw_JA_JP.a.bak"};
    /**
     * Inclusive bounds of the code points taken as hiragana by init, handleInput and toKatakana.
     */
    private static final int HIRAGANA_FIRST = 0x3041;
    private static final int HIRAGANA_LAST = 0x3096;
    /**
     * Katakana lies this far above hiragana, so adding it maps each kana in the range to its
     * katakana: あ (0x3042) becomes ア (0x30A2).
     */
    private static final int KATAKANA_OFFSET = 0x60;

    /** romaji to kana, built from JapaneseHelper's table */
    private final Map<String, String> mRomajiToKana = new HashMap<>();
    /**
     * Settled kana; only this buffer is converted by updatePrediction, and candidate selection
     * deletes from its front.
     */
    private final StringBuilder mKana = new StringBuilder();
    /**
     * Romaji not yet matched to a kana; it is always shown after mKana.
     */
    private final StringBuilder mRomaji = new StringBuilder();
    private WnnWrapper mWnnLib;
    private WnnUtils.DeferredPredictionUpdateHandler mDeferredPredictionHandler;
    private String mDataDirPath;
    /**
     * Limit on the combined char length of both buffers; handleInput ignores keys once it is
     * reached.
     */
    private int mMaxInputLength;
    /**
     * Candidate strings by id as last listed: 0 is the typed text, 1 to mConversions are
     * conversions, and the last is the katakana.
     */
    private String[] mCandidates;
    /**
     * Number of WnnWrapper conversions in mCandidates; an id above it is the katakana entry.
     */
    private int mConversions;

    private WnnJapaneseEngine() {
    }

    public static ILanguageEngine getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean init(Context context) {
        // Base directory for the backup files and the dictionary path used in onCommand.
        mDataDirPath = context.getFilesDir().getPath();
        mWnnLib = new WnnWrapper();
        WnnUtils.initDictionary(context, mWnnLib, DICT_DIR, "JAPANESE.conf", 1);
        mMaxInputLength = WnnWrapper.getMaxInputLength();
        JapaneseHelper.init(context);
        mRomajiToKana.clear();
        // Each kana for which JapaneseHelper gives romaji becomes an entry under that romaji; when
        // two kana give the same romaji, the higher code point wins because it is put last.
        for (int ch = HIRAGANA_FIRST; ch <= HIRAGANA_LAST; ch++) {
            final String romaji = JapaneseHelper.lookUpChar(ch);
            if (romaji != null) {
                mRomajiToKana.put(romaji, new String(Character.toChars(ch)));
            }
        }
        // contracted sounds: ki + small ya = kya, shi + small ya = sha, ji + small ya = ja
        final String[][] smallY = {{"ゃ", "a"}, {"ゅ", "u"}, {"ょ", "o"}};
        // Iterates over a copy because the loop adds keys to the map; iterating the map itself
        // while adding to it could throw ConcurrentModificationException.
        for (Map.Entry<String, String> e : new HashMap<>(mRomajiToKana).entrySet()) {
            final String r = e.getKey();
            // For example ki passes with stem k; i alone is too short, and keys beginning with x
            // are left out.
            if (r.length() < 2 || !r.endsWith("i") || r.startsWith("x")) {
                continue;
            }
            final String stem = r.substring(0, r.length() - 1);
            for (String[] y : smallY) {
                // sh, ch and j drop the y (sha, cha, ja); a plain h keeps it (hya), or ha would turn into ひゃ
                final String key = stem.length() > 1 && stem.endsWith("h") || stem.equals("j") ? stem + y[1]
                        : stem + "y" + y[1];
                // put overwrites any entry the first loop made under the same key, so a contracted
                // form replaces a single kana with the same romaji.
                mRomajiToKana.put(key, e.getValue() + y[0]);
            }
        }
        return true;
    }

    @Override
    public void close() {
        if (mWnnLib != null) {
            mWnnLib.close();
        }
    }

    @Override
    public void setLooper(Looper looper) {
        // A new handler is made only when there is none or the looper has changed, so repeated
        // calls with the same looper keep any pending prediction.
        if (mDeferredPredictionHandler == null || mDeferredPredictionHandler.getLooper() != looper) {
            mDeferredPredictionHandler = new WnnUtils.DeferredPredictionUpdateHandler(this, looper);
        }
    }

    @Override
    public String getComposingText() {
        // Kana first, then romaji: typing k after か shows かk.
        return mKana.toString() + mRomaji;
    }

    @Override
    public Pair<String, String[]> getBackupInfo() {
        return new Pair<>(BACKUP_KEY, BACKUP_FILES);
    }

    @Override
    public void startInput(InputMethodService ims, EditorInfo editorInfo, StatusUpdateListener listener,
            boolean restarting) {
        super.startInput(ims, editorInfo, listener, restarting);
        // Every session starts with empty buffers and no candidates, also when restarting.
        resetInput();
    }

    @Override
    public void stopInput() {
        resetInput();
        super.stopInput();
    }

    @Override
    protected void resetInput() {
        mKana.setLength(0);
        mRomaji.setLength(0);
        mCandidates = null;
        if (mListener != null) {
            mListener.onCandidateUpdated(null);
        }
        notifyComposingStateIfChanged(ComposingState.COMPOSING_DONE);
    }

    private boolean isComposing() {
        return mKana.length() + mRomaji.length() > 0;
    }

    /**
     * Called after every buffer change. A non-empty composition schedules a deferred prediction
     * rather than predicting at once; an empty one resets, so the candidates of the last non-empty
     * state do not stay on screen.
     */
    private void showComposing() {
        mIc.setComposingText(getComposingText(), 1);
        notifyComposingStateIfChanged(isComposing() ? ComposingState.COMPOSING_STARTED : ComposingState.COMPOSING_DONE);
        if (isComposing()) {
            mDeferredPredictionHandler.postponePredictions();
        } else {
            resetInput();
        }
    }

    /** Turns the romaji typed so far into kana where it spells one. */
    private void convertRomaji() {
        // Loops so one key can settle more than one kana: with tt the first t becomes っ and the
        // loop goes on with the remaining t, which stays pending if it has no entry.
        while (mRomaji.length() > 0) {
            final String r = mRomaji.toString();
            // A doubled letter other than n or a vowel gives っ and keeps the second letter: k then
            // k leaves っ and k, and a following a completes ka.
            if (r.length() >= 2 && r.charAt(0) == r.charAt(1) && r.charAt(0) != 'n' && "aiueo".indexOf(r.charAt(0)) < 0) {
                mKana.append('っ'); // a doubled consonant
                mRomaji.deleteCharAt(0);
                continue;
            }
            // n followed by anything but a vowel or y settles as ん; when the second letter is also
            // n both are consumed, so nn gives one ん, while nk gives ん and leaves k.
            if (r.length() >= 2 && r.charAt(0) == 'n' && "aiueoy".indexOf(r.charAt(1)) < 0) {
                mKana.append('ん');
                mRomaji.delete(0, r.charAt(1) == 'n' ? 2 : 1);
                continue;
            }
            // Only a match of the whole buffer settles; a buffer with no entry stays as romaji for
            // the next letter, and commitComposing commits it as it is.
            final String kana = mRomajiToKana.get(r);
            if (kana == null) {
                return;
            }
            mKana.append(kana);
            mRomaji.setLength(0);
        }
    }

    private void handleInput(int codePoint) {
        // At the limit every key that reaches this method is ignored, including characters that
        // would otherwise commit.
        if (mKana.length() + mRomaji.length() >= mMaxInputLength) {
            return;
        }
        // Only ASCII letters count as romaji, folded to lower case so that they match the table's
        // keys.
        final boolean latin = codePoint < 0x80 && Character.isLetter(codePoint);
        if (latin) {
            mRomaji.append(Character.toLowerCase((char) codePoint));
            convertRomaji();
        } else if (codePoint >= HIRAGANA_FIRST && codePoint <= HIRAGANA_LAST || codePoint == 'ー') {
            mKana.appendCodePoint(codePoint);
        } else {
            // Anything else settles the composition first, so the character lands after it.
            commitComposing();
            mIc.commitText(new String(Character.toChars(codePoint)), 1);
            return;
        }
        showComposing();
    }

    private void commitComposing() {
        if (isComposing()) {
            mIc.commitText(getComposingText(), 1);
            mWnnLib.predict("");
            resetInput();
        }
    }

    /**
     * Chars outside the hiragana range, such as pending romaji or ー, pass through unchanged, so かk
     * becomes カk.
     */
    private static String toKatakana(String hiragana) {
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < hiragana.length(); i++) {
            final char c = hiragana.charAt(i);
            sb.append(c >= HIRAGANA_FIRST && c <= HIRAGANA_LAST ? (char) (c + KATAKANA_OFFSET) : c);
        }
        return sb.toString();
    }

    /** The candidates' spoken form: each character's reading or romaji from JapaneseHelper. */
    private static String describe(String word) {
        final StringBuilder sb = new StringBuilder();
        // Steps by code point so a character outside the Basic Multilingual Plane is looked up
        // whole.
        for (int i = 0; i < word.length(); i = word.offsetByCodePoints(i, 1)) {
            final String v = JapaneseHelper.lookUpChar(word.codePointAt(i));
            sb.append(v != null ? v : new String(Character.toChars(word.codePointAt(i))));
        }
        return sb.toString();
    }

    @Override
    public void updatePrediction() {
        // May run after the session or the composition has ended since it was scheduled, so both
        // are checked.
        if (!isValidSession() || !isComposing()) {
            return;
        }
        final String typed = getComposingText();
        // Only settled kana is converted; pending romaji is left out of the conversion but kept in
        // the first and last entries. For かんじ with two conversions the list is かんじ, the two
        // conversions, then カンジ, with ids 0 to 3.
        final String[] converted = mWnnLib.predict(mKana.toString()).resultStrings;
        mConversions = converted.length;
        mCandidates = new String[converted.length + 2];
        mCandidates[0] = typed;
        System.arraycopy(converted, 0, mCandidates, 1, converted.length);
        mCandidates[converted.length + 1] = toKatakana(typed);
        final ArrayList<Candidate> candidates = new ArrayList<>();
        for (int i = 0; i < mCandidates.length; i++) {
            candidates.add(new Candidate(i, mCandidates[i], describe(mCandidates[i])));
        }
        candidates.get(0).setUserTyped();
        candidates.get(0).setActive();
        mListener.onCandidateUpdated(candidates);
    }

    /** The typed kana (or its katakana) commits all; a conversion consumes its reading. */
    private void handleCandidateSelection(int index) {
        // Ids come from the last updatePrediction; an id outside that list does nothing.
        if (mCandidates == null || index < 0 || index >= mCandidates.length) {
            return;
        }
        // Id 0 and the katakana id (mConversions + 1) commit that whole form and end the
        // composition. With two conversions, ids 1 and 2 reach candidateSelected as 0 and 1.
        if (index == 0 || index > mConversions) {
            mIc.commitText(mCandidates[index], 1);
            mWnnLib.predict("");
            resetInput();
            return;
        }
        // The result is used as the number of kana the conversion covered, removed from the front
        // of mKana; a negative result drops all the kana. Pending romaji stays either way and
        // keeps composing.
        final int consumed = mWnnLib.candidateSelected(index - 1);
        mIc.commitText(mCandidates[index], 1);
        if (consumed < 0) {
            mKana.setLength(0);
        } else {
            mKana.delete(0, consumed);
        }
        // If nothing is left, showComposing resets; otherwise a prediction for the remaining
        // reading is scheduled.
        showComposing();
    }

    private void handleBackspace() {
        // Deletes from the romaji first, since it is shown last, then one char of kana; with
        // nothing composing, the base class's backspace works on the editor's text.
        if (mRomaji.length() > 0) {
            mRomaji.setLength(mRomaji.length() - 1);
        } else if (mKana.length() > 0) {
            mKana.setLength(mKana.length() - 1);
        } else {
            backspace();
            return;
        }
        if (!isComposing()) {
            // Committing an empty string replaces the composing region so no empty composing span
            // is left.
            mIc.commitText("", 1);
        }
        showComposing();
    }

    @Override
    public void onCodeInput(int primaryCode, int x, int y, boolean isKeyRepeat) {
        if (!isValidSession()) {
            return;
        }
        // All edits for one key go in a single batch, so the editor sees the commit and the new
        // composing text together.
        mIc.beginBatchEdit();
        switch (primaryCode) {
            case -5:
                handleBackspace();
                break;
            // Space only commits a composition, without inserting itself; a space is typed only
            // when nothing is composing.
            case ' ':
                if (isComposing()) {
                    commitComposing();
                } else {
                    mIc.commitText(" ", 1);
                }
                break;
            // Both codes share this path: a composition is committed and the key consumed;
            // otherwise the base class receives a newline whichever code came in.
            case -12:
            case '\n':
                if (isComposing()) {
                    commitComposing();
                } else {
                    super.onCodeInput('\n', x, y, isKeyRepeat);
                }
                break;
            default:
                // Positive codes are characters; any other negative code goes to the base class.
                if (primaryCode > 0) {
                    handleInput(primaryCode);
                } else {
                    super.onCodeInput(primaryCode, x, y, isKeyRepeat);
                }
                break;
        }
        mIc.endBatchEdit();
    }

    @Override
    public void onTextInput(String text) {
        if (!isValidSession()) {
            return;
        }
        mIc.beginBatchEdit();
        // Each code point goes through handleInput on its own, so letters in the string are
        // converted as if typed one by one.
        for (int i = 0; i < text.length(); i = text.offsetByCodePoints(i, 1)) {
            handleInput(text.codePointAt(i));
        }
        mIc.endBatchEdit();
    }

    @Override
    public void onDictationTextInput(String text) {
        // Dictated text takes the same path, so dictated ASCII letters are treated as romaji too.
        onTextInput(text);
    }

    @Override
    public void onCandidateSelected(Candidate candidate) {
        if (!isValidSession()) {
            return;
        }
        mIc.beginBatchEdit();
        handleCandidateSelection(candidate.mId);
        mIc.endBatchEdit();
    }

    /** Copies the engine's learning files to their backup names, or back. */
    private boolean copyUserFiles(boolean backup) {
        mWnnLib.saveLanguageData();
        for (String backupFile : BACKUP_FILES) {
            final String backupPath = getAbsPathInDataDir(mDataDirPath, backupFile);
            // The live file is the backup path without its last extension: njuserl_JA_JP.a.bak
            // gives njuserl_JA_JP.a in the same directory.
            final String rawPath = backupPath.substring(0, backupPath.lastIndexOf('.'));
            // Backup copies the live file to the backup name, restore the reverse. The first
            // failure returns false at once, so a restore can stop after replacing only the first
            // file.
            try (InputStream in = new FileInputStream(backup ? rawPath : backupPath);
                 OutputStream out = new FileOutputStream(backup ? backupPath : rawPath)) {
                FileUtils.copy(in, out);
            } catch (Exception e) {
                Log.e(TAG, "Cannot copy " + backupFile, e);
                return false;
            }
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCommand(Command command, Object data) {
        switch (command) {
            case LOAD_SETTINGS: {
                final HashMap<String, Object> settings = (HashMap<String, Object>) data;
                if (settings.containsKey(SettingsKey.INPUT_WORD_LEARNING)) {
                    // Learning is on only when the setting is on and the field is not marked
                    // private; a null mAttribute counts as not private.
                    mWnnLib.setLearning((boolean) settings.get(SettingsKey.INPUT_WORD_LEARNING)
                            && !(mAttribute != null && mAttribute.isPrivate));
                }
                break;
            }
            case BACKUP_USER_DATA:
                ((CommandCallbackRequest) data).onRequestCompleted(copyUserFiles(true));
                break;
            case RESTORE_USER_DATA: {
                final boolean ok = copyUserFiles(false);
                if (ok) {
                    // The dictionary is set again only when every file was copied.
                    mWnnLib.setDictionary(getAbsPathInDataDir(mDataDirPath, DICT_DIR + "/JAPANESE.conf"), 1);
                }
                ((CommandCallbackRequest) data).onRequestCompleted(ok);
                break;
            }
            case CLEAR_USER_DATA:
                mWnnLib.clearLearning();
                mWnnLib.clearUserDict();
                // data may be null when no callback is waiting; a callback that is given always
                // receives true.
                if (data != null) {
                    ((CommandCallbackRequest) data).onRequestCompleted(true);
                }
                break;
            default:
                // Every other command goes to the base class.
                handleCommand(command, data);
                break;
        }
    }
}
