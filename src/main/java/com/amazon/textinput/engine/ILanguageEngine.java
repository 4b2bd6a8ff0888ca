/*
 * Defines the contract between a keyboard service and a language engine, plus the types they
 * exchange. The service drives the engine through lifecycle calls (init, startInput, stopInput,
 * close), input events (key codes, text, handwriting, gesture batches, dictation, candidate picks)
 * and onCommand, and the engine reports back through StatusUpdateListener. Command records which
 * commands depend on the input connection, and Candidate carries a word with flag bits for its
 * active and user-typed state.
 */
package com.amazon.textinput.engine;

import android.content.Context;
import android.inputmethodservice.InputMethodService;
import android.os.Looper;
import android.util.Pair;
import android.view.inputmethod.EditorInfo;
import android.view.textservice.SentenceSuggestionsInfo;

import com.android.inputmethod.keyboard.KeyboardLayoutInfo;

import java.util.ArrayList;

public interface ILanguageEngine {
  interface SettingsKey {
    String AUTO_CORRECTION = "auto_correction";
    String AUTO_CAP = "auto_cap";
    String EMOJI_PREDICTION = "emoji_prediction";
    String INPUT_WORD_LEARNING = "input_word_learning";
    String NEXT_WORD_PREDICTION = "next_word_prediction";
    String FUZZY_PINYIN = "fuzzy_pinyin";
    String FUZZY_PINYIN_SET = "fuzzy_pinyin_set";
    String SUGGESTIONS_ENABLED = "suggestions";
  }

  public enum ComposingState {
    COMPOSING_STARTED, COMPOSING_DONE,
  }

  public enum DictationRequest {
    CANCEL, STOP, START,
  }

  public enum ShiftState {
    NO_SHIFT, SHIFT, CAPSLOCK,
  }

  /**
   * Callbacks from the engine to its host; BaseLanguageEngine calls onComposingStateChanged only
   * when the state actually changes.
   */
  interface StatusUpdateListener {
    void onShowMessage(String message);

    void onComposingStateChanged(ComposingState state);

    void onCandidateUpdated(ArrayList<ILanguageEngine.Candidate> candidates);

    void onActiveCandidateUpdated(int index);

    void onLearningApprovalRequested(String word, int id);

    void onInputProcessed();

    void onAutoCapModeChanged(ShiftState shiftState);

    void onDictationRequested(DictationRequest request);

    void onDictionaryLoaded(boolean isDefaultLanguageLoaded);

    void onFinishCachingTextForAnswerViewA11Y(KeyboardLayoutInfo keyboardLayout);

    void onGetAIConfigError(String errorType, String errorMsg, int errorCode);

    void onChangeToneResponse(KeyboardLayoutInfo keyboardLayout, int tapCount);

    void onCandidateViewRequested(boolean isFetchingCandidates);

    void onSendChangeToneRequestError(String errorType, String errorMsg, int errorCode);

    void onFinishCachingTextForWaitingViewA11Y();

    void onFinishCachingTextForChangeToneViewA11Y();
  }

  /**
   * Commands passed to onCommand. The first 18 constants pass true for needing the input
   * connection; the rest use the no-argument constructor and so default to false.
   */
  enum Command {
    // IC sensitive
    UPDATE_SELECTION(true), 
    RESUME_SUGGESTIONS(true),
    SET_SHIFT_STATE(true),
    APPROVE_LEARNING(true),
    PERFORM_EDITOR_ACTION(true),
    CLEAR_EDIT_TEXT(true),
    CACHE_TEXT_AND_SWITCH_TO_CHANGE_TONE_VIEW_A11Y(true),
    AUTO_SELECT_OR_RESELECT_CACHED_TEXT_FOR_CHANGE_TONE_VIEW_A11Y(true),
    CACHE_TEXT_AND_SWITCH_TO_WAITING_VIEW_A11Y(true),
    RESELECT_CACHED_TEXT_AND_SEND_CHANGE_TONE_REQUEST_IN_WAITING_VIEW_A11Y(true),
    CACHE_TEXT_AND_SWITCH_TO_ANSWER_VIEW_A11Y(true),
    RESELECT_CACHED_TEXT_FOR_ANSWER_VIEW_A11Y(true),
    GEN_AI_AUTO_SELECTION(true),
    CHANGE_TONE(true),
    COPY_AI_ANSWER(true),
    INSERT_AI_ANSWER(true),
    UNDO_AI_ANSWER(true),
    DESELECT_TEXT_IF_NEEDED(true),
    // IC insensitive
    LOAD_SETTINGS,
    SET_INPUT_LOCALE,
    SET_KEYBOARD_LAYOUT,
    ADD_WORD,
    DELETE_WORD,
    BACKUP_USER_DATA,
    RESTORE_USER_DATA,
    SYNC_USER_DATA,
    CLEAR_USER_DATA,
    SPELL_CHECKING,
    CHANGE_ORIENTATION;

    private boolean mIcSensitive;

    public boolean isIcSensitive() {
      return mIcSensitive;
    }

    /**
     * Delegates to the one-argument constructor with false.
     */
    Command() {
      this(false);
    }

    Command(boolean icSensitive) {
      mIcSensitive = icSensitive;
    }
  }
  
  /**
   * Public counters and averages with no logic; BaseLanguageEngine returns null instead of an
   * instance.
   */
  class InputStats {
    public long mTraceInputContentLength;
    public long mDictationInputContentLength;
    public long mTotalInput;
    public long mTotalProcessedInput;
    public double mAvgInputResponseTime;
    public long mMaxInputResponseTime;
    public long mTotalKeypressTimes;
    public long mTotalBackspaceTimes;
    public double mInputPerMinute;
  }

  /**
   * A suggestion with an id, a word and display text; flags are bit masks, so a candidate can be
   * both active and user typed at once.
   */
  class Candidate {
    /**
     * Distinct bits let setUserTyped and setActive be combined with OR; e.g. both set gives flags
     * 0x3.
     */
    private static final int USER_TYPED = 0x1;
    private static final int ACTIVE = 0x2;
    public final String mWord;
    public final String mDescription;
    public final int mId;
    private int mFlags;

    /**
     * The word doubles as its own description.
     */
    public Candidate(int id, String word) {
      mId = id;
      mWord = word;
      mDescription = mWord;
    }

    public Candidate(int id, String word, String description) {
      mId = id;
      mWord = word;
      mDescription = description;
    }

    public boolean isActive() {
      return (mFlags & ACTIVE) != 0;
    }

    public boolean isUserTyped() {
      return (mFlags & USER_TYPED) != 0;
    }

    public void setActive() {
      mFlags |= ACTIVE;
    }

    public void setUserTyped() {
      mFlags |= USER_TYPED;
    }

    @Override
    public String toString() {
      return mWord;
    }
  }

  interface SpellCheckingRequest {
    // input string to spellchecker to get suggestions for
    String getInput();

    // cookie for the client to identify the request
    int getCookie();

    // sequence number of the request
    int getSeqNum();

    // max number of suggestions expected
    int getSuggestionsLimit();

    // offset in text to start spellchecking
    int getOffset();

    /**
     * Receives the result; BaseLanguageEngine calls it with null, so implementations must accept a
     * null info.
     */
    void onGetSuggestions(SentenceSuggestionsInfo info);
  }

  /**
   * Completion callback for commands such as backup and restore; false reports failure, which
   * BaseLanguageEngine always sends.
   */
  interface CommandCallbackRequest {
    void onRequestCompleted(boolean success);
  }

  public boolean init(Context context);

  public void startInput(InputMethodService service, EditorInfo editorInfo, StatusUpdateListener listener, boolean restarting);

  public void stopInput();

  public void close();

  public void onHWRStarted();

  public void onHWRStopped();

  public void onStartBatchInput();

  public void onEndBatchInput(int[] xCoords, int[] yCoords, int[] times);

  public void onHWRInput(String firstCandidate);

  public void onHWRAltCandidates(String[][] alternativeCandidates);

  public void onDictationStarted(boolean keyboardOn);

  public void onDictationStopped();

  public void onDictationPreviewResultInput(String previewTextResult);
  
  public void onCandidateSelected(Candidate candidate);

  public void onDictationTextInput(String text);

  /**
   * BaseLanguageEngine treats a primaryCode of zero or below as a function key and any positive
   * value as a character.
   */
  public void onCodeInput(int primaryCode, int x, int y, boolean isKeyboardOn);

  public void onTextInput(String text);

  /**
   * The type of data is set by the command, e.g. a String for ADD_WORD or an int[] for
   * UPDATE_SELECTION.
   */
  public void onCommand(Command command, Object data);

  public void setLooper(Looper looper);

  public String getComposingText();

  public InputStats getInputStats();

  public Pair<String, String[]> getBackupInfo();
}
