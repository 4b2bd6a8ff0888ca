/*
 * Stand-in for the speech recognition service, which can't be had here. A websocket server on loopback that speaks
 * the streaming speech-to-text protocol at /speech/text/v1 with the project's own message classes, coders and
 * blueplex server-side protocol code (ServerProtocolEndpoint and its protocol state machine): it reads the _PARAMS_
 * header (raw JSON, or Base64 with "paramEncoding: Base64"), answers StreamingReady, takes the binary audio, sends
 * preview results while audio arrives, the final RecognitionData after StreamingComplete, then
 * ServerStreamingCompleted; it rejects a request whose parameters it cannot read.
 *
 * Recognition itself is not done: the transcript it answers is a setting given when it starts (constructor
 * argument, or -Dspeech.transcript). Previews reveal that transcript word by word, one word per PREVIEW_EVERY_MS of
 * audio received; the final result carries all of it with the audio's real length.
 *
 * Start: mvn -q compile exec:java -Dexec.mainClass=standin.speech.SpeechServer -Dspeech.transcript="hello world"
 *        [-Dspeech.server.host=127.0.0.1] [-Dspeech.server.port=38123]
 */
package standin.speech;

import com.amazon.bluefront.streaming.model.BluefrontStreamingEndpoints;
import com.amazon.bluefront.streaming.model.client.SpeechToTextClientMessage;
import com.amazon.bluefront.streaming.model.client.message.SpeechToTextParametersMessage;
import com.amazon.bluefront.streaming.model.server.SpeechToTextServerMessage;
import com.amazon.bluefront.streaming.model.server.message.AudioLocation;
import com.amazon.bluefront.streaming.model.server.message.PreviewRecognitionDataMessage;
import com.amazon.bluefront.streaming.model.server.message.RecognitionDataMessage;
import com.amazon.blueshift.asr.result.sirfv1.SIRF;
import com.amazon.blueshift.blueplex.core.authentication.AuthenticatedIdentity;
import com.amazon.blueshift.blueplex.core.channel.AbortReason;
import com.amazon.blueshift.blueplex.core.channel.EncodeException;
import com.amazon.blueshift.blueplex.core.channel.FailureReason;
import com.amazon.blueshift.blueplex.core.channel.Session;
import com.amazon.blueshift.blueplex.core.channel.Source;
import com.amazon.blueshift.blueplex.core.protocol.message.ClientMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.ServerMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.server.RequestRejectedMessage;
import com.amazon.blueshift.blueplex.core.server.ResultWriter;
import com.amazon.blueshift.blueplex.core.server.ServerConnection;
import com.amazon.blueshift.blueplex.core.server.ServerEndpointResponder;
import com.amazon.blueshift.blueplex.core.server.ServerProtocolEndpoint;
import com.amazon.blueshift.blueplex.core.server.SessionCompleter;
import com.amazon.blueshift.blueplex.jsr356.common.AuthenticationUtils;
import com.amazon.blueshift.blueplex.jsr356.common.WebSocketConstants;
import com.amazon.blueshift.blueplex.jsr356.common.coder.ParametersDecoderUtils;
import com.amazon.blueshift.data.format.DataFormat;
import com.amazon.blueshift.data.format.DataFormatHelper;
import com.google.common.base.Optional;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import com.google.common.net.MediaType;

public final class SpeechServer extends WebSocketServer {
    static final int PREVIEW_EVERY_MS = 500;

    private final String[] mWords;
    private final ExecutorService mDispatcher = Executors.newCachedThreadPool();
    private final CountDownLatch mStarted = new CountDownLatch(1);
    private final AtomicInteger mSessionIds = new AtomicInteger();

    public SpeechServer(final String host, final int port, final String transcript) {
        super(new InetSocketAddress(host, port));
        // A blank transcript gives no words, so no preview is ever sent and the final result
        // carries an empty transcript.
        mWords = transcript.trim().isEmpty() ? new String[0] : transcript.trim().split("\\s+");
        setReuseAddr(true);
    }

    public static void main(final String[] args) throws InterruptedException {
        final String transcript = System.getProperty("speech.transcript");
        if (transcript == null) {
            throw new IllegalArgumentException("give the transcript to answer with -Dspeech.transcript=...");
        }
        final SpeechServer server = new SpeechServer(System.getProperty("speech.server.host", "127.0.0.1"),
                Integer.getInteger("speech.server.port", 38123), transcript);
        server.startAndWait();
        System.out.println("speech stand-in listening on ws://" + server.getAddress().getHostString() + ":"
                + server.getPort() + BluefrontStreamingEndpoints.SPEECH_TO_TEXT_V1.getEndpointPath());
        Thread.currentThread().join();
    }

    /** Starts the server and returns once it listens. */
    public void startAndWait() throws InterruptedException {
        start();
        mStarted.await();
    }

    @Override
    public void onStart() {
        mStarted.countDown();
    }

    @Override
    public void onOpen(final WebSocket conn, final ClientHandshake handshake) {
        if (!handshake.getResourceDescriptor().startsWith(BluefrontStreamingEndpoints.SPEECH_TO_TEXT_V1.getEndpointPath())) {
            // A path that does not start with the speech endpoint is closed with 1008 before any
            // Connection is attached, which is why onClose and onError check for a null
            // attachment.
            conn.close(CloseFrame.POLICY_VALIDATION, "unknown endpoint " + handshake.getResourceDescriptor());
            return;
        }
        final Connection session = new Connection(conn, "stand-in-" + mSessionIds.incrementAndGet());
        conn.setAttachment(session);
        session.mEndpoint.onOpen(session);

        String params = handshake.getFieldValue(WebSocketConstants.USER_PARAMS_KEY);
        if (WebSocketConstants.BASE64.equals(handshake.getFieldValue(WebSocketConstants.PARAM_ENCODING_KEY))) {
            params = ParametersDecoderUtils.decodeBase64(params);
        }
        ClientMessage message;
        try {
            message = BluefrontStreamingEndpoints.SPEECH_TO_TEXT_V1.getProtocolType().getClientDecoder().decode(params);
        } catch (Exception e) {
            message = null;
        }
        if (message instanceof SpeechToTextParametersMessage) {
            session.mEndpoint.onMessage(session, message);
        } else {
            try {
                session.sendObject(new RequestRejectedMessage("cannot read the request parameters"));
            } catch (EncodeException e) {
                // the connection is closed below either way
            }
            session.close(Session.ClosureCode.PROTOCOL_ERROR, "Invalid Request");
        }
    }

    @Override
    public void onMessage(final WebSocket conn, final String text) {
        final Connection session = conn.getAttachment();
        try {
            session.mEndpoint.onMessage(session,
                    BluefrontStreamingEndpoints.SPEECH_TO_TEXT_V1.getProtocolType().getClientDecoder().decode(text));
        } catch (Exception e) {
            session.mEndpoint.onError(session, e);
        }
    }

    @Override
    public void onMessage(final WebSocket conn, final ByteBuffer audio) {
        final Connection session = conn.getAttachment();
        session.mEndpoint.onBinaryMessage(session, audio);
    }

    @Override
    public void onClose(final WebSocket conn, final int code, final String reason, final boolean remote) {
        final Connection session = conn.getAttachment();
        if (session != null) {
            // Only close code 1000 counts as a normal close; any other code, 1001 going away
            // included, is passed on as UNEXPECTED.
            session.mEndpoint.onClose(session,
                    code == CloseFrame.NORMAL ? Session.ClosureCode.NORMAL : Session.ClosureCode.UNEXPECTED, reason);
        }
    }

    @Override
    public void onError(final WebSocket conn, final Exception ex) {
        final Connection session = conn == null ? null : conn.<Connection>getAttachment();
        if (session != null) {
            session.mEndpoint.onError(session, ex);
        }
    }

    @Override
    public void stop() throws InterruptedException {
        super.stop();
        mDispatcher.shutdown();
    }

    /** One websocket connection as the blueplex server endpoint sees it. */
    private final class Connection implements Session<ServerMessage, ClientMessage> {
        private final WebSocket mConn;
        private final String mId;
        final ServerProtocolEndpoint<SpeechToTextParametersMessage, SpeechToTextClientMessage, SpeechToTextServerMessage>
                mEndpoint = new ServerProtocolEndpoint<>(new Recognizer(), mDispatcher);

        Connection(final WebSocket conn, final String id) {
            mConn = conn;
            mId = id;
        }

        @Override
        public void sendObject(final ServerMessage message) throws EncodeException {
            try {
                mConn.send(BluefrontStreamingEndpoints.SPEECH_TO_TEXT_V1.getProtocolType().getServerEncoder().encode(message));
            } catch (javax.b.g e) {
                throw new EncodeException("cannot encode " + message, e);
            }
        }

        @Override
        public void sendBytes(final ByteBuffer buffer) {
            mConn.send(buffer);
        }

        @Override
        public void close(final ClosureCode closedReason, final String errorMessage) {
            // NORMAL and PROTOCOL_ERROR map to websocket codes 1000 and 1002; every other closure
            // code is sent as 1011.
            mConn.close(closedReason == ClosureCode.NORMAL ? CloseFrame.NORMAL
                    : closedReason == ClosureCode.PROTOCOL_ERROR ? CloseFrame.PROTOCOL_ERROR : CloseFrame.UNEXPECTED_CONDITION,
                    errorMessage);
        }

        @Override
        public String getId() {
            return mId;
        }

        @Override
        public boolean isOpen() {
            return mConn.isOpen();
        }

        @Override
        public Optional<AuthenticatedIdentity> getIdentity() {
            return AuthenticationUtils.principalToIdentity(null);
        }
    }

    /** The speech-to-text side of one request: counts the audio and answers with the configured transcript. */
    private final class Recognizer
            extends ServerEndpointResponder<SpeechToTextParametersMessage, SpeechToTextClientMessage, SpeechToTextServerMessage> {
        private DataFormat mFormat;
        private boolean mPreviews;
        private ResultWriter<SpeechToTextServerMessage> mWriter;
        private int mAudioBytes;
        private int mWordsShown;

        Recognizer() {
            super(SpeechToTextParametersMessage.class, SpeechToTextClientMessage.class, SpeechToTextServerMessage.class);
        }

        @Override
        public boolean onParameters(final Optional<AuthenticatedIdentity> identity,
                final SpeechToTextParametersMessage parameters) {
            mFormat = DataFormatHelper.fromMediaType(MediaType.parse(parameters.getAudioFormatContentType()));
            mPreviews = parameters.getParams() == null || parameters.getParams().getRecognitionParams() == null
                    || parameters.getParams().getRecognitionParams().isPreviewResultNeeded();
            return true;
        }

        @Override
        public void onWriterReady(final ResultWriter<SpeechToTextServerMessage> writer) {
            mWriter = writer;
        }

        @Override
        public void onBinaryData(final ByteBuffer buffer) {
            mAudioBytes += buffer.remaining();
            // With a ten-word transcript and 1200 ms of audio so far, 1200 / 500 gives 2, so the
            // preview shows the first two words; a new preview goes out only when this count
            // grows.
            final int words = Math.min(mWords.length, mFormat.convertOffsetToMilliseconds(mAudioBytes) / PREVIEW_EVERY_MS);
            if (mPreviews && words > mWordsShown) {
                mWordsShown = words;
                send(new PreviewRecognitionDataMessage(SIRF.fromString(String.join(" ", Arrays.copyOf(mWords, words)))));
            }
        }

        @Override
        public void onStreamingCompleted(final SessionCompleter completer) {
            send(new RecognitionDataMessage(SIRF.fromString(String.join(" ", mWords)),
                    new AudioLocation(mFormat.convertOffsetToMilliseconds(mAudioBytes), mAudioBytes)));
            try {
                completer.serverDataComplete();
            } catch (IOException e) {
                onFailure(new FailureReason(Source.LOCAL, e.toString()));
            }
        }

        private void send(final SpeechToTextServerMessage message) {
            try {
                mWriter.sendResult(message);
            } catch (IOException e) {
                onFailure(new FailureReason(Source.LOCAL, e.toString()));
            }
        }

        @Override
        public void onConnectionEstablished(final ServerConnection connection) {
        }

        @Override
        public void onData(final SpeechToTextClientMessage message) {
        }

        @Override
        public void onAbort(final AbortReason reason) {
        }

        @Override
        public void onFailure(final FailureReason reason) {
            System.err.println("speech stand-in: " + reason);
        }

        @Override
        public void onClose() {
        }
    }
}
