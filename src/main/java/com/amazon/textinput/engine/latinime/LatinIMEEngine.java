/*
 * Keeps one shared engine that turns key codes into a composing word, builds that word's
 * candidates from the loaded word list and the user's words, and commits it on space, punctuation,
 * Enter or a pick. Each key is handled inside one batch edit, after which the auto-cap state is
 * recomputed from the text before the cursor. Typing, picking and auto-correction share
 * mComposing, mCandidates and mActiveIndex, while mLastCorrection and mSpaceAfterPick carry one
 * key's outcome into the next key. The word list stays empty until SET_INPUT_LOCALE loads one, and
 * startInput and stopInput bracket each field. Writing-help requests run on a single worker thread
 * and post their results back through the handler from setLooper.
 */
package com.amazon.textinput.engine.latinime;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.inputmethodservice.InputMethodService;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.amazon.fileutils.FileUtils;
import com.amazon.inputmethod.MagicWriteSessionManager;
import com.amazon.inputmethod.text.TextSplitter;
import com.amazon.redstone.magicwrite.ChangeToneHelper;
import com.amazon.textinput.DictionaryFacilitator;
import com.amazon.textinput.R;
import com.amazon.textinput.engine.BaseLanguageEngine;
import com.amazon.textinput.engine.ILanguageEngine;
import com.amazon.textinput.engine.latinime.tadashi.TadashiClient;
import com.amazon.textinput.engine.xt9.LdbManager;
import com.amazon.textinput.profanity.ProfanityFilter;
import com.android.inputmethod.keyboard.KeyboardLayoutInfo;
import com.android.inputmethod.keyboard.ChangeToneStyle;
import com.android.inputmethod.keyboard.ToneOption;
import com.android.inputmethod.latin.settings.SpacingAndPunctuations;
import com.android.inputmethod.latin.utils.RunInLocale;
import com.android.inputmethod.latin.utils.LocaleUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The engine of the sibyl locales. Typing: the composing word gets the typed word, corrections
 * (one edit away) and completions from the locale's word list (the language database that
 * LdbManager locates) and the user's words; auto-correction on space when set, undone by
 * backspace; double space types a period; unknown words are learned after the user approves.
 * Writing help: the AI commands, which it alone handles, through TadashiClient on a worker thread.
 */
public class LatinIMEEngine extends BaseLanguageEngine {
    private static final String TAG = "LatinIMEEngine";
    /**
     * A single instance serves every caller through getInstance, so all of its state lives across
     * fields and across locale changes.
     */
    private static final LatinIMEEngine INSTANCE = new LatinIMEEngine();

    /**
     * Count of characters, not bytes, skipped after the offset before the first word, because the
     * reader skips decoded characters.
     */
    private static final int LDB_HEADER_SIZE = 59;
    /**
     * The cap includes the typed word itself, so at most seven corrections and completions are
     * added after it.
     */
    private static final int MAX_CANDIDATES = 8;
    private static final String USER_WORDS_FILE = "latinime_user_words.txt";
    private static final String BACKUP_KEY = "latinime_user_words";
    /**
     * Only entry is the copy that BACKUP_USER_DATA writes and RESTORE_USER_DATA reads back.
     */
    private static final String[] BACKUP_FILES = {USER_WORDS_FILE + ".bak"};
    /**
     * Preference flag that must be true before the AI button goes any further.
     */
    private static final String TERM_OF_USE_KEY = "MAGIC_WRITE_TERM_OF_USE";

    private Context mContext;
    private InputMethodService mService;
    private Handler mHandler;
    /**
     * Single thread, so writing-help requests run one at a time in the order they were sent.
     */
    private final ExecutorService mAiWorker = Executors.newSingleThreadExecutor();
    private TadashiClient mTadashiClient;

    private String mLocale;
    private Locale mJavaLocale = Locale.US;
    /**
     * The word list in file order with first spellings kept; mWordSet holds the same words
     * lowercased for constant-time lookups in isKnown.
     */
    private final List<String> mWords = new ArrayList<>();
    private final Set<String> mWordSet = new HashSet<>();
    /**
     * Insertion order is kept, so the saved file lists words in the order they were learned, and
     * these words come before list words in candidates.
     */
    private final LinkedHashSet<String> mUserWords = new LinkedHashSet<>();
    private ProfanityFilter mProfanityFilter = ProfanityFilter.DUMMY_FILTER;
    private SpacingAndPunctuations mSpacing;
    private int mDoubleSpacePeriodTimeout;
    private boolean mDictionaryLoaded;

    private boolean mAutoCorrect;
    private boolean mAutoCap = true;
    private boolean mLearning = true;
    private boolean mSuggestions = true;

    private final StringBuilder mComposing = new StringBuilder();
    private final List<String> mCandidates = new ArrayList<>();
    /**
     * Index into mCandidates of the word that space commits: 0 is the typed word, and 1 is the
     * first correction when auto-correction is active.
     */
    private int mActiveIndex;
    /**
     * Unknown word waiting for APPROVE_LEARNING; it is cleared whether or not it gets added.
     */
    private String mPendingLearning;
    /** The last auto-correction: the typed word and what replaced it; backspace undoes it. */
    private String[] mLastCorrection;
    /**
     * Uptime of the previous space, compared against the configured timeout to detect a double
     * space.
     */
    private long mLastSpaceTime;
    /** A picked suggestion ends with a space, which a space right after it does not repeat. */
    private boolean mSpaceAfterPick;
    /**
     * Last shift state reported to the listener or set by SET_SHIFT_STATE; updateAutoCap notifies
     * only when its result differs from this.
     */
    private ShiftState mCapsMode = ShiftState.NO_SHIFT;
    /** Handwriting: the last recognised text, which a picked alternate replaces. */
    private String mHWRText;

    /** Writing help: the text the user works on and what undo puts back. */
    private boolean mAutoSelected;
    /**
     * Selection start and end saved on the screen-reader path and reapplied by reselectCached;
     * null when nothing was selected.
     */
    private int[] mCachedSelection;
    /**
     * Text of the last tone request, reused when a later request or insert finds no selection.
     */
    private String mAiText;
    private String mUndoText;
    /**
     * Where the inserted answer starts and how long it is, which is the span undo selects and
     * replaces with mUndoText.
     */
    private int mUndoStart;
    private int mUndoLength;

    private LatinIMEEngine() {
    }

    public static ILanguageEngine getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean init(Context context) {
        // The tone client is dropped here and built again on first use by tadashi().
        mContext = context;
        mTadashiClient = null;
        mDoubleSpacePeriodTimeout = context.getResources().getInteger(R.integer.config_double_space_period_timeout);
        LdbManager.init(context);
        loadUserWords();
        // Only an empty user list gets the add-on words, so words learned earlier are never mixed
        // with a second copy of them.
        if (mUserWords.isEmpty()) {
            addAmazonAddonWords(context);
        }
        return true;
    }

    @Override
    public void close() {
        // The in-memory user words are written to disk only on save; close saves so that words
        // added since the last save survive.
        saveUserWords();
    }

    @Override
    public void setLooper(Looper looper) {
        mHandler = new Handler(looper);
    }

    @Override
    public String getComposingText() {
        return mComposing.toString();
    }

    @Override
    public Pair<String, String[]> getBackupInfo() {
        return new Pair<>(BACKUP_KEY, BACKUP_FILES);
    }

    // ---------------------------------------------------------------- word lists

    private File userWordsFile() {
        // Each call rebuilds the path from the context's files directory, so it needs init to have
        // run first.
        return new File(mContext.getFilesDir(), USER_WORDS_FILE);
    }

    private void loadUserWords() {
        // Clearing first makes a restore replace the list rather than merge into it; a missing
        // file leaves it empty.
        mUserWords.clear();
        final File file = userWordsFile();
        if (!file.isFile()) {
            return;
        }
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file),
                StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                // Blank lines are skipped, and the set drops duplicate lines, keeping the first.
                if (!line.isEmpty()) {
                    mUserWords.add(line);
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "Cannot read the user words", e);
        }
    }

    private void saveUserWords() {
        // Called before init, there is no files directory to write to, so nothing is saved.
        if (mContext == null) {
            return;
        }
        // Rewrites the whole file with one word per line, which loadUserWords reads back in the
        // same order.
        try (Writer out = new OutputStreamWriter(new FileOutputStream(userWordsFile()), StandardCharsets.UTF_8)) {
            for (String word : mUserWords) {
                out.write(word + '\n');
            }
        } catch (IOException e) {
            Log.e(TAG, "Cannot write the user words", e);
        }
    }

    /** Reads the locale's word list: the language database's words, most frequent first. */
    private boolean loadWords(String locale) {
        mWords.clear();
        mWordSet.clear();
        // Language-database lookup for the locale; null means no word list, and typing then offers
        // only the typed word and user words.
        final DictionaryFacilitator.DictInfo info = LdbManager.locate(mContext, locale);
        if (info == null) {
            return false;
        }
        try (InputStream in = info.isFromAssets() ? mContext.getAssets().open(info.assetName)
                : new FileInputStream(info.path)) {
            // Only a file source is shared with other data at info.offset; an asset starts right
            // at the header. A short skip means the file is truncated, so loading fails.
            if (!info.isFromAssets() && in.skip(info.offset) != info.offset) {
                return false;
            }
            final BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            if (reader.skip(LDB_HEADER_SIZE) != LDB_HEADER_SIZE) {
                return false;
            }
            for (String line; (line = reader.readLine()) != null; ) {
                final String word = line.trim();
                // Lowercasing with mJavaLocale dedupes case-insensitively, so for "Apple" and
                // "apple" only the first spelling read is kept, which is the more frequent one.
                if (!word.isEmpty() && mWordSet.add(word.toLowerCase(mJavaLocale))) {
                    mWords.add(word);
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "Cannot read the word list of " + locale, e);
            return false;
        }
        // An empty list counts as a failed load, which the listener hears through
        // onDictionaryLoaded.
        return !mWords.isEmpty();
    }

    private boolean isKnown(String word) {
        final String lower = word.toLowerCase(mJavaLocale);
        if (mWordSet.contains(lower)) {
            return true;
        }
        // User words are not in mWordSet, so they are compared one by one ignoring case; the cost
        // grows with the user list.
        for (String w : mUserWords) {
            if (w.equalsIgnoreCase(word)) {
                return true;
            }
        }
        return false;
    }

    private void handleSetInputLocale(String locale) {
        if (TextUtils.isEmpty(locale)) {
            return;
        }
        // mJavaLocale must be set before loadWords, because that locale's lowercasing fills
        // mWordSet.
        mLocale = locale;
        mJavaLocale = LocaleUtils.toLocale(locale);
        mProfanityFilter = ProfanityFilter.getInstance(mContext, locale);
        // Builds the spacing and punctuation rules from the app's resources as they resolve for
        // the new locale, for the profanity filter to use on candidates.
        mSpacing = new RunInLocale<SpacingAndPunctuations>() {
            @Override
            protected SpacingAndPunctuations job(android.content.res.Resources res) {
                return new SpacingAndPunctuations(res);
            }
        }.runInLocale(mContext.getResources(), mJavaLocale);
        mDictionaryLoaded = loadWords(locale);
        if (mListener != null) {
            mListener.onDictionaryLoaded(mDictionaryLoaded);
        }
    }

    // ---------------------------------------------------------------- suggestions

    /** Edits that turn one word into the other: at most one insertion, deletion, substitution or swap. */
    private static boolean oneEditApart(String a, String b) {
        final int la = a.length();
        final int lb = b.length();
        // Equal words and length gaps over one are rejected early, so the branches below see
        // either equal lengths with at least one mismatch, or a length gap of exactly one.
        if (Math.abs(la - lb) > 1 || a.equals(b)) {
            return false;
        }
        int i = 0;
        // i ends at the first mismatch; for "helo" and "hello" it stops at 3, where 'o' meets 'l'.
        while (i < la && i < lb && a.charAt(i) == b.charAt(i)) {
            i++;
        }
        // Same length: either a substitution at i, where the tails after i match, or a swap of i
        // and i+1. For "teh" and "the", i is 1, the tails "h" and "e" differ, but e/h swapped
        // equals h/e and the tails after i+2 are empty, so the result is true.
        if (la == lb) {
            if (a.substring(i + 1).equals(b.substring(i + 1))) {
                return true;
            }
            return i + 1 < la && a.charAt(i) == b.charAt(i + 1) && a.charAt(i + 1) == b.charAt(i)
                    && a.substring(i + 2).equals(b.substring(i + 2));
        }
        // Lengths differ by one: skip the extra character of the longer word and compare the rest.
        // For "helo" and "hello", "o" equals "o" after skipping b's index 3.
        return la > lb ? a.substring(i + 1).equals(b.substring(i)) : a.substring(i).equals(b.substring(i + 1));
    }

    private String withCaseOf(String word, String typed) {
        // All caps needs two letters or more: typed "HEL" gives "HELLO", while a single "H" only
        // capitalises the first letter, like "Hel" giving "Hello".
        if (typed.length() > 1 && typed.equals(typed.toUpperCase(mJavaLocale))) {
            return word.toUpperCase(mJavaLocale);
        }
        // typed is never empty here, because candidates are only built while something is being
        // composed.
        if (Character.isUpperCase(typed.codePointAt(0))) {
            return word.substring(0, 1).toUpperCase(mJavaLocale) + word.substring(1);
        }
        return word;
    }

    private void addCandidate(String word) {
        // Candidates are compared after the case change, so "The" from the word list and "the"
        // from the user list collapse into one entry.
        final String w = withCaseOf(word, mComposing.toString());
        if (mCandidates.size() < MAX_CANDIDATES && !mCandidates.contains(w)) {
            mCandidates.add(w);
        }
    }

    /** Typed word, then corrections when it is unknown, then completions; user words first. */
    private void updateCandidates() {
        mCandidates.clear();
        mActiveIndex = 0;
        if (mComposing.length() == 0) {
            // An empty composing word clears the bar instead of offering an empty candidate.
            mListener.onCandidateUpdated(null);
            return;
        }
        final String typed = mComposing.toString();
        final String lower = typed.toLowerCase(mJavaLocale);
        mCandidates.add(typed);
        // User words come first so they win places under the cap and the auto-correct slot at
        // index 1.
        final List<String> all = new ArrayList<>(mUserWords);
        all.addAll(mWords);
        // Corrections come only for unknown words; a known word is never auto-corrected, though
        // completions still follow.
        if (!isKnown(typed)) {
            for (String w : all) {
                if (oneEditApart(lower, w.toLowerCase(mJavaLocale))) {
                    addCandidate(w);
                }
            }
            // Auto-correction needs the setting on, at least one correction found, and a field
            // that does not turn it off; otherwise space commits what was typed.
            if (mAutoCorrect && mCandidates.size() > 1 && !mAttribute.isAutoCorrectionOff) {
                mActiveIndex = 1;
            }
        }
        for (String w : all) {
            final String wl = w.toLowerCase(mJavaLocale);
            // Completions are longer words starting with the typed text; the equal word is skipped
            // because the typed word already sits at index 0.
            if (wl.startsWith(lower) && !wl.equals(lower)) {
                addCandidate(w);
            }
        }
        // mCandidates is still filled, so auto-correction on space works with the bar hidden.
        if (!mSuggestions) {
            mListener.onCandidateViewRequested(false);
            return;
        }
        final ArrayList<Candidate> candidates = new ArrayList<>();
        for (int i = 0; i < mCandidates.size(); i++) {
            // The id is the position in mCandidates, which commitComposing and onCandidateSelected
            // use to find the word again after filtering.
            final Candidate c = new Candidate(i, mCandidates.get(i));
            if (i == 0) {
                c.setUserTyped();
            }
            if (i == mActiveIndex) {
                c.setActive();
            }
            candidates.add(c);
        }
        // The filter may drop candidates, including the active one.
        mProfanityFilter.filterCandidates(mIc, mSpacing, true, candidates);
        boolean activeKept = false;
        for (Candidate c : candidates) {
            activeKept |= c.isActive();
        }
        // When the active candidate was filtered out, the first one left becomes active, and
        // mActiveIndex follows its id so that space commits a word the user could see.
        if (!activeKept && !candidates.isEmpty()) {
            candidates.get(0).setActive();
            mActiveIndex = candidates.get(0).mId;
        }
        mListener.onCandidateUpdated(candidates);
    }

    // ---------------------------------------------------------------- typing

    private void updateAutoCap() {
        ShiftState mode = ShiftState.NO_SHIFT;
        // Only at the start of a word: once letters are composed, the state is left as it was.
        if (mAutoCap && mAttribute.asksForCapitals && mComposing.length() == 0) {
            final CharSequence before = mIc.getTextBeforeCursor(3, 0);
            final String t = before == null ? "" : before.toString();
            final String trimmed = t.trim();
            // Of the last three characters, an empty field, a line break, or a space after . ! or
            // ? all mean a sentence start. "ok. " ends in a space and trims to "ok.", so shift is
            // set.
            if (t.isEmpty() || t.endsWith("\n") || (t.endsWith(" ")
                    && (trimmed.endsWith(".") || trimmed.endsWith("!") || trimmed.endsWith("?")))) {
                mode = ShiftState.SHIFT;
            }
        }
        // as on xt9, the listener hears auto-cap only while it is on: the settings of a new field come after
        // its start, and a stale NO_SHIFT would undo the keyboard's own shift at a sentence start
        if (mAutoCap && mode != mCapsMode && mListener != null) {
            mCapsMode = mode;
            mListener.onAutoCapModeChanged(mode);
        }
    }

    private void showComposing() {
        // Replaces the previous composing text in the field, and leaves the cursor after it.
        mIc.setComposingText(mComposing, 1);
        notifyComposingStateIfChanged(mComposing.length() > 0 ? ComposingState.COMPOSING_STARTED
                : ComposingState.COMPOSING_DONE);
        updateCandidates();
    }

    /** Commits a word for the composing one; an unknown typed word asks to be learned. */
    private void commitWord(String word, String separator) {
        final String typed = mComposing.toString();
        // The buffer is cleared before committing, so the candidate refresh below and later keys
        // see no composing word.
        mComposing.setLength(0);
        mIc.commitText(word + separator, 1);
        notifyComposingStateIfChanged(ComposingState.COMPOSING_DONE);
        // Kept only when the committed word differs from what was typed, so a backspace can undo
        // an auto-correction.
        mLastCorrection = word.equals(typed) ? null : new String[] {typed, word};
        mCandidates.clear();
        mListener.onCandidateUpdated(null);
        // Learning is offered only for a word committed as typed that is in neither list, and
        // never in private fields or with learning off.
        if (word.equals(typed) && mLearning && !mAttribute.isPrivate && !isKnown(typed)) {
            mPendingLearning = typed;
            mListener.onLearningApprovalRequested(typed, 0);
        }
    }

    private void commitComposing(boolean correct, String separator) {
        if (mComposing.length() == 0) {
            return;
        }
        // correct picks the active candidate, which is the typed word unless auto-correction set
        // index 1.
        commitWord(correct ? mCandidates.get(mActiveIndex) : mComposing.toString(), separator);
    }

    private void handleSpace() {
        final long now = SystemClock.uptimeMillis();
        if (mComposing.length() > 0) {
            commitComposing(true, " ");
        } else {
            final CharSequence before = mIc.getTextBeforeCursor(2, 0);
            // A double space needs a plain text field, a letter or digit followed by a space just
            // before the cursor, and the previous space within the timeout. "hi " plus a quick
            // space gives "hi. ".
            if (mAttribute.isPlainTextField && before != null && before.length() == 2 && before.charAt(1) == ' '
                    && Character.isLetterOrDigit(before.charAt(0)) && now - mLastSpaceTime < mDoubleSpacePeriodTimeout) {
                // The first space is removed so the period sits right after the word.
                mIc.deleteBeforeCursor(1);
                mIc.commitText(". ", 1);
            } else {
                mIc.commitText(" ", 1);
            }
            // A space with no word was not an auto-correction, so a later backspace deletes
            // normally.
            mLastCorrection = null;
        }
        // Updated on every space, so after "hi. " the next space finds ". " before the cursor,
        // whose first character is no letter, and types a plain space.
        mLastSpaceTime = now;
    }

    private void handleBackspace() {
        if (mComposing.length() > 0) {
            // Inside a word, backspace only shortens the composing text and refreshes its
            // candidates.
            mComposing.setLength(mComposing.length() - 1);
            showComposing();
            return;
        }
        final String[] correction = mLastCorrection;
        // Cleared before the check, so only the first backspace after a correction can undo it.
        mLastCorrection = null;
        if (correction != null) {
            final String corrected = correction[1] + " ";
            final CharSequence before = mIc.getTextBeforeCursor(corrected.length(), 0);
            // The undo happens only if the corrected word and its space sit right before the
            // cursor. "teh" corrected to "the " comes back as "teh", with no space and not
            // composing.
            if (before != null && before.toString().equals(corrected)) {
                mIc.deleteBeforeCursor(corrected.length());
                mIc.commitText(correction[0], 1);
                return;
            }
        }
        backspace();
    }

    @Override
    public void onCodeInput(int primaryCode, int x, int y, boolean isKeyRepeat) {
        if (!isValidSession()) {
            return;
        }
        mIc.beginBatchEdit();
        mHWRText = null;
        // -5 is backspace; only backspace and space keep the last correction, so any other key
        // makes it final.
        if (primaryCode != -5 && primaryCode != ' ') {
            mLastCorrection = null;
        }
        // Read and cleared up front, so only the key right after a pick can drop its space.
        final boolean afterPick = mSpaceAfterPick;
        mSpaceAfterPick = false;
        switch (primaryCode) {
            case -5:
                handleBackspace();
                break;
            case ' ':
                // A pick already committed a space, so this space is swallowed rather than
                // doubling it.
                if (!afterPick) {
                    handleSpace();
                }
                break;
            case -12:
            case '\n':
                // Enter commits the word as typed, without auto-correction, before the base class
                // handles the line break.
                commitComposing(false, "");
                super.onCodeInput('\n', x, y, isKeyRepeat);
                break;
            default:
                // Letters build the word, and an apostrophe does too once a word has begun, as in
                // "don't"; all of this only in fields that show suggestions.
                if (primaryCode > 0 && mAttribute.shouldShowSuggestions && (Character.isLetter(primaryCode)
                        || (primaryCode == '\'' && mComposing.length() > 0))) {
                    mComposing.appendCodePoint(primaryCode);
                    showComposing();
                } else if (primaryCode > 0) {
                    // Other characters, such as punctuation, commit the word with auto-correction
                    // but no separator, then go to the base class.
                    commitComposing(true, "");
                    super.onCodeInput(primaryCode, x, y, isKeyRepeat);
                } else {
                    // Zero and negative codes (keys with no character) leave the composing word
                    // open.
                    super.onCodeInput(primaryCode, x, y, isKeyRepeat);
                }
                break;
        }
        // Runs after the key so the shift state reflects the text the key left behind.
        updateAutoCap();
        mIc.endBatchEdit();
    }

    @Override
    public void onTextInput(String text) {
        if (!isValidSession()) {
            return;
        }
        mSpaceAfterPick = false;
        // Text arriving whole ends the current word as typed, without correction.
        commitComposing(false, "");
        super.onTextInput(text);
    }

    @Override
    public void onDictationTextInput(String text) {
        onTextInput(text);
    }

    @Override
    public void onHWRInput(String input) {
        if (!isValidSession() || TextUtils.isEmpty(input)) {
            return;
        }
        onTextInput(input);
        // Set after the commit because onTextInput clears nothing here, so the recognised text
        // stays replaceable by an alternate.
        mHWRText = input;
    }

    /** Alternative j of every written word, joined by spaces, is candidate j. */
    @Override
    public void onHWRAltCandidates(String[][] altWords) {
        // Alternates only apply while the recognised text is still the last input; any key clears
        // mHWRText.
        if (!isValidSession() || altWords == null || mHWRText == null) {
            return;
        }
        mCandidates.clear();
        // Candidate j joins alternative j of each word, skipping words with fewer alternatives.
        // For {"hello","hallo"} and {"world"}: j=0 gives "hello world", j=1 "hallo", and j=2 is
        // empty, which ends the loop.
        for (int j = 0; ; j++) {
            final StringBuilder sb = new StringBuilder();
            for (String[] word : altWords) {
                if (j < word.length) {
                    sb.append(sb.length() > 0 ? " " : "").append(word[j]);
                }
            }
            if (sb.length() == 0) {
                break;
            }
            mCandidates.add(sb.toString());
        }
        final ArrayList<Candidate> candidates = new ArrayList<>();
        for (int i = 0; i < mCandidates.size(); i++) {
            candidates.add(new Candidate(i, mCandidates.get(i)));
        }
        mActiveIndex = 0;
        mListener.onCandidateUpdated(candidates);
    }

    @Override
    public void onCandidateSelected(Candidate candidate) {
        // Ids past the list are ignored, which covers a pick arriving after the list was cleared.
        if (!isValidSession() || candidate.mId >= mCandidates.size()) {
            return;
        }
        mIc.beginBatchEdit();
        if (mHWRText != null) {
            final CharSequence before = mIc.getTextBeforeCursor(mHWRText.length(), 0);
            // The recognised text is removed only if it still sits right before the cursor, so the
            // alternate replaces it rather than following it.
            if (before != null && before.toString().equals(mHWRText)) {
                mIc.deleteBeforeCursor(mHWRText.length());
            }
            mHWRText = null;
        }
        // Every pick ends with a space.
        commitWord(mCandidates.get(candidate.mId), " ");
        // A pick is the user's choice, not an auto-correction, so backspace after it deletes
        // normally.
        mLastCorrection = null;
        mSpaceAfterPick = true;
        updateAutoCap();
        mIc.endBatchEdit();
    }

    @Override
    public void startInput(InputMethodService service, EditorInfo editorInfo, StatusUpdateListener listener,
            boolean restarting) {
        super.startInput(service, editorInfo, listener, restarting);
        mService = service;
        resetInput();
        // no space yet: far enough back that the first space is never the second of a double space
        mLastSpaceTime = Long.MIN_VALUE / 2;
        // The dictionary state was loaded at locale change; each new field is told it again.
        listener.onDictionaryLoaded(mDictionaryLoaded);
        // null differs from any state, so updateAutoCap reports the field's start state when
        // auto-cap is on.
        mCapsMode = null;
        updateAutoCap();
    }

    @Override
    public void stopInput() {
        if (mIc != null) {
            // Leaving a field commits the open word as typed, so it is not lost.
            commitComposing(false, "");
        }
        resetInput();
        super.stopInput();
    }

    @Override
    protected void resetInput() {
        mHWRText = null;
        mComposing.setLength(0);
        mCandidates.clear();
        mLastCorrection = null;
        mSpaceAfterPick = false;
        // Sent only on a state change, so a reset with nothing composed notifies no one.
        notifyComposingStateIfChanged(ComposingState.COMPOSING_DONE);
    }

    // ---------------------------------------------------------------- user data

    private boolean copyFile(File from, File to) {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            FileUtils.copy(in, out);
            return true;
        } catch (IOException e) {
            Log.e(TAG, "Cannot copy " + from, e);
            return false;
        }
    }

    /**
     * The values are unboxed as booleans, so each key present must hold one; a missing key leaves
     * the current setting in place.
     */
    @SuppressWarnings("unchecked")
    private void loadSettings(HashMap<String, Object> settings) {
        if (settings.containsKey(SettingsKey.AUTO_CORRECTION)) {
            mAutoCorrect = (boolean) settings.get(SettingsKey.AUTO_CORRECTION);
        }
        if (settings.containsKey(SettingsKey.AUTO_CAP)) {
            mAutoCap = (boolean) settings.get(SettingsKey.AUTO_CAP);
        }
        if (settings.containsKey(SettingsKey.INPUT_WORD_LEARNING)) {
            mLearning = (boolean) settings.get(SettingsKey.INPUT_WORD_LEARNING);
        }
        if (settings.containsKey(SettingsKey.SUGGESTIONS_ENABLED)) {
            mSuggestions = (boolean) settings.get(SettingsKey.SUGGESTIONS_ENABLED);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCommand(Command command, Object data) {
        // Built on every command but used only by backup and restore.
        final File backup = new File(mContext.getFilesDir(), BACKUP_FILES[0]);
        switch (command) {
            case SET_INPUT_LOCALE:
                handleSetInputLocale((String) data);
                break;
            case LOAD_SETTINGS:
                loadSettings((HashMap<String, Object>) data);
                break;
            case SET_SHIFT_STATE:
                // Records the keyboard's own shift so updateAutoCap only reports a real change.
                mCapsMode = (ShiftState) data;
                break;
            case APPROVE_LEARNING:
                if (mPendingLearning != null) {
                    mUserWords.add(mPendingLearning);
                    saveUserWords();
                }
                mPendingLearning = null;
                break;
            case ADD_WORD:
                // Only a new, non-empty word triggers a save; a duplicate leaves the file alone.
                if (!TextUtils.isEmpty((String) data) && mUserWords.add((String) data)) {
                    saveUserWords();
                }
                break;
            case DELETE_WORD:
                mUserWords.remove((String) data);
                saveUserWords();
                // Refreshes the candidates so a deleted word vanishes from the bar while a word is
                // composed.
                if (isValidSession() && mComposing.length() > 0) {
                    updateCandidates();
                }
                break;
            case BACKUP_USER_DATA:
                // Saves first so the copy holds words added since the last save.
                saveUserWords();
                ((CommandCallbackRequest) data).onRequestCompleted(copyFile(userWordsFile(), backup));
                break;
            case RESTORE_USER_DATA: {
                final boolean ok = copyFile(backup, userWordsFile());
                // Reloads even when the copy failed, so memory then matches whatever file is on
                // disk.
                loadUserWords();
                ((CommandCallbackRequest) data).onRequestCompleted(ok);
                break;
            }
            case SYNC_USER_DATA:
                saveUserWords();
                break;
            case CLEAR_USER_DATA:
                mUserWords.clear();
                saveUserWords();
                if (data != null) {
                    ((CommandCallbackRequest) data).onRequestCompleted(true);
                }
                // Refills the add-on words, as init does when no user file exists.
                addAmazonAddonWords(mContext);
                break;
            case GEN_AI_AUTO_SELECTION:
                handleGenAiAutoSelection((Integer) ((Object[]) data)[0], false);
                break;
            case CHANGE_TONE:
                changeTone((ToneOption) ((Object[]) data)[0], (Integer) ((Object[]) data)[1]);
                break;
            case INSERT_AI_ANSWER:
                insertAiAnswer((String) data);
                break;
            case COPY_AI_ANSWER:
                final ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("AI answer", (String) data));
                MagicWriteSessionManager.getInstance().recordFeatureUsage("COPY");
                break;
            case UNDO_AI_ANSWER:
                undoAiAnswer();
                break;
            case DESELECT_TEXT_IF_NEEDED:
                // Only a selection the engine made itself is collapsed to its end.
                if (mAutoSelected && isValidSession()) {
                    final int end = mIc.getExpectedSelectionEnd();
                    mIc.setSelection(end, end);
                }
                mAutoSelected = false;
                break;
            case CACHE_TEXT_AND_SWITCH_TO_CHANGE_TONE_VIEW_A11Y:
                cacheSelection();
                mListener.onFinishCachingTextForChangeToneViewA11Y();
                break;
            case AUTO_SELECT_OR_RESELECT_CACHED_TEXT_FOR_CHANGE_TONE_VIEW_A11Y:
                // the screen-reader path of the AI button: the same checks, for the newest event
                handleGenAiAutoSelection(ChangeToneHelper.getInstance().getLatestEventId(), true);
                break;
            case CACHE_TEXT_AND_SWITCH_TO_WAITING_VIEW_A11Y:
                cacheSelection();
                mListener.onFinishCachingTextForWaitingViewA11Y();
                break;
            case RESELECT_CACHED_TEXT_AND_SEND_CHANGE_TONE_REQUEST_IN_WAITING_VIEW_A11Y:
                reselectCached();
                changeTone((ToneOption) ((Object[]) data)[0], (Integer) ((Object[]) data)[1]);
                break;
            case CACHE_TEXT_AND_SWITCH_TO_ANSWER_VIEW_A11Y:
                cacheSelection();
                mListener.onFinishCachingTextForAnswerViewA11Y((KeyboardLayoutInfo) data);
                break;
            case RESELECT_CACHED_TEXT_FOR_ANSWER_VIEW_A11Y:
                reselectCached();
                break;
            default:
                handleCommand(command, data);
                break;
        }
    }

    // ---------------------------------------------------------------- writing help

    private String selectedText() {
        // Uses the service's current connection; with no service, connection or selection, the
        // result is "".
        final InputConnection ic = mService == null ? null : mService.getCurrentInputConnection();
        final CharSequence selected = ic == null ? null : ic.getSelectedText(0);
        return selected == null ? "" : selected.toString();
    }

    /** Selects all of the field's text when nothing is selected. */
    private void autoSelect() {
        // An existing selection is left as the user made it.
        if (!isValidSession() || mIc.hasSelection()) {
            return;
        }
        // Commits the open word first, so it is part of the text that gets selected.
        commitComposing(false, "");
        // Half of the integer maximum asks for all text on each side of the cursor; the two
        // lengths add up to the field's length.
        final CharSequence before = mIc.getTextBeforeCursor(Integer.MAX_VALUE / 2, 0);
        final CharSequence after = mIc.getTextAfterCursor(Integer.MAX_VALUE / 2, 0);
        final int length = (before == null ? 0 : before.length()) + (after == null ? 0 : after.length());
        if (length > 0) {
            mIc.setSelection(0, length);
            mAutoSelected = true;
        }
    }

    private void cacheSelection() {
        mCachedSelection = isValidSession() && mIc.hasSelection()
                ? new int[] {mIc.getExpectedSelectionStart(), mIc.getExpectedSelectionEnd()} : null;
    }

    private boolean reselectCached() {
        if (mCachedSelection == null || !isValidSession()) {
            return false;
        }
        mIc.setSelection(mCachedSelection[0], mCachedSelection[1]);
        return true;
    }

    private TadashiClient tadashi() {
        if (mTadashiClient == null) {
            mTadashiClient = new TadashiClient(mContext);
        }
        return mTadashiClient;
    }

    /**
     * The AI button: selects the text to rewrite (on the screen-reader path the text cached before
     * the switch, if any) and checks that the service takes requests.
     */
    private void handleGenAiAutoSelection(final int eventId, boolean reselect) {
        if (!isValidSession()) {
            return;
        }
        // Without the agreement flag, the request stops here and the listener gets an error.
        if (!PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(TERM_OF_USE_KEY, false)) {
            mListener.onGetAIConfigError("Writing help sends the selected text to a service that rewrites it. "
                    + "Agree to use it.\0", "LONG", eventId);
            return;
        }
        // Falls back to selecting everything when not on the screen-reader path or when no cached
        // selection exists.
        if (!reselect || !reselectCached()) {
            autoSelect();
        }
        final String text = selectedText();
        if (TextSplitter.isBlank(text)) {
            mListener.onGetAIConfigError("Not enough text.\0Type some text, then try again.",
                    "NOT_ENOUGH_TEXT", eventId);
            return;
        }
        // Captured on the calling thread so the answer reaches the listener of this request.
        final StatusUpdateListener listener = mListener;
        mAiWorker.execute(() -> {
            try {
                final int maxTokens = tadashi().getMaxNumOfInputTokens();
                // Success sends nothing; only a text over the limit or a client error reaches the
                // listener, on the handler's thread.
                post(() -> {
                    if (TextSplitter.exceedsWordLimit(text, maxTokens)) {
                        listener.onGetAIConfigError("The selected text is too long.\0Select less text, then try again.",
                                "TEXT_EXCEEDS_MAX_WHEN_GETTING_AI_CONFIG", eventId);
                    }
                });
            } catch (TadashiClient.TadashiClientException e) {
                post(() -> listener.onGetAIConfigError(e.getMessage(), e.getErrorType(), eventId));
            }
        });
    }

    private void post(Runnable r) {
        // Before setLooper there is no handler, and the task then runs on the worker thread
        // itself.
        if (mHandler != null) {
            mHandler.post(r);
        } else {
            r.run();
        }
    }

    /** A tone button: sends the selected text and hands the answer (or the error) back. */
    private void changeTone(final ToneOption option, final int eventId) {
        if (!isValidSession()) {
            return;
        }
        final String selected = selectedText();
        // With nothing selected, the text of the previous request is reused, so another tone can
        // be asked for the same text.
        final String text = selected.isEmpty() && mAiText != null ? mAiText : selected;
        mAiText = text;
        final StatusUpdateListener listener = mListener;
        final MagicWriteSessionManager metrics = MagicWriteSessionManager.getInstance();
        // The request and feature use are counted before the checks, so a blank text counts as
        // both a request and a failure.
        metrics.recordRequest();
        metrics.recordFeatureUsage(option.name());
        if (TextSplitter.isBlank(text)) {
            metrics.recordFailure();
            listener.onSendChangeToneRequestError("No text selected.\0Type or select some text, then try again.",
                    "NO_TEXT_SELECTED", eventId);
            return;
        }
        // Response time covers the queue wait and both calls to the service.
        final long start = SystemClock.uptimeMillis();
        mAiWorker.execute(() -> {
            try {
                // each request first asks the service whether it takes requests, and how many words
                final TadashiClient client = tadashi();
                if (TextSplitter.exceedsWordLimit(text, client.getMaxNumOfInputTokens())) {
                    // A text over the limit goes through the same catch as a client error, so both
                    // reach the listener the same way.
                    throw client.new TadashiClientException(
                            "The selected text is too long.\0Select less text, then try again.", "TEXT_EXCEEDS_MAX");
                }
                final String answer = client.changeTone(text, (ChangeToneStyle) option);
                post(() -> {
                    metrics.recordResponseTime(SystemClock.uptimeMillis() - start);
                    listener.onChangeToneResponse(new KeyboardLayoutInfo(answer, (ChangeToneStyle) option),
                            eventId);
                });
            } catch (TadashiClient.TadashiClientException e) {
                post(() -> {
                    metrics.recordFailure();
                    listener.onSendChangeToneRequestError(e.getMessage(), e.getErrorType(), eventId);
                });
            }
        });
    }

    /** Replaces the selected text with the answer; undo puts the text back. */
    private void insertAiAnswer(String answer) {
        if (!isValidSession() || answer == null) {
            return;
        }
        final String selected = selectedText();
        // What undo restores: the selected text, or the text of the last request when nothing is
        // selected.
        mUndoText = selected.isEmpty() && mAiText != null ? mAiText : selected;
        // The answer lands where the selection starts, or at the cursor when there is no
        // selection.
        mUndoStart = mIc.hasSelection() ? mIc.getExpectedSelectionStart() : mIc.getExpectedSelectionEnd();
        mUndoLength = answer.length();
        // Committing over a selection replaces it. For a selection at 10 to 25 and an 8-character
        // answer, undo later selects 10 to 18.
        mIc.commitText(answer, 1);
        mAutoSelected = false;
        MagicWriteSessionManager.getInstance().recordReplaceText("REPLACE");
        // Posted to the main looper, since this may run on the engine's own looper.
        new Handler(Looper.getMainLooper()).post(() -> ChangeToneHelper.getInstance().showUndoOnCandidateBar());
    }

    private void undoAiAnswer() {
        if (mUndoText == null || !isValidSession()) {
            return;
        }
        // Selects the answer by its saved start and length, then commits the old text over it.
        mIc.setSelection(mUndoStart, mUndoStart + mUndoLength);
        mIc.commitText(mUndoText, 1);
        // Cleared so undo works once per inserted answer.
        mUndoText = null;
        new Handler(Looper.getMainLooper()).post(() -> ChangeToneHelper.getInstance().hideUndoOnCadidateBar());
    }
}
