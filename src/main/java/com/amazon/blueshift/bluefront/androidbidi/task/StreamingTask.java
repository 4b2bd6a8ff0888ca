/*
 * Reads audio bytes from an InputStream on an AsyncTask background thread and writes them in
 * batches to the connection held in mWebsocket, while an Apache MINA annotation state machine
 * tracks the client side of the streaming protocol. The background thread fires startStreaming and
 * then polls until setStreamingAudio(true) is called from another thread. It then fires
 * sendStreamingData, streams the input and fires doneStreamingClientData. Other events can be
 * fired through the proxy returned by getStateMachine(). Each transition reports through a private
 * listener that calls publishProgress, so onProgressUpdate hands every event to the caller's
 * listener on the UI thread.
 */
package com.amazon.blueshift.bluefront.androidbidi.task;

import android.os.AsyncTask;
import android.util.Log;

import com.google.common.base.Preconditions;
import com.amazon.bluefront.streaming.model.BluefrontStreamingEndpoints;
import com.amazon.bluefront.streaming.model.server.SpeechToTextServerMessage;
import com.amazon.blueshift.bluefront.androidbidi.BidiClientException;
import com.amazon.blueshift.bluefront.androidbidi.BidiClientStateMachine;
import com.amazon.blueshift.blueplex.core.channel.FailureReason;
import com.amazon.blueshift.blueplex.core.protocol.message.ProtocolMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.client.AbortMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.client.ClientStreamingCompletedMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.common.BinaryServerWrapperMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.common.UnknownMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.server.RequestRejectedMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.server.ServerStreamingCompletedMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.server.StreamingReadyMessage;
import com.b.a.a.ae;
import com.b.a.a.ag;
import com.b.a.a.an;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.b.g;

import org.apache.mina.statemachine.annotation.State;
import org.apache.mina.statemachine.annotation.Transition;
import org.apache.mina.statemachine.annotation.Transitions;
import org.apache.mina.statemachine.StateMachine;
import org.apache.mina.statemachine.StateMachineFactory;
import org.apache.mina.statemachine.StateMachineProxyBuilder;

public class StreamingTask extends AsyncTask<Void, Progress<StreamingTask.StreamingState>, Void> {

  private static final String TAG = StreamingTask.class.getCanonicalName();

  /**
   * Minimum number of accumulated bytes before sendData hands a batch to mWebsocket.a; smaller
   * reads are gathered in the buffer first.
   */
  private static final int BF_BUFFER_SIZE = 100;
  /**
   * Capacity of the read buffer and so the largest possible batch. Because a batch is flushed as
   * soon as it reaches BF_BUFFER_SIZE, the space left for the next read is always at least 1180
   * bytes.
   */
  private static final int CHUCK_SIZE = 1280;

  /**
   * Written by setStreamingAudio on the caller's thread and read on the background thread, hence
   * atomic. True starts streaming in doInBackground and keeps sendData's loop running; false ends
   * that loop after the read in progress.
   */
  private AtomicBoolean mStartedStreamingRecordedAudio = new AtomicBoolean(false);
  private final ae mWebsocket;
  private final BidiClientStateMachine mStateMachine;
  private final ClientStreamingTaskListener mListener;
  private final InputStream mDataReader;

  public StreamingTask(final ae websocket, ClientStreamingTaskListener listener,
      InputStream audioRecorder) {
    Preconditions.checkNotNull(websocket, "Socket cannot be null.");
    mWebsocket = websocket;
    // initializeStateMachine reads mWebsocket, so this call must stay after that assignment.
    mStateMachine = initializeStateMachine();
    Preconditions.checkNotNull(mStateMachine, "State Machine cannot be null");
    mListener = Preconditions.checkNotNull(listener, "Listener for streaming task cannot be null.");
    mDataReader = Preconditions.checkNotNull(audioRecorder, "Input stream cannot be null.");
  }

  /**
   * Builds the MINA state machine starting in INIT from the annotated ClientProtocolStateMachine
   * and wraps it in a proxy, so each call on the returned BidiClientStateMachine fires the event
   * of the same name with that call's arguments. Transitions report to a StreamingTaskListener,
   * not to the caller's listener directly.
   */
  private BidiClientStateMachine initializeStateMachine() {
    // Build ClientProtocolStateMachine in init state
    final StreamingTaskListener listener = new StreamingTaskListener();

    final ClientProtocolStateMachine initStateMachineDefinition =
        new ClientProtocolStateMachine(mWebsocket, listener);

    final StateMachine initState = StateMachineFactory
        .getInstance(Transition.class)
        .create(ClientProtocolStateMachine.INIT, initStateMachineDefinition);

    return new StateMachineProxyBuilder().create(BidiClientStateMachine.class, initState);
  }

  /**
   * Always returns true; an IOException from read escapes to doInBackground. The done event is
   * fired even when the loop ended through cancellation or a cleared flag.
   */
  private boolean sendData(final InputStream reader) throws IOException {
    byte[] buffer = new byte[CHUCK_SIZE];
    int read = reader.read(buffer);

    // Accumulate bytes received into the buffer before passing it along.
    int bytesAccumulated = 0;
    // Example: reads of 60 then 50 bytes make 110, which reaches BF_BUFFER_SIZE, so one 110-byte
    // copy is sent and the next read starts again at offset 0. A read of -1 ends the loop before
    // it is counted.
    while (!isCancelled() && read != -1 && mStartedStreamingRecordedAudio.get()) {
      bytesAccumulated += read;
      if (bytesAccumulated >= BF_BUFFER_SIZE) {
        // Pass data to the websocket to send it out.
        final byte[] toSend = Arrays.copyOfRange(buffer, 0, bytesAccumulated);
        mWebsocket.a(toSend);
        bytesAccumulated = 0;

        // Read more data.
        read = reader.read(buffer);
      } else {
        // Here bytesAccumulated is below BF_BUFFER_SIZE, so the new read appends after the held
        // bytes and always has room left.
        read = reader.read(buffer, bytesAccumulated, buffer.length - bytesAccumulated);
      }
    }

    // Send whatever is left in the buffer.
    if (!isCancelled() && mStartedStreamingRecordedAudio.get() && bytesAccumulated > 0) {
      final byte[] toSend = Arrays.copyOfRange(buffer, 0, bytesAccumulated);
      mWebsocket.a(toSend);
    }

    // Tell the state machine that we are done sending data.
    mStateMachine.doneStreamingClientData();

    return true;
  }

  @Override
  protected Void doInBackground(Void... params) {
    try {

      // Connect the websocket and move the state machine out of its initial state.
      mStateMachine.startStreaming(mWebsocket);

      // Wait until audio streaming starts or the socket closes.
      while (mWebsocket.a().compareTo(an.CLOSED) != 0) {
        // The enclosing loop re-checks mWebsocket.a() against an.CLOSED with no wait between
        // passes. If that check ends the loop first, no audio is sent and doneStreamingClientData
        // is never fired.
        if (mStartedStreamingRecordedAudio.get()) {
          // Tell the state machine that we are streaming.
          mStateMachine.sendStreamingData();

          // Read chunks of data and send it through the websocket.
          sendData(mDataReader);
          // sendData runs only once; leaving the polling loop lets doInBackground return.
          break;
        }
      }
    } catch (ag e) {
      // onProgressUpdate wraps any payload that is not a BidiClientException before handing it
      // to the listener.
      publishProgress(new Progress<>(StreamingState.Error, e));
    } catch (IOException e) {
      publishProgress(new Progress<>(StreamingState.Error, e));
    } catch (Exception e) {
      publishProgress(new Progress<>(StreamingState.Error, e));
    }

    return null;
  }

  public BidiClientStateMachine getStateMachine() {
    return mStateMachine;
  }

  /**
   * Runs on the UI thread for each publishProgress call. Each payload is checked against the type
   * its state expects, and a payload of another type is dropped without any callback.
   */
  @Override
  protected void onProgressUpdate(Progress<StreamingState>... updates) {
    Preconditions.checkNotNull(updates, "Updates cannot be null");
    // Every publishProgress call in this class passes a single Progress, which this check relies
    // on.
    Preconditions.checkArgument(updates.length == 1, "Only one update at a time");
    Progress<StreamingState> update = updates[0];

    Log.v(TAG, "onProgressUpdate: " + update.getState());

    Object payload = update.getPayload();
    if (mListener != null) {
      switch (update.getState()) {
        case Error:
          // A Throwable that is not a BidiClientException is wrapped in one. An Error whose
          // payload is not a Throwable produces no callback.
          if (payload instanceof BidiClientException) {
            mListener.onError((BidiClientException) payload);
          } else if (payload instanceof Throwable) {
            mListener.onError(new BidiClientException((Throwable) payload));
          }
          break;
        case Ready:
          mListener.onReady();
          break;
        case Result:
          if (payload instanceof SpeechToTextServerMessage) {
            mListener.onResult((SpeechToTextServerMessage) payload);
          }
          break;
        case BinaryResult:
          if (payload instanceof ByteBuffer) {
            mListener.onBinaryResult((ByteBuffer) payload);
          }
          break;
        case Failure:
          if (payload instanceof FailureReason) {
            mListener.onFailure((FailureReason) payload);
          }
          break;
        case Close:
          mListener.onClose();
          break;
        case RequestRejection:
          if (payload instanceof String) {
            mListener.onRequestRejection((String) payload);
          }
          break;
        case StreamingDone:
          mListener.onStreamingDone();
          break;
        // Every StreamingState constant has a case above, so this is reached only if a constant is
        // added without one.
        default:
          mListener
              .onError(new BidiClientException("Received an unknown progress update."));
          break;
      }
    } else {
      Log.w(TAG, "Listener for audio recording task is null.");
    }
  }

  /**
   * Setting true lets doInBackground begin streaming. Setting false during sendData stops it, and
   * the remaining partial batch is not sent.
   */
  public void setStreamingAudio(boolean streamingAudio) {
    this.mStartedStreamingRecordedAudio.set(streamingAudio);
  }

  public enum StreamingState {
    Ready, RequestRejection, Result, BinaryResult, Failure, Close, Error, StreamingDone
  }

  /**
   * Bridges the state machine's callbacks, which run on whichever thread fires an event, to
   * publishProgress so that the outer listener hears them on the UI thread.
   */
  private class StreamingTaskListener extends
      ClientStreamingTaskListener<SpeechToTextServerMessage> {
    @Override
    public void onBinaryResult(ByteBuffer bytes) {
      publishProgress(new Progress<>(StreamingState.BinaryResult, bytes));
    }

    @Override
    public void onClose() {
      publishProgress(new Progress<>(StreamingState.Close));
    }

    @Override
    public void onError(BidiClientException e) {
      publishProgress(new Progress<>(StreamingState.Error, e));
    }

    @Override
    public void onFailure(FailureReason reason) {
      publishProgress(new Progress<>(StreamingState.Failure, reason));
    }

    @Override
    public void onReady() {
      publishProgress(new Progress<StreamingTask.StreamingState>(StreamingState.Ready));
    }

    @Override
    public void onRequestRejection(String reason) {
      publishProgress(new Progress<>(StreamingState.RequestRejection, reason));
    }

    @Override
    public void onResult(SpeechToTextServerMessage result) {
      publishProgress(new Progress<>(StreamingState.Result, result));
    }

    @Override
    public void onStreamingDone() {
      publishProgress(new Progress<>(StreamingState.StreamingDone));
    }
  }

  /**
   * Every state is a child of ROOT, so the error, abort and unhandled transitions declared on ROOT
   * apply from any state and all lead to CLOSED. Transitions without next leave the state
   * unchanged.
   */
  public static class ClientProtocolStateMachine {

    // This is a logging tag that can be used to identify the component logs are coming from.
    private static final String TAG = "StateMachine";

    @State
    static final String ROOT = "RootState";
    @State(ROOT)
    public static final String INIT = "Initialized";
    @State(ROOT)
    public static final String SENT_PARAMS = "SentParameters";
    @State(ROOT)
    public static final String READY = "ReadyToStream";
    @State(ROOT)
    public static final String STREAMING = "Streaming";
    @State(ROOT)
    public static final String DONE_STREAMING = "AwaitRestOfResults";
    @State(ROOT)
    public static final String CLOSED = "Closed";

    private final ae mWebSocket;
    private final StreamingTaskListener mTaskListener;

    public ClientProtocolStateMachine(ae webSocket, StreamingTaskListener taskListener) {
      this.mWebSocket = webSocket;
      this.mTaskListener = taskListener;
    }

    // Transitions from any state to closed.
    @Transition(in = ROOT, next = CLOSED, on = "error")
    public void error(FailureReason failureReason) {
      Log.i(TAG, "RECEIVED FAILURE MESSAGE");
      mWebSocket.g();
      mTaskListener.onFailure(failureReason);
    }

    // Transitions from the sent-parameters state to ready once the server confirms.
    @Transition(in = SENT_PARAMS, next = READY, on = "receivedConfirmation")
    public void receivedConfirmation(StreamingReadyMessage readyMessage) {
      Log.i(TAG, "RECEIVED STREAMING READY MESSAGE");
      mTaskListener.onReady();
    }

    @Transition(in = ROOT, next = CLOSED, on = "abort")
    public void abort(AbortMessage abort) {
      Log.i(TAG, "CLIENT TRYING TO ABORT");
      Log.i(TAG, abort.getReason());
      Log.i(TAG, abort.toString());

      mWebSocket.g();
      mTaskListener.onError(new BidiClientException(abort.getReason()));
    }

    /**
     * Fires only in CLOSED and stays there, reporting Close rather than Error.
     */
    @Transition(in = CLOSED, on = "abortAfterClosed")
    public void abortAfterClosed(AbortMessage abort) {
      Log.i(TAG, "CLIENT TRYING TO ABORT AFTER CLOSED");
      Log.i(TAG, abort.getReason());
      Log.i(TAG, abort.toString());
      mTaskListener.onClose();
    }

    /**
     * Reports StreamingDone before Close, so the caller's listener sees them in that order.
     */
    @Transition(in = DONE_STREAMING, next = CLOSED, on = "serverDataCompleted")
    public void serverDataCompleted(ServerStreamingCompletedMessage complete) {
      Log.i(TAG, "SERVER DONE STREAMING");
      mTaskListener.onStreamingDone();
      mWebSocket.g();
      mTaskListener.onClose();
    }

    /**
     * Accepted from READY as well as STREAMING, so a client that streamed no audio can still
     * finish. In CLOSED the completion message is still encoded and passed to mWebSocket.a, but
     * the state stays CLOSED.
     */
    @Transitions({
        @Transition(in = STREAMING, next = DONE_STREAMING, on = "doneStreamingClientData"),
        @Transition(in = READY, next = DONE_STREAMING, on = "doneStreamingClientData"),
        @Transition(in = CLOSED, on = "doneStreamingClientData") })
    public void doneStreamingClientData() {
      Log.i(TAG, "CLIENT DONE STREAMING CLIENT DATA");

      try {
        mWebSocket.a(BluefrontStreamingEndpoints.SPEECH_TO_TEXT_V1
            .getProtocolType().getClientEncoder()
            .encode(new ClientStreamingCompletedMessage()));
      } catch (g e) {
        Log.e(TAG, e.toString());
        mTaskListener.onError(new BidiClientException(e.getCause()));
      }
    }

    @Transition(in = ROOT, next = CLOSED, on = "unhandled")
    public void unhandled(ProtocolMessage unknown) {
      Log.w(TAG, "UNHANDLED MESSAGE RECEIVED.");
      Log.w(TAG, unknown.toString());
      mWebSocket.g();
      mTaskListener.onClose();
    }

    /**
     * Listed for all six states and without next, so an unparseable message is only logged and
     * never changes state.
     */
    @Transition(in = {
        INIT, SENT_PARAMS,
        READY, STREAMING,
        DONE_STREAMING, CLOSED }, on = "unparseableMessageReceived")
    public void unparseableMessageReceived(UnknownMessage unknown) {
      Log.w(TAG, "UNPARSEABLE MESSAGE RECEIVED.");
      Log.w(TAG, unknown.getContent());
      Log.w(TAG, unknown.toString());
    }

    /**
     * The first result received in READY moves the machine to STREAMING. Later results, including
     * those after the client finished, keep the current state.
     */
    @Transitions({
        @Transition(in = READY, next = STREAMING, on = "receivedServerData"),
        @Transition(in = STREAMING, on = "receivedServerData"),
        @Transition(in = DONE_STREAMING, on = "receivedServerData") })
    public void receivedServerData(SpeechToTextServerMessage serverResult) {
      Log.i(TAG, "RECEIVE RECOGNITION RESULT FROM SERVER");
      mTaskListener.onResult(serverResult);
    }

    @Transitions({
        @Transition(in = READY, next = STREAMING, on = "receivedServerBinaryData"),
        @Transition(in = STREAMING, on = "receivedServerBinaryData"),
        @Transition(in = DONE_STREAMING, on = "receivedServerBinaryData") })
    public void receivedServerBinaryData(BinaryServerWrapperMessage binaryResult) {
      Log.i(TAG, "RECEIVED BINARY SERVER WRAPPER MESSAGE");
      mTaskListener.onBinaryResult(binaryResult.getBuffer());
    }

    /**
     * Declared only for SENT_PARAMS, before the server's confirmation. It moves to CLOSED without
     * calling mWebSocket.g, unlike error and abort.
     */
    @Transition(in = SENT_PARAMS, next = CLOSED, on = "requestRejected")
    public void requestRejected(RequestRejectedMessage message) {
      Log.i(TAG, "REQUEST REJECTED");
      mTaskListener.onRequestRejection(message.getReason());
    }

    /**
     * No transition is declared for DONE_STREAMING or CLOSED.
     */
    @Transitions({
        @Transition(in = READY, next = STREAMING, on = "sendStreamingData"),
        @Transition(in = STREAMING, on = "sendStreamingData") })
    public void sendStreamingData() {
      Log.i(TAG, "SENDING STREAMING DATA");
    }

    /**
     * Uses its argument rather than mWebSocket; when fired from doInBackground the two are the
     * same object. If the call throws ag, Error is reported, yet the state still moves to
     * SENT_PARAMS.
     */
    @Transition(in = INIT, next = SENT_PARAMS, on = "startStreaming")
    public void startStreaming(ae webSocket) {
      Log.i(TAG, "START CONNECTION");
      try {
        webSocket.f();
      } catch (ag e) {
        Log.w(TAG, e.toString());
        mTaskListener.onError(new BidiClientException(e.getCause()));
      }
    }
  }
}
