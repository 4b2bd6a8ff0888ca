/*
 * Exercises the client request machinery and the protocol-validated channels without a network. An
 * in-memory ConnectionManager wires the client endpoint to a ServerProtocolEndpoint through two
 * linked Pipe sessions, so a message one side sends is delivered on the same thread to the other
 * side's endpoint. SpeechResponder plays the client: it streams audio once ready and records
 * previews, final text, rejections and failures. CountingServer plays the server: it accepts only
 * en_US and answers with a byte count when streaming completes. The other tests build single
 * channels over a Pipe or a failing session to check message-order enforcement, messages that
 * arrived early, and how failures propagate.
 */
package com.amazon.blueshift.blueplex.core.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.common.base.Optional;
import com.google.common.util.concurrent.MoreExecutors;
import com.amazon.bluefront.streaming.model.BluefrontStreamingEndpoints;
import com.amazon.bluefront.streaming.model.BluefrontStreamingEndpointsTest;
import com.amazon.bluefront.streaming.model.client.SpeechToTextClientMessage;
import com.amazon.bluefront.streaming.model.client.message.SpeechToTextParametersMessage;
import com.amazon.bluefront.streaming.model.server.SpeechToTextServerMessage;
import com.amazon.bluefront.streaming.model.server.message.AudioLocation;
import com.amazon.bluefront.streaming.model.server.message.PreviewRecognitionDataMessage;
import com.amazon.bluefront.streaming.model.server.message.RecognitionDataMessage;
import com.amazon.blueshift.asr.result.sirfv1.SIRF;
import com.amazon.blueshift.blueplex.core.authentication.AuthenticatedIdentity;
import com.amazon.blueshift.blueplex.core.channel.AbortReason;
import com.amazon.blueshift.blueplex.core.channel.BidirectionalChannel;
import com.amazon.blueshift.blueplex.core.channel.Endpoint;
import com.amazon.blueshift.blueplex.core.channel.FailureReason;
import com.amazon.blueshift.blueplex.core.channel.Session;
import com.amazon.blueshift.blueplex.core.concurrent.PerRequestSerializingExecutor;
import com.amazon.blueshift.blueplex.core.protocol.machine.FailureMessageException;
import com.amazon.blueshift.blueplex.core.protocol.machine.ProtocolValidatedChannelBuilder;
import com.amazon.blueshift.blueplex.core.protocol.message.ClientMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.ServerMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.client.ClientStreamingCompletedMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.server.StreamingReadyMessage;
import com.amazon.blueshift.blueplex.core.protocol.spec.EndpointSpec;
import com.amazon.blueshift.blueplex.core.server.ResultWriter;
import com.amazon.blueshift.blueplex.core.server.ServerConnection;
import com.amazon.blueshift.blueplex.core.server.ServerEndpointResponder;
import com.amazon.blueshift.blueplex.core.server.ServerProtocolEndpoint;
import com.amazon.blueshift.blueplex.core.server.SessionCompleter;
import com.amazon.blueshift.blueplex.jsr356.client.auth.WebSocketRequestSigner;
import com.amazon.blueshift.blueplex.jsr356.common.WebSocketJsonProtocol;
import com.amazon.blueshift.stream.BlockingReadableStream;
import com.amazon.blueshift.stream.Stream;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

/** A client request and a server endpoint talk through the protocol-validated channels and their state machines. */
public class ClientTest {
    /**
     * The client, the server endpoints and the serializing executors all share this pool.
     * shutdownNow after each test stops threads still running.
     */
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();

    @After
    public void tearDown() {
        mExecutor.shutdownNow();
    }

    /** A speech request's client side: sends the audio when ready, records what comes back. */
    public static final class SpeechResponder extends ClientEndpointResponder<SpeechToTextParametersMessage,
            SpeechToTextClientMessage, SpeechToTextServerMessage> {
        /**
         * Raw audio, sent in chunks of 3200 bytes, which is 100 ms of 16 kHz 16-bit mono audio.
         */
        private final byte[] mAudio;
        /**
         * These fields are written from callback threads and read by the test thread after closed
         * is counted down, hence the synchronized list and the volatile fields.
         */
        public final List<String> previews = Collections.synchronizedList(new ArrayList<String>());
        public volatile String text;
        public volatile String rejection;
        public volatile FailureReason failure;
        /**
         * onClose counts this down once, and the tests wait on it for the exchange to end whatever
         * the outcome.
         */
        public final CountDownLatch closed = new CountDownLatch(1);

        public SpeechResponder(byte[] audio) {
            super(SpeechToTextParametersMessage.class, SpeechToTextClientMessage.class, SpeechToTextServerMessage.class);
            mAudio = audio;
        }

        @Override
        public void onReady(DataWriter<SpeechToTextClientMessage> writer) {
            try {
                // Each chunk holds at most 3200 bytes and the last takes the remainder. 16000
                // bytes go as five full chunks, and 51200 bytes go as sixteen.
                for (int i = 0; i < mAudio.length; i += 3200) {
                    writer.sendData(ByteBuffer.wrap(mAudio, i, Math.min(3200, mAudio.length - i)));
                }
                // doneStreaming follows the last chunk; in CountingServer it leads to
                // onStreamingCompleted, which sends the reply.
                writer.doneStreaming();
            } catch (Exception e) {
                // The override declares no checked exceptions, so send failures are rethrown
                // wrapped in AssertionError.
                throw new AssertionError(e);
            }
        }

        @Override
        public void onResult(SpeechToTextServerMessage result) {
            // Previews accumulate in arrival order. Each final RecognitionDataMessage overwrites
            // text, so only the last final result is kept. Any other message type is ignored.
            if (result instanceof PreviewRecognitionDataMessage) {
                previews.add(((PreviewRecognitionDataMessage) result).getResult().toBestTokenString());
            } else if (result instanceof RecognitionDataMessage) {
                text = ((RecognitionDataMessage) result).getSirf().toBestTokenString();
            }
        }

        @Override
        public void onRequestRejection(String reason) {
            rejection = reason;
        }

        @Override
        public void onFailure(FailureReason reason) {
            failure = reason;
        }

        @Override
        public void onClose() {
            closed.countDown();
        }

        @Override
        public void onBinaryResult(ByteBuffer buffer) {
        }
    }

    /** Server side: takes en_US requests and answers with how much audio it got. */
    private static final class CountingServer extends ServerEndpointResponder<SpeechToTextParametersMessage,
            SpeechToTextClientMessage, SpeechToTextServerMessage> {
        /**
         * Null until onWriterReady runs, and onStreamingCompleted relies on it having run first.
         */
        private ResultWriter<SpeechToTextServerMessage> mWriter;
        /**
         * Total bytes of binary audio received. The 16000 bytes of the in-memory test produce the
         * reply got 16000 bytes.
         */
        private int mBytes;

        CountingServer() {
            super(SpeechToTextParametersMessage.class, SpeechToTextClientMessage.class, SpeechToTextServerMessage.class);
        }

        @Override public boolean onParameters(Optional<AuthenticatedIdentity> identity, SpeechToTextParametersMessage p) {
            // The returned boolean decides whether the parameters are accepted, and only the
            // locale en_US passes.
            return "en_US".equals(p.getLocale());
        }
        @Override public void onWriterReady(ResultWriter<SpeechToTextServerMessage> writer) { mWriter = writer; }
        @Override public void onBinaryData(ByteBuffer buffer) { mBytes += buffer.remaining(); }
        @Override public void onStreamingCompleted(SessionCompleter completer) {
            try {
                // The result is sent before serverDataComplete, so it precedes the completion. Its
                // AudioLocation spans from 0 to the byte count.
                mWriter.sendResult(new RecognitionDataMessage(SIRF.fromString("got " + mBytes + " bytes"), new AudioLocation(0, mBytes)));
                completer.serverDataComplete();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        @Override public void onConnectionEstablished(ServerConnection connection) { }
        @Override public void onData(SpeechToTextClientMessage message) { }
        @Override public void onAbort(AbortReason reason) { }
        @Override public void onFailure(FailureReason reason) { }
        @Override public void onClose() { }
    }

    /** One side of an in-memory connection: what it sends arrives at the other side's endpoint. */
    private static final class Pipe<L, R> implements Session<L, R> {
        /**
         * mOwner is the endpoint that receives what the opposite side sends, and mPeer is the
         * opposite Pipe. Both links are set after construction. A null peer makes sends only
         * record, and a null owner makes close only mark the state.
         */
        Endpoint<L, R> mOwner;
        Pipe<R, L> mPeer;
        volatile boolean mOpen = true;
        /**
         * Every object and buffer handed to this side's send methods, recorded before delivery, so
         * tests can see what a channel let through.
         */
        final List<Object> mSent = Collections.synchronizedList(new ArrayList<>());
        volatile ClosureCode mClosedWith;

        /**
         * Delivery runs on the caller's thread straight into the peer's endpoint, so a send
         * returns only after the receiving side has handled the message.
         */
        @Override public void sendObject(L message) { mSent.add(message); if (mPeer != null) mPeer.mOwner.onMessage(mPeer, message); }
        @Override public void sendBytes(ByteBuffer buffer) { mSent.add(buffer); if (mPeer != null) mPeer.mOwner.onBinaryMessage(mPeer, buffer); }
        /**
         * The mOpen check stops the recursion. Closing one side notifies its owner and then closes
         * the peer, whose close calls back here and stops because mOpen is already false.
         */
        @Override public void close(ClosureCode code, String reason) {
            if (mOpen) {
                mOpen = false;
                mClosedWith = code;
                if (mOwner != null) mOwner.onClose(this, code, reason);
                if (mPeer != null) mPeer.close(code, reason);
            }
        }
        @Override public String getId() { return "pipe"; }
        @Override public boolean isOpen() { return mOpen; }
        @Override public Optional<AuthenticatedIdentity> getIdentity() { return Optional.absent(); }
    }

    /**
     * Ignores the host, port, connection type, spec and signer. Each connectToServer call builds a
     * fresh linked pair, so every connection gets its own CountingServer and byte count.
     */
    private final class InMemoryConnections implements ConnectionManager<WebSocketJsonProtocol, WebSocketRequestSigner> {
        @SuppressWarnings("unchecked")
        @Override
        public <P extends com.amazon.blueshift.blueplex.core.protocol.message.client.ParametersMessage,
                C extends com.amazon.blueshift.blueplex.core.protocol.message.client.ClientDataMessage,
                S extends com.amazon.blueshift.blueplex.core.protocol.message.server.ServerDataMessage> void connectToServer(
                P parameters, Endpoint<ClientMessage, ServerMessage> client, String host, short port, ConnectionType type,
                EndpointSpec<P, C, S, WebSocketJsonProtocol> spec, Optional<WebSocketRequestSigner> signer) {
            Pipe<ClientMessage, ServerMessage> clientSide = new Pipe<>();
            Pipe<ServerMessage, ClientMessage> serverSide = new Pipe<>();
            clientSide.mOwner = client;
            clientSide.mPeer = serverSide;
            // The cast through Endpoint<?, ?> is unchecked, which the SuppressWarnings on this
            // method covers.
            serverSide.mOwner = (Endpoint<ServerMessage, ClientMessage>) (Endpoint<?, ?>) new ServerProtocolEndpoint<>(new CountingServer(), mExecutor);
            serverSide.mPeer = clientSide;
            // Opening the server side first means anything the client sends from its onOpen
            // already reaches an opened server endpoint.
            serverSide.mOwner.onOpen(serverSide);
            client.onOpen(clientSide);
            // the parameters travel with the connection request, as in the websocket's _PARAMS_ header
            serverSide.mOwner.onMessage(serverSide, parameters);
        }
    }

    /**
     * InMemoryConnections never reads the host and port given here, and it delivers everything on
     * the caller's thread or the shared executor.
     */
    private SpeechResponder request(SpeechToTextParametersMessage parameters) throws InterruptedException {
        Client<WebSocketJsonProtocol, WebSocketRequestSigner> client = Client.<WebSocketJsonProtocol, WebSocketRequestSigner>builder()
                .setHost("in-memory").setPort(1).setConnectionType(ConnectionType.INSECURE)
                .setConnectionManager(new InMemoryConnections()).setExecutor(mExecutor).build();
        // 16000 zero bytes, half a second of 16 kHz 16-bit mono audio, sent as five chunks.
        SpeechResponder responder = new SpeechResponder(new byte[16000]);
        client.connectAsync(ClientRequest.<SpeechToTextParametersMessage, SpeechToTextClientMessage, SpeechToTextServerMessage,
                WebSocketJsonProtocol, WebSocketRequestSigner>builder()
                .setEndpoint(BluefrontStreamingEndpoints.SPEECH_TO_TEXT_V1).setRequestParameters(parameters)
                .setResponder(responder).build());
        // connectAsync returns at once, so the test waits up to 10 s for onClose. A false result
        // means the exchange never closed.
        assertTrue(responder.closed.await(10, TimeUnit.SECONDS));
        return responder;
    }

    @Test
    public void requestExchangesParametersDataAndCompletion() throws InterruptedException {
        // The expected text appears only if CountingServer accepted these parameters, which it
        // does only for en_US, and received all 16000 bytes.
        SpeechResponder responder = request(BluefrontStreamingEndpointsTest.parameters("r-1"));
        assertNull(responder.failure);
        assertEquals("got 16000 bytes", responder.text);
    }

    @Test
    public void messageOutOfProtocolIsRefused() throws Exception {
        // A Pipe with no owner or peer only records sends and the closure code.
        Pipe<ClientMessage, ServerMessage> session = new Pipe<>();
        BidirectionalChannel<ClientMessage, ServerMessage> channel = ProtocolValidatedChannelBuilder.createClientChannel(
                new Stream<ServerMessage>(), session, new PerRequestSerializingExecutor(mExecutor));
        // completing the stream before the server said it is ready breaks the protocol
        channel.tellRemote(new ClientStreamingCompletedMessage());
        // The out-of-order message never reaches the session. The channel closes the session with
        // PROTOCOL_ERROR instead of throwing to the caller, since a throw here would fail the
        // test.
        assertTrue(session.mSent.isEmpty());
        assertEquals(Session.ClosureCode.PROTOCOL_ERROR, session.mClosedWith);
    }

    @Test
    public void aMessageThatCameBeforeTheChannelWasBuiltLeavesTheChannelWorking() throws Exception {
        // The server's ready message is queued on the incoming stream before the channel exists.
        // The channel must still take it into account, or the completion sent next would be out of
        // order and refused as in the previous test.
        Stream<ServerMessage> ready = new Stream<>();
        ready.put(new StreamingReadyMessage());
        Pipe<ClientMessage, ServerMessage> client = new Pipe<>();
        // directExecutor runs all work on this thread, so the send has happened by the time the
        // assertion runs.
        ProtocolValidatedChannelBuilder.createClientChannel(ready, client,
                new PerRequestSerializingExecutor(MoreExecutors.directExecutor())).tellRemote(new ClientStreamingCompletedMessage());
        assertEquals(1, client.mSent.size());

        // The mirror case on the server side: parameters queued before the channel is built must
        // let StreamingReadyMessage go out.
        Stream<ClientMessage> parameters = new Stream<>();
        parameters.put(BluefrontStreamingEndpointsTest.parameters("r-1"));
        Pipe<ServerMessage, ClientMessage> server = new Pipe<>();
        ProtocolValidatedChannelBuilder.createServerChannel(parameters, server,
                new PerRequestSerializingExecutor(MoreExecutors.directExecutor())).tellRemote(new StreamingReadyMessage());
        assertEquals(1, server.mSent.size());
    }

    @Test
    public void serverFailureReachesItsReaderWhenTheSendFails() throws Exception {
        // A session whose sends always throw and which reports itself closed.
        Session<ServerMessage, ClientMessage> gone = new Session<ServerMessage, ClientMessage>() {
            @Override public void sendObject(ServerMessage message) { throw new IllegalStateException("not connected"); }
            @Override public void sendBytes(ByteBuffer buffer) { throw new IllegalStateException("not connected"); }
            @Override public void close(ClosureCode code, String reason) { }
            @Override public String getId() { return "gone"; }
            @Override public boolean isOpen() { return false; }
            @Override public Optional<AuthenticatedIdentity> getIdentity() { return Optional.absent(); }
        };
        Stream<ClientMessage> incoming = new Stream<>();
        BidirectionalChannel<ServerMessage, ClientMessage> channel = ProtocolValidatedChannelBuilder.createServerChannel(
                incoming, gone, new PerRequestSerializingExecutor(mExecutor));
        BlockingReadableStream<ClientMessage> reader = channel.getRemoteStream().asBlockingStream();
        // The IOException put on the incoming stream must reach the reader even though every send
        // on this session throws. It arrives wrapped as FailureMessageException rather than as the
        // IOException itself.
        incoming.putError(new IOException("connection reset"));
        // read blocks for up to 5 s. A timeout or a non-error element fails the check.
        assertTrue(reader.read(5, TimeUnit.SECONDS).getError() instanceof FailureMessageException);
    }
}
