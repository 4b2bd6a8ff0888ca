/*
 * Runs one speech-to-text request over a bidirectional connection while audio from a
 * ChunkedAudioSource is streamed. start marks the client as listening, launches an
 * AudioRecordingTask when the source is a BluefrontAudioRecorder, builds the connection from a
 * signed or plain request URI plus the request headers, then runs a StreamingTask fed by the
 * source's consumer stream. Decoded server frames are routed to the streaming task's state
 * machine, and the inner task listener relays task callbacks to the request listener. The
 * mIsListening flag and mStreamingTask are shared by these callbacks; cancel resets the flag and,
 * if the task is still live, cancels and drops it.
 */
package com.amazon.blueshift.bluefront.androidbidi;

import android.util.Log;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.amazon.bluefront.streaming.model.BluefrontStreamingEndpoints;
import com.amazon.bluefront.streaming.model.server.SpeechToTextServerMessage;
import com.amazon.bluefront.streaming.model.server.message.TimeoutMessage;
import com.amazon.blueshift.asr.result.sirfv1.SIRF;
import com.amazon.blueshift.bluefront.android.audio.AudioRecorder;
import com.amazon.blueshift.bluefront.android.audio.BluefrontAudioRecorder;
import com.amazon.blueshift.bluefront.android.audio.ChunkedAudioSource;
import com.amazon.blueshift.bluefront.androidbidi.common.BluefrontCredential;
import com.amazon.blueshift.bluefront.androidbidi.connection.AWSV4Auth.AWSV4SigningProtocol;
import com.amazon.blueshift.bluefront.androidbidi.connection.AWSV4Auth.SigningProtocol;
import com.amazon.blueshift.bluefront.androidbidi.connection.SocketAdapter;
import com.amazon.blueshift.bluefront.androidbidi.request.BidiClientRequest;
import com.amazon.blueshift.bluefront.androidbidi.request.BidiClientRequestListener;
import com.amazon.blueshift.bluefront.androidbidi.task.AudioRecordingTask;
import com.amazon.blueshift.bluefront.androidbidi.task.AudioRecordingTaskListener;
import com.amazon.blueshift.bluefront.androidbidi.task.SpeechToTextStreamingTaskListener;
import com.amazon.blueshift.bluefront.androidbidi.task.StreamingTask;
import com.amazon.blueshift.bluefront.androidbidi.task.TaskHelper;
import com.amazon.blueshift.blueplex.core.channel.FailureReason;
import com.amazon.blueshift.blueplex.core.channel.Source;
import com.amazon.blueshift.blueplex.core.protocol.message.ProtocolMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.ServerMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.common.BinaryServerWrapperMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.common.UnknownMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.server.FailureMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.server.RequestRejectedMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.server.ServerStreamingCompletedMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.server.StreamingReadyMessage;
import com.amazon.blueshift.types.pryon.PreviewResult;
import com.b.a.a.ae;
import com.b.a.a.ag;
import com.b.a.a.ai;
import com.b.a.a.aj;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.b.c;
import javax.b.g;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

public class BidirectionalClient<T> {
    private static final String TAG = BidirectionalClient.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * True from start until stopRecording runs through stopListening or cancel; while it is set,
     * start refuses a second request and reports "busy" instead.
     */
    private final AtomicBoolean mIsListening = new AtomicBoolean(false);

    private ChunkedAudioSource mAudioSource;
    private Optional<BluefrontCredential> mCredentials;
    private BidiClientRequestListener<T> mRequestListener;
    private BidiClientRequest<T> mRequest;
    private StreamingTask mStreamingTask;

    /**
     * Recreated on every start, so each request's callbacks go through a fresh listener with its
     * own byte count.
     */
    private BidirectionalClient<T>.AudioAndStreamingTaskListenerImpl mTaskListener;

    /**
     * Request and audio source must be non-null; a null credential is allowed and makes
     * createConnection use the unsigned request URI.
     */
    public BidirectionalClient(final BidiClientRequest<T> request, ChunkedAudioSource audioSource, BluefrontCredential credential) {
        Preconditions.checkNotNull(request, "Bidi Request cannot be null.");
        Preconditions.checkNotNull(audioSource, "Audio Source cannot be null.");
        mRequest = request;
        mAudioSource = audioSource;
        mCredentials = Optional.fromNullable(credential);
    }

    /**
     * Builds the connection in three steps: resolve the URL, pass a SocketAdapter whose callbacks
     * dispatch server frames to the current streaming task, then apply every request header
     * including the encoded parameters. URL and encoding problems surface as BidiClientException,
     * I/O failures as BidiClientConnectionException, and start reports any of them through the
     * task listener.
     */
    private ae createConnection(final SigningProtocol signingProtocol) throws BidiClientException {
        // Determine Request URL, authenticating if credentials are available
        final String urlString;
        try {
            // With credentials the URI is signed by the given protocol, which is
            // AWSV4SigningProtocol when start() is called without arguments; without them the
            // plain URI string is used.
            if (mCredentials.isPresent()) {
                urlString = signingProtocol.sign(mRequest.getRequestUri(), mCredentials.get());
            } else {
                urlString = mRequest.getRequestUri().toString();
            }
        } catch (final MalformedURLException mue) {
            Log.w(TAG, mue.toString());
            throw new BidiClientException(mue);
        }

        Log.v(TAG, "Request URL: " + urlString);

        // Open the web socket for the request URL
        final ai webSocketsClient = new ai();

        final ae requestSocket;
        try {
            requestSocket = webSocketsClient.a(urlString);
            requestSocket.a(2);
        } catch (final IOException e) {
            Log.w(TAG, e.toString());
            throw new BidiClientConnectionException("Error establishing the connection", e);
        }

        // The adapter is created once per connection but reads mStreamingTask when each callback
        // runs, so frames that arrive before start stores the task, or after cancel drops it, are
        // ignored.
        final ae socketWithReceiver = requestSocket.a(new SocketAdapter() {
            public void onEntity(ServerMessage message) {
                // Reading the field once into a local keeps a concurrent cancel that nulls it from
                // causing a null dereference partway through dispatch.
                final StreamingTask streamingTask = mStreamingTask;
                if (streamingTask == null) {
                    return;
                }
                // The first matching message type wins, and a ServerMessage that matches none of
                // these branches is dropped without any call.
                if (message instanceof StreamingReadyMessage) {
                    //Server has confirmed it is ready for the streaming http data
                    streamingTask.getStateMachine().receivedConfirmation((StreamingReadyMessage)message);
                } else if (message instanceof RequestRejectedMessage) {
                    //Server has rejected the streaming request
                    streamingTask.getStateMachine().requestRejected((RequestRejectedMessage)message);
                } else if (message instanceof SpeechToTextServerMessage) {
                    //Received the results from the server
                    streamingTask.getStateMachine().receivedServerData((SpeechToTextServerMessage)message);
                } else if (message instanceof FailureMessage) {
                    // An ExceptionInInitializerError from this call chain is logged and swallowed
                    // so it does not escape the socket callback.
                    try {
                        //Server has sent an error message
                        streamingTask.getStateMachine().error(new FailureReason(Source.REMOTE, ((FailureMessage) message).getReason()));
                    } catch (final ExceptionInInitializerError e) {
                        Log.w(TAG, e.toString());
                    }
                } else if (message instanceof ServerStreamingCompletedMessage) {
                    try {
                        //Server has sent a completion message
                        streamingTask.getStateMachine().serverDataCompleted((ServerStreamingCompletedMessage) message);
                    } catch (final ExceptionInInitializerError e) {
                        Log.w(TAG, e.toString());
                    }
                } else if (message instanceof BinaryServerWrapperMessage) {
                    //Server has sent binary message
                    Log.d(TAG, "Received binary server wrapper message.");
                    streamingTask.getStateMachine().receivedServerBinaryData((BinaryServerWrapperMessage) message);
                } else if (message instanceof UnknownMessage) {
                    //Server has sent a message that can not be interpreted
                    Log.d(TAG, "Unknown Message Received.");
                    try {
                        streamingTask.getStateMachine().unparseableMessageReceived((UnknownMessage)message);
                    } catch (final ExceptionInInitializerError e) {
                        Log.w(TAG, e.toString());
                    }
                }
            }

            @Override
            public void onError(final ae webSocket, final ag response) {
                final StreamingTask streamingTask = mStreamingTask;
                if (streamingTask == null) {
                    return;
                }
                try {
                    // Socket errors become a FailureReason with Source.UNKNOWN and the response's
                    // string form as the reason.
                    streamingTask.getStateMachine().error(new FailureReason(Source.UNKNOWN, response.toString()));
                } catch (final ExceptionInInitializerError e) {
                    Log.w(TAG, e.toString());
                }
            }

            @Override
            public void onFrame(final ae webSocket, final aj frame) throws c {
                final String msg = frame.n();
                // The string from n() is decoded with the speech-to-text V1 server decoder.
                final Object decodedMessage = BluefrontStreamingEndpoints.SPEECH_TO_TEXT_V1.getProtocolType().getServerDecoder().decode(msg);
                // A ServerMessage goes through onEntity, any other ProtocolMessage goes to the
                // state machine's unhandled, and anything else, including null, throws
                // IllegalArgumentException out of onFrame.
                if (decodedMessage instanceof ServerMessage) {
                    onEntity((ServerMessage) decodedMessage);
                } else if (decodedMessage instanceof ProtocolMessage) {
                    Log.d(TAG, "Unhandled Message Received");
                    try {
                        final StreamingTask streamingTask = mStreamingTask;
                        if (streamingTask != null) {
                            streamingTask.getStateMachine().unhandled((ProtocolMessage)decodedMessage);
                        }
                    } catch (final ExceptionInInitializerError e) {
                        Log.w(TAG, e.toString());
                    }
                } else {
                    throw new IllegalArgumentException("Unexpected message type" + decodedMessage);
                }
            }

        });

        // If encoding throws, the failure is logged and reported to the caller as a
        // BidiClientException.
        try {
            // The request parameters are encoded into one string and added to the request's
            // headers as the single value of _PARAMS_, before the loop below reads those headers.
            final String serverConfiguration = BluefrontStreamingEndpoints.SPEECH_TO_TEXT_V1.getProtocolType().getClientEncoder()
                    .encode(mRequest.getRequestConfig().getRequestParameters().getParameters());
            mRequest.addHeaders(ImmutableMap.of("_PARAMS_", ImmutableList.of(serverConfiguration)));
        } catch (g e) {
            Log.w(TAG, e.toString());
            throw new BidiClientException(e);
        }

        ae webSocket = socketWithReceiver;
        // Each header value gets its own call and the returned object is carried forward; for
        // example, headers A=[x,y] and B=[z] make three calls.
        for (final Map.Entry<String, List<String>> header : mRequest.getHeaders().entrySet()) {
            for (int i = 0; i < header.getValue().size(); i++) {
                webSocket = webSocket.a(header.getKey(), header.getValue().get(i));
            }
        }

        return webSocket;
    }

    /**
     * Cancelling the audio source and clearing mIsListening lets a later start proceed; the
     * streaming task is not touched here.
     */
    private void stopRecording() {
        // stop recording
        mAudioSource.cancel();
        mIsListening.set(false);
    }

    /**
     * Stops recording, then cancels the streaming task if it is not already cancelled and nulls
     * the field, so later socket callbacks and onReady find no task and return early. The task
     * listener's close, error, failure and rejection callbacks all end here.
     */
    public void cancel() {
        Log.d(TAG, "Canceling request.");
        stopRecording();
        if (mStreamingTask != null && !mStreamingTask.isCancelled()) {
            mStreamingTask.cancel(false); // stop server connection
            mStreamingTask = null;
        }
    }

    public boolean isListening() {
        return mIsListening.get();
    }

    public void setBidiClientRequestListener(final BidiClientRequestListener requestListener) {
        // Rejects null; start throws IllegalStateException when the stored listener is a
        // NullBidiClientRequestListener.
        Preconditions.checkNotNull(requestListener, "Listener for Bidi Client Request cannot be null.");
        mRequestListener = requestListener;
    }

    public void start() {
        start(new AWSV4SigningProtocol());
    }

    public void start(final SigningProtocol signingProtocol) {
        Log.d(TAG, "Starting request.");

        if (mRequestListener instanceof BidiClientRequestListener.NullBidiClientRequestListener) {
            throw new IllegalStateException("No Request Listener set for this BidiClient");
        }

        // A second start while listening leaves the running request untouched and reports a "busy"
        // BidiClientException to the listener.
        if (mIsListening.get()) {
            mRequestListener.onError(new BidiClientException("BidiClient is busy."));
            return;
        }

        mIsListening.set(true);

        mTaskListener = new AudioAndStreamingTaskListenerImpl();

        // Only a BluefrontAudioRecorder source gets a recording task here; other sources get none,
        // and the StreamingTask still reads from getConsumerStream.
        if (mAudioSource instanceof BluefrontAudioRecorder) {
            final BluefrontAudioRecorder bluefrontAudioRecorder = (BluefrontAudioRecorder) mAudioSource;
            final AudioRecordingTask audioRecordingTask = new AudioRecordingTask(bluefrontAudioRecorder, mTaskListener);
            TaskHelper.execute(audioRecordingTask);
        }

        ae connection;
        // Recording may already be running, so a connection failure goes through the task
        // listener's onError, which cancels (stopping the audio source and clearing mIsListening)
        // before telling the request listener.
        try {
            connection = createConnection(signingProtocol);
        } catch (final Exception e) {
            mTaskListener.onError(new BidiClientException("Error occurs when creating connection", e));
            return;
        }

        // The task is stored before it runs so socket callbacks and onReady can reach it; audio
        // sending is switched on later by onReady through setStreamingAudio(true).
        mStreamingTask = new StreamingTask(connection, mTaskListener, mAudioSource.getConsumerStream());
        TaskHelper.execute(mStreamingTask);
    }

    /**
     * Ends capture without cancelling the streaming task, so that task keeps running and its
     * results still reach the listener; when nothing is listening it only logs.
     */
    public void stopListening() {
        Log.d(TAG, "Stop Listening.");
        if (isListening()) {
            stopRecording();
            mRequestListener.onEndOfSpeech();
        } else {
            Log.i(TAG, "No recognition is running.");
        }
    }

    /**
     * Receives callbacks from both the recording task and the streaming task and forwards them to
     * mRequestListener; the close, error, failure and rejection callbacks also call the outer
     * cancel.
     */
    private class AudioAndStreamingTaskListenerImpl extends SpeechToTextStreamingTaskListener implements AudioRecordingTaskListener {
        /**
         * Running total of bytes passed through onBufferReceived; for example, two 3200-byte
         * buffers give 6400.
         */
        int mTotalBytesRecorded = 0;

        private static final String TAG = "TaskListener";

        @Override
        public void onBeginningOfSpeech() {
            Log.i(TAG, "onBeginningOfSpeech");
            mRequestListener.onBeginningOfSpeech();
        }

        @Override
        public void onBufferReceived(byte[] audioBuffer) {
            mTotalBytesRecorded += audioBuffer.length;
            mRequestListener.onBufferReceived(audioBuffer);
        }

        @Override
        public void onClose() {
            Log.i(TAG, "Closing Threads.");
            BidirectionalClient.this.cancel();
        }

        @Override
        public void onError(final BidiClientException error) {
            Log.e(TAG, "onError: " + error.toString());
            // Cancelling before notifying means isListening() already returns false when the
            // listener sees the error.
            BidirectionalClient.this.cancel();
            mRequestListener.onError(error);
        }

        @Override
        public void onFailure(final FailureReason failureReason) {
            Log.e(TAG, "Failure: " + failureReason);
            // Here the listener is notified before cancel runs, so isListening() can still return
            // true inside its onError.
            mRequestListener.onError(new BidiClientException(failureReason.getCause()));
            BidirectionalClient.this.cancel();
        }

        @Override
        public void onMaxSpeechTimeout() {
            Log.i(TAG, "onMaxSpeechTimeout");
            mRequestListener.onMaxSpeechTimeout();
        }

        @Override
        public void onNoSpeechTimeout() {
            Log.i(TAG, "onNoSpeechTimeout");
            mRequestListener.onNoSpeechTimeout();
        }

        @Override
        public void onPreviewRecognition(final PreviewResult previewResult) {
            mRequestListener.onPreviewResults(previewResult);
        }

        @Override
        public void onReady() {
            Log.i(TAG, "Starting Asynchronous Audio Pusher");
            // Enables audio sending on the streaming task stored by the latest start; none after
            // a cancel, when Ready can still arrive.
            if (mStreamingTask != null) {
                mStreamingTask.setStreamingAudio(true);
            }
        }

        @Override
        public void onReadyForSpeech() {
            Log.i(TAG, "onReadyForSpeech");
            mRequestListener.onReadyForSpeech();
        }

        @Override
        public void onRecognition(final SIRF sirf) {
            // The SIRF is handed over as T through an unchecked cast, so no type check happens at
            // this point.
            mRequestListener.onBluefrontResults((T) sirf);
        }

        @Override
        public void onRequestRejection(final String description) {
            Log.e(TAG, "Request is rejected: " + description);
            BidirectionalClient.this.cancel();
            // The rejection description becomes the exception message.
            mRequestListener.onError(new BidiClientException(description));
        }

        @Override
        public void onRmsChanged(final float rmsdB) {
            mRequestListener.onRmsChanged(rmsdB);
        }

        @Override
        public void onSilenceDetected() {
            Log.i(TAG, "onSilenceDetected");
            mRequestListener.onSilenceDetected();
        }

        @Override
        public void onStreamingDone() {
            mRequestListener.onStreamingCompleted();
        }

        @Override
        protected void onTimeout(final TimeoutMessage.TimeoutType type) {
            Log.i(TAG, "Timeout Received: " + type);
            mRequestListener.onTimeoutMessage(type);
        }
    }
}
