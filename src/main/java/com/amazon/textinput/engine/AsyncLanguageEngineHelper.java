/*
 * Wraps a language engine so that calls into it run on one background handler thread and its
 * callbacks reach the client listener on the main looper. Client calls become messages posted to a
 * non-UI handler; the engine reports back through this object's listener methods, which post
 * messages to a main-looper handler, and handleMessage serves both queues by message code. A
 * session counter set by startInput lets the main looper drop callbacks from an old session, and a
 * candidate-list version lets the engine thread drop selections made against a replaced list.
 * Per-input tokens and timestamps feed response-time and input statistics, and init and close are
 * reference-counted around one shared helper per engine.
 */
package com.amazon.textinput.engine;

import android.content.Context;
import android.content.res.Resources;
import android.inputmethodservice.InputMethodService;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.util.Log;
import android.util.Pair;
import android.view.inputmethod.EditorInfo;

import com.amazon.textinput.R;
import com.amazon.textinput.utils.StatsUtils;
import com.android.inputmethod.keyboard.KeyboardLayoutInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Acts on both sides of the bridge: as ILanguageEngine it is what clients call, and as
 * StatusUpdateListener it is the listener handed to the wrapped engine, so engine callbacks land
 * here before being forwarded to mParent.
 */
public class AsyncLanguageEngineHelper implements Handler.Callback,ILanguageEngine,ILanguageEngine.StatusUpdateListener {
  /**
   * One helper per engine, created lazily by getAsyncEngine under a lock on the map itself.
   * Entries are never removed, so after the last close the same helper is handed out again and set
   * up anew by the next init.
   */
  private static HashMap<ILanguageEngine, AsyncLanguageEngineHelper>
      ASYNC_ENGINE_MAP = new HashMap<ILanguageEngine,AsyncLanguageEngineHelper>();

  /**
   * Codes from FIRST_ENG_MSG to LAST_ENG_MSG are posted to mNonUIHandler and run on the engine
   * thread; removeAllMessages walks this numeric range, so a new engine code must fall inside it
   * or LAST_ENG_MSG must be raised.
   */
  private static final int FIRST_ENG_MSG = 0;
  private static final int MSG_START_INPUT = 0;
  private static final int MSG_ON_CODE_INPUT = 1;
  private static final int MSG_ON_TEXT_INPUT = 2;
  private static final int MSG_ON_END_BATCH_INPUT = 3;
  private static final int MSG_ON_DICTATION_INPUT = 4;
  private static final int MSG_ON_CANDIDATE_SELECTED = 5;
  private static final int MSG_ON_IC_COMMAND = 6;
  private static final int MSG_ON_NON_IC_COMMAND = 7;
  private static final int MSG_STOP_INPUT = 8;
  private static final int MSG_ON_DICTATION_STARTED = 9;
  private static final int MSG_ON_DICTATION_PREVIEW_RESULT_INPUT = 10;
  private static final int MSG_ON_DICTATION_STOPPED = 11;
  private static final int MSG_ON_START_BATCH_INPUT = 12;
  private static final int MSG_ON_HWR_STARTED = 13;
  private static final int MSG_ON_HWR_ALT_CANDIDATES = 14;
  private static final int MSG_ON_HWR_INPUT = 15;
  private static final int MSG_ON_HWR_STOPPED = 16;
  private static final int LAST_ENG_MSG = 16;

  /**
   * Codes from FIRST_UI_MSG to LAST_UI_MSG are posted to mUIHandler and run on the main looper;
   * removeAllMessages clears them by number, so a new UI code must move LAST_UI_MSG too.
   */
  private static final int FIRST_UI_MSG = 100;
  private static final int MSG_ON_NOTIFY_DICTIONARY_LOADED = 100;
  private static final int MSG_ON_CANDIDATE_UPDATED = 101;
  private static final int MSG_ON_SHOW_MESSAGE = 102;
  private static final int MSG_ON_LEARNING_APPROVAL_REQUESTED = 103;
  private static final int MSG_ON_AUTOCAP_MODE_CHANGED = 104;
  private static final int MSG_ON_COMPOSING_STATE_CHANGED = 105;
  private static final int MSG_ON_ACTIVE_CANDIDATE_UPDATED = 106;
  private static final int MSG_ON_CANDIDATE_VIEW_REQUESTED = 107;
  private static final int MSG_RESPOND_INPUT_TOKEN = 108;
  private static final int MSG_ON_DICTATION_REQUESTED = 109;
  private static final int MSG_ON_CHANGE_TONE_RESPONSE_RECEIVED = 110;
  private static final int MSG_ON_SEND_CHANGE_TONE_REQUEST_ERROR = 111;
  private static final int MSG_ON_FINISH_CACHING_TEXT_FOR_CHANGE_TONE_VIEW_A11Y = 112;
  private static final int MSG_ON_FINISH_CACHING_TEXT_FOR_WAITING_VIEW_A11Y = 113;
  private static final int MSG_ON_FINISH_CACHING_TEXT_FOR_ANSWER_VIEW_A11Y = 114;
  private static final int MSG_ON_GET_AI_CONFIG_ERROR = 115;

  private static final int LAST_UI_MSG = 115;

  /**
   * Every call to the engine goes through handleMessage on the engine thread, except init,
   * getBackupInfo and close, which call it directly on the caller's thread.
   */
  private ILanguageEngine mEngine;
  /**
   * Set by startInput and cleared by stopInput; each UI-side forwarder checks it for null, so
   * callbacks arriving after stopInput are dropped.
   */
  private StatusUpdateListener mParent;
  /**
   * Started by the first init; its looper backs mNonUIHandler and is also given to the engine.
   */
  private HandlerThread mHandlerThread;
  private Handler mNonUIHandler;
  /**
   * Bound to the main looper; both handlers use this object as their callback, so the handler a
   * message is posted to decides the thread it runs on.
   */
  private Handler mUIHandler;

  private static final String TAG = "AsyncEngineHelper";

  /**
   * Time from building an input message to building its reply, in uptime milliseconds; its count
   * is the number of inputs the engine has finished.
   */
  private StatsUtils.AvgMaxAggregator mAvgInputResponse = new StatsUtils.AvgMaxAggregator();

  /**
   * Sum of composing-text lengths reported after batch input; every other timed input adds 0.
   */
  private StatsUtils.AvgMaxAggregator mTraceInput = new StatsUtils.AvgMaxAggregator();

  private StatsUtils.AvgMaxAggregator mDictationInput = new StatsUtils.AvgMaxAggregator();

  /**
   * Ticked once per input token, giving the total input count and inputs per minute.
   */
  private StatsUtils.Ticker mInputTicker = new StatsUtils.Ticker();

  private StatsUtils.Counter mInputBackspace = new StatsUtils.Counter();

  /**
   * Counts code and text inputs; dictation and handwriting input are not counted here.
   */
  private StatsUtils.Counter mInputKeypress = new StatsUtils.Counter();

  /**
   * Advanced per timed input on the UI side and reset to 0 by startInput; sent as arg1 of input
   * messages and echoed back in MSG_RESPOND_INPUT_TOKEN.
   */
  private int mInputToken = 0;
  /**
   * Advanced by each startInput; UI-bound messages whose session tag differs from it are not
   * delivered.
   */
  private int mSessionIdInUI = 0;
  /**
   * Copied from the start message on the engine thread; every engine-to-UI message carries it as
   * arg2.
   */
  private int mSessionIdInEng = 0;
  /**
   * Version of the newest candidate list from the engine, advanced on every onCandidateUpdated
   * even across sessions.
   */
  private int mCandiVerInEng = 0;
  /**
   * Version of the list the UI last received; volatile so writes made in handleMessage on the main
   * looper are seen where onCandidateUpdated reads it to pick the delay.
   */
  private volatile int mCandiVerInUI = 0;

  /**
   * Number of init calls not yet matched by close; the first init sets up threads and the last
   * close tears them down.
   */
  private AtomicInteger mRefCount = new AtomicInteger();

  // delay in ms before a candidate update is pushed to the UI
  private int mCandidateUpdateDelay = 0;
  // version gap above which candidate updates are pushed without delay
  private int mCandidateUpdateThrottleLimit = 0;

  /**
   * Empty body, so the calls placed before each session check have no effect on the outcome.
   */
  private void debugSessionIdMatching(int cmdSessionId, String methodName) {
  }

  /**
   * Bundles one message's arguments; which fields are filled depends on the message code and
   * matches how handleMessage reads them back.
   */
  private static class ExtMsgObj {
    public int intValue1;
    public int intValue2;
    public int intValue3;
    public boolean flag;
    public Object payload1;
    public Object payload2;
    public Object payload3;
    /**
     * For input messages this is the request time; for MSG_RESPOND_INPUT_TOKEN, built on the
     * engine thread after processing, it is the response time.
     */
    public final long timestamp;

    public ExtMsgObj() {
      timestamp = SystemClock.uptimeMillis();
    }

    public ExtMsgObj(Object payload1) {
      this();
      this.payload1 = payload1;
    }

    public ExtMsgObj(int intValue1, Object payload1) {
      this();
      this.intValue1 = intValue1;
      this.payload1 = payload1;
    }

    public ExtMsgObj(Object payload1, Object payload2) {
      this();
      this.payload1 = payload1;
      this.payload2 = payload2;
    }

    public ExtMsgObj(Object payload1, Object payload2, Object payload3) {
      this();
      this.payload1 = payload1;
      this.payload2 = payload2;
      this.payload3 = payload3;
    }

    public ExtMsgObj(Object payload1, Object payload2, Object payload3, boolean flag) {
      this(payload1, payload2, payload3);
      this.flag = flag;
    }

    /**
     * Used by onCodeInput for the char code, x, y and keyboard-event flag.
     */
    public ExtMsgObj(int int1, int int2, int int3, boolean flag) {
      this();
      this.intValue1 = int1;
      this.intValue2 = int2;
      this.intValue3 = int3;
      this.flag = flag;
    }
  }

  /**
   * Returns the same helper for equal engines (by HashMap's equals and hashCode lookup), creating
   * it on first request; creation only stores the engine, so init must still run before any input.
   */
  public static AsyncLanguageEngineHelper getAsyncEngine(ILanguageEngine eng) {
    AsyncLanguageEngineHelper helper;
    synchronized(ASYNC_ENGINE_MAP) {
      helper = ASYNC_ENGINE_MAP.get(eng);
      if(helper == null) {
        helper = new AsyncLanguageEngineHelper(eng);
        ASYNC_ENGINE_MAP.put(eng, helper);
      }
    }
    return helper;
  }

  private AsyncLanguageEngineHelper(ILanguageEngine eng) {
    mEngine = eng;
  }

  /**
   * Runs on the main looper. The sample covers queue wait plus engine work: an input built at
   * uptime 1000 and answered at 1012 adds 12. Replies tagged with an older session are neither
   * recorded nor reported.
   */
  private void handleInputTokenResponse(int tokenInEng,
      long requestTime,
      long responseTime,
      int sessionIdInEng,
      long resultLength) {
    debugSessionIdMatching(sessionIdInEng, "handleInputTokenResponse");
    if(mParent != null && sessionIdInEng == mSessionIdInUI) {
      mAvgInputResponse.add(responseTime - requestTime);
      mTraceInput.add(resultLength);
      mParent.onInputProcessed();
    }
  }

  /**
   * Runs on the engine thread right after an input is processed; the new ExtMsgObj stamps the
   * response time while the request time and result length travel as payloads.
   */
  private void respondInputToken(int tokenInEng, long originTime, long resultLength) {
    mUIHandler.obtainMessage(MSG_RESPOND_INPUT_TOKEN,
        tokenInEng,
        mSessionIdInEng,
        new ExtMsgObj(Long.valueOf(originTime), Long.valueOf(resultLength))).sendToTarget();
  }

  //-----------------------------------
  //         Internal Methods
  //-----------------------------------

  private void onActiveCandidateUpdatedInternal(int index, int sessionIdInEng) {
    // Like every UI-side forwarder below, delivers only when a listener is set and the engine's
    // session tag equals the current UI session, so callbacks queued before a restart are dropped.
    debugSessionIdMatching(sessionIdInEng, "onActiveCandidateUpdated");
    if(mParent!=null && sessionIdInEng == mSessionIdInUI) {
      mParent.onActiveCandidateUpdated(index);
    }
  }

  private void onAutoCapModeChangedInternal(ShiftState shiftState, int sessionIdInEng) {
    debugSessionIdMatching(sessionIdInEng, "onAutoCapModeChanged");
    if(mParent!=null  && sessionIdInEng == mSessionIdInUI) {
      mParent.onAutoCapModeChanged(shiftState);
    }
  }

  private void onComposingStateChangedInternal(ComposingState partialConversionStatus, int sessionIdInEng) {
    debugSessionIdMatching(sessionIdInEng, "onComposingStateChanged");
    if(mParent!=null && sessionIdInEng == mSessionIdInUI) {
      mParent.onComposingStateChanged(partialConversionStatus);
    }
  }

  /**
   * This and the other engine-side methods that take no session tag run on the engine thread via
   * handleMessage and call straight into the engine.
   */
  private void onCodeInputInternal(int charCode, int x, int y, boolean isKeyboardEvent) {
    mEngine.onCodeInput(charCode, x, y, isKeyboardEvent);
  }

  private void onTextInputInternal(String text) {
    mEngine.onTextInput(text);
  }

  private void onDictationTextInputInternal(String text) {
    mEngine.onDictationTextInput(text);
  }

  /**
   * candiVerInEng here is the UI's list version at selection time. If the engine has produced a
   * newer list since, the selection refers to a replaced list and is logged and skipped: UI on
   * version 4, engine on version 5, nothing is selected.
   */
  private void onCandidateSelectedInternal(Candidate candidate, int candiVerInEng) {
    if(mCandiVerInEng == candiVerInEng) {
      mEngine.onCandidateSelected(candidate);
    }
    else {
      Log.w(TAG, "the versions of candidate list (" + candiVerInEng + "," + mCandiVerInEng
          + ") do not match, ignore this candidate selection");
    }
  }

  private void onCommandInternal(Command cmd, Object payload) {
    mEngine.onCommand(cmd, payload);
  }

  /**
   * Runs on the main looper; recording the version even for an old session keeps it comparable
   * with mCandiVerInEng, which also counts across sessions.
   */
  private void onCandidateUpdatedInternal(ArrayList<Candidate> candidates, int candiVerInUI, int sessionIdInUI) {
    debugSessionIdMatching(sessionIdInUI, "onCandidateUpdated");
    mCandiVerInUI = candiVerInUI; // always update candiVerInUI regardless of sessionId
    if(mParent != null && sessionIdInUI == mSessionIdInUI) {
      mParent.onCandidateUpdated(candidates);
    }
  }

  private void onCandidateViewRequestedInternal(boolean required, int sessionIdInEng) {
    debugSessionIdMatching(sessionIdInEng, "onRequestCandidateBar");
    if(mParent != null && sessionIdInEng == mSessionIdInUI) {
      mParent.onCandidateViewRequested(required);
    }
  }

  private void onEndBatchInputInternal(int[] x, int[] y, int[] pressureOrTime) {
    mEngine.onEndBatchInput(x, y, pressureOrTime);
  }

  public void onDictationStartedInternal(boolean languageEngineStarted) {
    mEngine.onDictationStarted(languageEngineStarted);
  }

  public void onDictationStoppedInternal() {
    mEngine.onDictationStopped();
  }

  public void onDictationPreviewResultInputInternal(String result) {
    mEngine.onDictationPreviewResultInput(result);
  }

  private void onDictionaryLoadedInternal(boolean success, int sessionIdInUI) {
    debugSessionIdMatching(sessionIdInUI, "onDictionaryLoaded");
    if(mParent != null && sessionIdInUI == mSessionIdInUI) {
      mParent.onDictionaryLoaded(success);
    }
  }

  private void onShowMessageInternal(String message, int sessionIdInEng) {
    debugSessionIdMatching(sessionIdInEng, "onShowMessage");
    if(mParent != null && sessionIdInEng == mSessionIdInUI) {
      mParent.onShowMessage(message);
    }
  }

  private void onLearningApprovalRequestedInternal(String selectedWord, int layer, int sessionIdInEng) {
    debugSessionIdMatching(sessionIdInEng, "onLearningApprovalRequested");
    if(mParent != null && sessionIdInEng == mSessionIdInUI) {
      mParent.onLearningApprovalRequested(selectedWord, layer);
    }
  }

  private void onStartBatchInputInternal() {
    mEngine.onStartBatchInput();
  }

  /**
   * The engine receives this helper as its listener, so its callbacks come back through the
   * StatusUpdateListener methods and are session-tagged before reaching mParent.
   */
  private void startInputInternal(InputMethodService ims, EditorInfo ei,
      StatusUpdateListener listener, boolean restarting, int sessionIdInEng) {
    // Set before the engine starts so any callback fired during startInput already carries the new
    // session id.
    mSessionIdInEng = sessionIdInEng;
    mEngine.startInput(ims, ei, this, restarting);
  }

  private void stopInputInternal() {
    mEngine.stopInput();
  }

  private void onSendChangeToneRequestErrorInternal(String title, String message, int responseCode,
      int sessionIdInEng) {
    debugSessionIdMatching(sessionIdInEng, "onSendChangeToneRequestError");
    if(mParent != null && sessionIdInEng == mSessionIdInUI) {
      mParent.onSendChangeToneRequestError(title, message, responseCode);
    }
  }

  private void onChangeToneResponseInternal(KeyboardLayoutInfo layoutInfo, int responseCode,
      int sessionIdInEng) {
    debugSessionIdMatching(sessionIdInEng, "onChangeToneResponse");
    if(mParent != null && sessionIdInEng == mSessionIdInUI) {
      mParent.onChangeToneResponse(layoutInfo, responseCode);
    }
  }

  private void onDictationRequestedInternal(DictationRequest dictationRequest,
      int sessionIdInEng) {
    debugSessionIdMatching(sessionIdInEng, "onDictationRequested");
    if(mParent != null && sessionIdInEng == mSessionIdInUI) {
      mParent.onDictationRequested(dictationRequest);
    }
  }

  private void onFinishCachingTextForChangeToneViewA11YInternal(int sessionIdInEng) {
    debugSessionIdMatching(sessionIdInEng, "onFinishCachingTextForChangeToneViewA11Y");
    if(mParent != null && sessionIdInEng == mSessionIdInUI) {
      mParent.onFinishCachingTextForChangeToneViewA11Y();
    }
  }

  private void onFinishCachingTextForWaitingViewA11YInternal(int sessionIdInEng) {
    debugSessionIdMatching(sessionIdInEng, "onFinishCachingTextForWaitingViewA11Y");
    if(mParent != null && sessionIdInEng == mSessionIdInUI) {
      mParent.onFinishCachingTextForWaitingViewA11Y();
    }
  }

  private void onFinishCachingTextForAnswerViewA11YInternal(KeyboardLayoutInfo layoutInfo,
      int sessionIdInEng) {
    debugSessionIdMatching(sessionIdInEng, "onFinishCachingTextForAnswerViewA11Y");
    if(mParent != null && sessionIdInEng == mSessionIdInUI) {
      mParent.onFinishCachingTextForAnswerViewA11Y(layoutInfo);
    }
  }

  private void onGetAIConfigErrorInternal(String title, String message, int responseCode,
      int sessionIdInEng) {
    debugSessionIdMatching(sessionIdInEng, "onGetAIConfigErrorInternal");
    if(mParent != null && sessionIdInEng == mSessionIdInUI) {
      mParent.onGetAIConfigError(title, message, responseCode);
    }
  }

  public void onHWRStartedInternal() {
    mEngine.onHWRStarted();
  }

  public void onHWRStoppedInternal() {
    mEngine.onHWRStopped();
  }

  public void onHWRAltCandidatesInternal(String[][] altCandidates) {
    mEngine.onHWRAltCandidates(altCandidates);
  }

  public void onHWRInputInternal(String result) {
    mEngine.onHWRInput(result);
  }

  //-----------------------------------
  //         Interface Methods
  //-----------------------------------

  private void removeAllMessages() {
    // MSG_ON_NON_IC_COMMAND is kept, so commands not tied to the input connection still reach the
    // engine across a restart or stop, while pending input, IC commands and start or stop messages
    // are discarded.
    for(int i = FIRST_ENG_MSG; i <= LAST_ENG_MSG; i++) {
      if(MSG_ON_NON_IC_COMMAND != i) {
        mNonUIHandler.removeMessages(i);
      }
    }
    // Drops every pending UI callback, including a delayed candidate update.
    for(int i = FIRST_UI_MSG; i <= LAST_UI_MSG; i++) {
      mUIHandler.removeMessages(i);
    }
  }

  @Override
  public boolean init(Context context) {
    // Only the first caller sets up the engine and threads; later callers just add a reference and
    // get true.
    if (mRefCount.getAndIncrement() == 0) {
      if (!mEngine.init(context)) {
        Log.e(TAG, "Engine initailization failed!");
        // Resets the count so the next init retries setup; no thread or handler exists yet at this
        // point.
        mRefCount.set(0);
        return false;
      }
      mUIHandler = new Handler(Looper.getMainLooper(), this);
      mHandlerThread = new HandlerThread(mEngine.getClass().getSimpleName(),
          Process.THREAD_PRIORITY_FOREGROUND);
      mHandlerThread.start();
      mNonUIHandler = new Handler(mHandlerThread.getLooper(),this);
      // Gives the engine the same looper that runs the messages posted to mNonUIHandler.
      mEngine.setLooper(mHandlerThread.getLooper());
      // The delay and throttle limit come from integer resources; onCandidateUpdated shows how
      // they combine.
      Resources r = context.getResources();
      mCandidateUpdateDelay = r.getInteger(R.integer.candidate_update_delay_ms);
      mCandidateUpdateThrottleLimit = r.getInteger(R.integer.candidate_update_throttle_limit);
    }
    return true;
  }

  @Override
  public Pair<String, String[]> getBackupInfo() {
    return mEngine.getBackupInfo();
  }

  /**
   * The helper does not serve this; the composing text is read from the engine on its own thread
   * after batch input.
   */
  @Override
  public String getComposingText() {
    throw new UnsupportedOperationException();
  }

  /**
   * Reports counts since the previous call: every aggregator is reset once read, so a second call
   * right after starts from empty aggregators.
   */
  @Override
  public InputStats getInputStats() {
    InputStats stats = new InputStats();
    stats.mAvgInputResponseTime = mAvgInputResponse.getAverage();
    stats.mMaxInputResponseTime = mAvgInputResponse.getMax();
    stats.mTotalProcessedInput = mAvgInputResponse.getCounts();
    stats.mInputPerMinute =  mInputTicker.getVelocity(TimeUnit.MINUTES);
    stats.mTotalInput = mInputTicker.getCounts();
    stats.mTotalBackspaceTimes = mInputBackspace.getCounts();
    stats.mTotalKeypressTimes = mInputKeypress.getCounts();
    stats.mTraceInputContentLength = mTraceInput.getTotal();
    stats.mDictationInputContentLength = mDictationInput.getTotal();
    mInputTicker.reset();
    mAvgInputResponse.reset();
    mInputBackspace.reset();
    mInputKeypress.reset();
    mTraceInput.reset();
    mDictationInput.reset();
    return stats;
  }

  /**
   * True from a successful first init until the last close ends the thread.
   */
  public synchronized boolean isRunning() {
    return (mHandlerThread != null && mHandlerThread.isAlive());
  }

  /**
   * Runs on the UI side for each input that expects a reply; each token also ticks the input
   * counter.
   */
  private void prepareInputToken() {
    mInputToken++;
    mInputTicker.tick();
  }

  @Override
  public void close() {
    // Only the last close tears down: quitSafely lets already-due messages run, join waits for the
    // thread to end, and the engine is closed in finally even if the wait is interrupted.
    if (mRefCount.decrementAndGet() == 0) {
      mHandlerThread.quitSafely();
      try {
        mHandlerThread.join();
      } catch (InterruptedException e) {
        // no_op
      } finally {
        mEngine.close();
      }
    }
    // More closes than inits leave the count below zero, which is reported here after the
    // decrement.
    if (mRefCount.get() < 0) {
      throw new RuntimeException("Uneven closing!");
    }
  }

  // -----------------------------------
  //            Interface StatusUpdateListener
  // -----------------------------------

  @Override
  public void onActiveCandidateUpdated(int index) {
    // Each engine callback from here on posts to the main looper with mSessionIdInEng in arg2, for
    // comparison with mSessionIdInUI in handleMessage.
    mUIHandler.obtainMessage(MSG_ON_ACTIVE_CANDIDATE_UPDATED, 0, mSessionIdInEng, Integer.valueOf(index)).sendToTarget();
  }

  @Override
  public void onAutoCapModeChanged(ShiftState shiftState) {
    mUIHandler.obtainMessage(MSG_ON_AUTOCAP_MODE_CHANGED, 0, mSessionIdInEng, shiftState).sendToTarget();
  }

  @Override
  public void onComposingStateChanged(ComposingState partialConversionStatus) {
    mUIHandler.obtainMessage(MSG_ON_COMPOSING_STATE_CHANGED,0, mSessionIdInEng, partialConversionStatus).sendToTarget();
  }

  @Override
  public void onCandidateUpdated(ArrayList<Candidate> candidates) {
    // Removes any still-pending update so only the newest list is delivered; the version still
    // advances per call, so skipped lists widen the gap below.
    mUIHandler.removeMessages(MSG_ON_CANDIDATE_UPDATED);
    ArrayList<Candidate> candidates2UI = null;
    if (candidates != null) {
      // Shallow copy, so later changes the engine makes to its own list do not alter what the UI
      // receives; a null list is passed on as null.
      candidates2UI = new ArrayList<Candidate>(candidates);
    }
    ++mCandiVerInEng; // increment candiVerInEng regardless of sessionId
    // arg1 is the version and arg2 the session. With a limit of 3 and a delay of 50 ms, engine
    // version 10 against UI version 6 gives a gap of 4 and is sent at once; against UI version 8
    // the gap is 2, so it waits 50 ms and may be replaced by a newer update.
    Message msg = mUIHandler.obtainMessage(MSG_ON_CANDIDATE_UPDATED,mCandiVerInEng,mSessionIdInEng, candidates2UI);
    // if mCandiVerInEng - mCandiVerInUI is great than threshold, do not delay pushing the candidate
    // update request to UI message queue.
    long delay = ((mCandiVerInEng - mCandiVerInUI) > mCandidateUpdateThrottleLimit) ?
        0 : mCandidateUpdateDelay;
    mUIHandler.sendMessageDelayed(msg, delay);
  }

  @Override
  public void onCandidateViewRequested(boolean required) {
    mUIHandler.obtainMessage(MSG_ON_CANDIDATE_VIEW_REQUESTED,
        0, mSessionIdInEng, Boolean.valueOf(required)).sendToTarget();
  }

  @Override
  public void onChangeToneResponse(KeyboardLayoutInfo layoutInfo, int responseCode) {
    mUIHandler.obtainMessage(MSG_ON_CHANGE_TONE_RESPONSE_RECEIVED,
        responseCode, mSessionIdInEng, layoutInfo).sendToTarget();
  }

  @Override
  public void onSendChangeToneRequestError(String title, String message, int responseCode) {
    // Title and message travel as ExtMsgObj payloads, the response code as arg1.
    mUIHandler.obtainMessage(MSG_ON_SEND_CHANGE_TONE_REQUEST_ERROR,
        responseCode, mSessionIdInEng, new ExtMsgObj(title, message)).sendToTarget();
  }

  @Override
  public void onGetAIConfigError(String title, String message, int responseCode) {
    mUIHandler.obtainMessage(MSG_ON_GET_AI_CONFIG_ERROR,
        responseCode, mSessionIdInEng, new ExtMsgObj(title, message)).sendToTarget();
  }

  @Override
  public void onFinishCachingTextForChangeToneViewA11Y() {
    mUIHandler.obtainMessage(MSG_ON_FINISH_CACHING_TEXT_FOR_CHANGE_TONE_VIEW_A11Y,
        0, mSessionIdInEng).sendToTarget();
  }

  @Override
  public void onFinishCachingTextForWaitingViewA11Y() {
    mUIHandler.obtainMessage(MSG_ON_FINISH_CACHING_TEXT_FOR_WAITING_VIEW_A11Y,
        0, mSessionIdInEng).sendToTarget();
  }

  @Override
  public void onFinishCachingTextForAnswerViewA11Y(KeyboardLayoutInfo layoutInfo) {
    mUIHandler.obtainMessage(MSG_ON_FINISH_CACHING_TEXT_FOR_ANSWER_VIEW_A11Y,
        0, mSessionIdInEng, layoutInfo).sendToTarget();
  }

  @Override
  public void onDictationRequested(DictationRequest dictationRequest) {
    mUIHandler.obtainMessage(MSG_ON_DICTATION_REQUESTED,
        0, mSessionIdInEng, dictationRequest).sendToTarget();
  }

  @Override
  public void onCodeInput(int charCode, int x, int y, boolean isKeyboardEvent) {
    // Advances the token before posting so the message carries this input's own token.
    prepareInputToken();
    // -5 is the delete (backspace) key code
    if(charCode == -5) {
      mInputBackspace.increase();
    }
    mInputKeypress.increase();
    // arg2 is 0 for engine-bound input; only the start message carries a session id toward the
    // engine.
    mNonUIHandler.obtainMessage(MSG_ON_CODE_INPUT,mInputToken, 0, new ExtMsgObj(charCode, x, y, isKeyboardEvent)).sendToTarget();
  }

  @Override
  public void onCommand(Command cmd, Object payload) {
    // IC-sensitive commands use a code that removeAllMessages clears on restart or stop; other
    // commands survive it.
    int what = cmd.isIcSensitive()
        ? MSG_ON_IC_COMMAND
        : MSG_ON_NON_IC_COMMAND;
    mNonUIHandler.obtainMessage(what, new ExtMsgObj(cmd, payload)).sendToTarget();
  }

  @Override
  public void onCandidateSelected(Candidate candidate) {
    // Sends the UI's current list version so the engine thread can skip a selection made against a
    // list it has since replaced.
    mNonUIHandler.obtainMessage(MSG_ON_CANDIDATE_SELECTED, new ExtMsgObj(mCandiVerInUI, candidate)).sendToTarget();
  }

  @Override
  public void onDictionaryLoaded(boolean success) {
    mUIHandler.obtainMessage(MSG_ON_NOTIFY_DICTIONARY_LOADED,
        0, mSessionIdInEng, Boolean.valueOf(success)).sendToTarget();
  }

  @Override
  public void onStartBatchInput() {
    // Carries no token and gets no reply; the matching onEndBatchInput is the one that is timed.
    mNonUIHandler.obtainMessage(MSG_ON_START_BATCH_INPUT).sendToTarget();
  }

  @Override
  public void onEndBatchInput(int[] x, int[] y, int[] pressureOrTime) {
    // The reply for this token reports the composing text length, which is summed into trace input
    // statistics.
    prepareInputToken();
    mNonUIHandler.obtainMessage(MSG_ON_END_BATCH_INPUT,
        mInputToken, 0, new ExtMsgObj(x, y, pressureOrTime)).sendToTarget();
  }

  @Override
  public void onDictationStarted(boolean languageEngineStarted) {
    // Dictation start, stop and preview, and handwriting start, stop and alternates, carry the
    // current token without advancing it and get no reply, so they are not counted as inputs.
    mNonUIHandler.obtainMessage(MSG_ON_DICTATION_STARTED,
        mInputToken, 0, Boolean.valueOf(languageEngineStarted)).sendToTarget();
  }

  @Override
  public void onDictationPreviewResultInput(String result) {
    mNonUIHandler.obtainMessage(MSG_ON_DICTATION_PREVIEW_RESULT_INPUT,
        mInputToken, 0, new ExtMsgObj(result)).sendToTarget();
  }

  @Override
  public void onDictationStopped() {
    mNonUIHandler.obtainMessage(MSG_ON_DICTATION_STOPPED, mInputToken,0, null).sendToTarget();
  }

  @Override
  public void onDictationTextInput(String text) {
    prepareInputToken();
    // Length is recorded when the text is posted, not when the engine processes it.
    mDictationInput.add((text == null) ? 0 : text.length());
    mNonUIHandler.obtainMessage(MSG_ON_DICTATION_INPUT,
        mInputToken, 0, new ExtMsgObj(text)).sendToTarget();
  }

  @Override
  public void onHWRStarted() {
    mNonUIHandler.obtainMessage(MSG_ON_HWR_STARTED, mInputToken, 0, null).sendToTarget();
  }

  @Override
  public void onHWRStopped() {
    mNonUIHandler.obtainMessage(MSG_ON_HWR_STOPPED, mInputToken, 0, null).sendToTarget();
  }

  @Override
  public void onHWRAltCandidates(String[][] altCandidates) {
    mNonUIHandler.obtainMessage(MSG_ON_HWR_ALT_CANDIDATES,
        mInputToken, 0, new ExtMsgObj(altCandidates)).sendToTarget();
  }

  @Override
  public void onHWRInput(String result) {
    prepareInputToken();
    mNonUIHandler.obtainMessage(MSG_ON_HWR_INPUT,
        mInputToken, 0, new ExtMsgObj(result)).sendToTarget();
  }

  @Override
  public void onTextInput(String text) {
    prepareInputToken();
    // Text input counts as a keypress as well as a token.
    mInputKeypress.increase();
    mNonUIHandler.obtainMessage(MSG_ON_TEXT_INPUT,
        mInputToken, 0, new ExtMsgObj(text)).sendToTarget();
  }

  @Override
  public void onShowMessage(String message) {
    mUIHandler.obtainMessage(MSG_ON_SHOW_MESSAGE,
        0, mSessionIdInEng, message).sendToTarget();
  }

  /**
   * The helper itself calls onInputProcessed on mParent when an input reply arrives, so it does
   * not accept this call.
   */
  @Override
  public void onInputProcessed() {
    throw new UnsupportedOperationException();
  }

  @Override
  public void onLearningApprovalRequested(String selectedWord, int layer) {
    mUIHandler.obtainMessage(MSG_ON_LEARNING_APPROVAL_REQUESTED,
        layer, mSessionIdInEng, selectedWord).sendToTarget();
  }

  @Override
  public void startInput(InputMethodService ims, EditorInfo ei, StatusUpdateListener listener,
      boolean restarting) {
    // Set at once so the new session's UI callbacks can be delivered as soon as they arrive.
    mParent = listener;
    // On a restart, work queued for the old session is discarded first, so old-session input never
    // reaches the engine after the new start.
    if(restarting) {
      removeAllMessages();
    }
    mSessionIdInUI++; // increment sessionIdInUI regardless of restarting
    mNonUIHandler.obtainMessage(MSG_START_INPUT,
        0, mSessionIdInUI,
        new ExtMsgObj(ims, ei, this, restarting)).sendToTarget();
    // Reset after posting, so the first input of the new session gets token 1.
    mInputToken = 0;
  }

  @Override
  public void stopInput() {
    // A second stopInput with no startInput between does nothing.
    if(mParent != null) {
      removeAllMessages();
      // Posted after the purge, so the engine still receives the stop.
      mNonUIHandler.obtainMessage(MSG_STOP_INPUT).sendToTarget();
      // Clearing the listener makes each UI-side forwarder drop later callbacks, including those
      // already queued.
      mParent = null;
    }
  }

  /**
   * Serves both handlers: UI cases forward to mParent after the session check, engine cases call
   * the engine and, for timed inputs, post a reply with the token. Unknown codes are also reported
   * as handled.
   */
  @Override
  public boolean handleMessage(Message msg) {
    ExtMsgObj msgObj;
    switch(msg.what) {
      case MSG_ON_COMPOSING_STATE_CHANGED:
        onComposingStateChangedInternal((ComposingState)msg.obj, msg.arg2);
        return true;
      case MSG_ON_AUTOCAP_MODE_CHANGED:
        onAutoCapModeChangedInternal((ShiftState)msg.obj, msg.arg2);
        return true;
      case MSG_ON_NOTIFY_DICTIONARY_LOADED:
        onDictionaryLoadedInternal((Boolean)msg.obj, msg.arg2);
        return true;
      case MSG_ON_ACTIVE_CANDIDATE_UPDATED:
        onActiveCandidateUpdatedInternal((Integer)msg.obj, msg.arg2);
        return true;
      case MSG_ON_CHANGE_TONE_RESPONSE_RECEIVED:
        onChangeToneResponseInternal((KeyboardLayoutInfo)msg.obj,
            msg.arg1, msg.arg2);
        return true;
      case MSG_ON_SEND_CHANGE_TONE_REQUEST_ERROR:
        msgObj = (ExtMsgObj) msg.obj;
        onSendChangeToneRequestErrorInternal((String)msgObj.payload1,
            (String)msgObj.payload2, msg.arg1, msg.arg2);
        return true;
      case MSG_ON_GET_AI_CONFIG_ERROR:
        msgObj = (ExtMsgObj) msg.obj;
        onGetAIConfigErrorInternal((String)msgObj.payload1,
            (String)msgObj.payload2, msg.arg1, msg.arg2);
        return true;
      case MSG_ON_DICTATION_REQUESTED:
        onDictationRequestedInternal((DictationRequest)msg.obj, msg.arg2);
        return true;
      case MSG_ON_CANDIDATE_VIEW_REQUESTED:
        onCandidateViewRequestedInternal((boolean)msg.obj, msg.arg2);
        return true;
      case MSG_ON_CANDIDATE_UPDATED:
        onCandidateUpdatedInternal((ArrayList<Candidate>)msg.obj, msg.arg1, msg.arg2);
        return true;
      case MSG_ON_SHOW_MESSAGE:
        onShowMessageInternal((String)msg.obj, msg.arg2);
        return true;
      case MSG_ON_LEARNING_APPROVAL_REQUESTED:
        onLearningApprovalRequestedInternal((String)msg.obj, msg.arg1, msg.arg2);
        return true;
      case MSG_RESPOND_INPUT_TOKEN:
        int tokenInEng = msg.arg1;
        int sessionIdInEng = msg.arg2;
        msgObj = (ExtMsgObj)msg.obj;
        // payload1 is the request time from the input message; timestamp is the reply's own
        // creation time.
        handleInputTokenResponse(tokenInEng, (long)msgObj.payload1,
            msgObj.timestamp, sessionIdInEng, (long)msgObj.payload2);
        return true;
      case MSG_ON_FINISH_CACHING_TEXT_FOR_CHANGE_TONE_VIEW_A11Y:
        onFinishCachingTextForChangeToneViewA11YInternal(msg.arg2);
        return true;
      case MSG_ON_FINISH_CACHING_TEXT_FOR_WAITING_VIEW_A11Y:
        onFinishCachingTextForWaitingViewA11YInternal(msg.arg2);
        return true;
      case MSG_ON_FINISH_CACHING_TEXT_FOR_ANSWER_VIEW_A11Y:
        onFinishCachingTextForAnswerViewA11YInternal((KeyboardLayoutInfo) msg.obj, msg.arg2);
        return true;
      case MSG_START_INPUT:
        msgObj = (ExtMsgObj)msg.obj;
        // msg.arg2 is the UI session id taken when the message was posted, and becomes
        // mSessionIdInEng.
        startInputInternal(
            (InputMethodService)msgObj.payload1,
            (EditorInfo)msgObj.payload2,
            (StatusUpdateListener)msgObj.payload3,
            msgObj.flag, msg.arg2);
        return true;
      case MSG_ON_IC_COMMAND:
      case MSG_ON_NON_IC_COMMAND:
        msgObj = (ExtMsgObj)msg.obj;
        onCommandInternal((Command)msgObj.payload1, msgObj.payload2);
        return true;
      case MSG_ON_CODE_INPUT:
        msgObj = (ExtMsgObj)msg.obj;
        onCodeInputInternal(msgObj.intValue1, msgObj.intValue2, msgObj.intValue3, msgObj.flag);
        // Code, text, dictation and handwriting input reply with length 0; only end of batch input
        // reports a length.
        respondInputToken(msg.arg1, msgObj.timestamp, 0);
        return true;
      case MSG_ON_CANDIDATE_SELECTED:
        msgObj = (ExtMsgObj)msg.obj;
        onCandidateSelectedInternal((Candidate) msgObj.payload1, msgObj.intValue1);
        return true;
      case MSG_STOP_INPUT:
        stopInputInternal();
        return true;
      case MSG_ON_START_BATCH_INPUT:
        onStartBatchInputInternal();
        return true;
      case MSG_ON_END_BATCH_INPUT:
        msgObj = (ExtMsgObj)msg.obj;
        onEndBatchInputInternal((int[])msgObj.payload1, (int[])msgObj.payload2, (int[])msgObj.payload3);
        // Read on the engine thread right after processing as the trace result length; null counts
        // as 0.
        String composingText = mEngine.getComposingText();
        long length = composingText == null?0:composingText.length();
        respondInputToken(msg.arg1, msgObj.timestamp, length);
        return true;
      case MSG_ON_TEXT_INPUT:
        msgObj = (ExtMsgObj)msg.obj;
        onTextInputInternal((String)msgObj.payload1);
        respondInputToken(msg.arg1, msgObj.timestamp, 0);
        return true;
      case MSG_ON_DICTATION_PREVIEW_RESULT_INPUT:
        msgObj = (ExtMsgObj)msg.obj;
        onDictationPreviewResultInputInternal((String)msgObj.payload1);
        return true;
      case MSG_ON_DICTATION_INPUT:
        msgObj = (ExtMsgObj)msg.obj;
        onDictationTextInputInternal((String)msgObj.payload1);
        respondInputToken(msg.arg1, msgObj.timestamp, 0);
        return true;
      case MSG_ON_DICTATION_STARTED:
        onDictationStartedInternal((Boolean)msg.obj);
        return true;
      case MSG_ON_DICTATION_STOPPED:
        onDictationStoppedInternal();
        return true;
      case MSG_ON_HWR_STARTED:
          onHWRStartedInternal();
        return true;
      case MSG_ON_HWR_ALT_CANDIDATES:
        msgObj = (ExtMsgObj)msg.obj;
        onHWRAltCandidatesInternal((String[][])msgObj.payload1);
        return true;
      case MSG_ON_HWR_INPUT:
        msgObj = (ExtMsgObj)msg.obj;
        onHWRInputInternal((String)msgObj.payload1);
        respondInputToken(msg.arg1, msgObj.timestamp, 0);
        return true;
      case MSG_ON_HWR_STOPPED:
        onHWRStoppedInternal();
        return true;
    }
    return true;
  }

  /**
   * The helper supplies its own looper to the engine in init, so callers may not set one.
   */
  @Override
  public void setLooper(Looper looper) {
    throw new UnsupportedOperationException(
        "Shouldn't set looper for AsyncLanguageEngineHelper");
  }
}
