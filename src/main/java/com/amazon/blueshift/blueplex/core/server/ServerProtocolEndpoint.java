/*
 * Bridges a transport session to a ServerEndpointResponder. The transport callbacks push client
 * messages, binary frames and errors into mIncomingStream under its lock. onOpen builds a
 * protocol-validated channel from that stream, the session and the executor, then attaches
 * ServerStreamHandler as a listener on the channel's remote stream. The listener dispatches each
 * message by type: parameters lead to an accept or reject reply, data goes to the responder, and
 * failures, aborts and completion become responder callbacks. onOpen has to run before onClose or
 * any dispatch, because both dereference mChannel.
 */
package com.amazon.blueshift.blueplex.core.server;

import com.google.common.base.Optional;
import com.amazon.blueshift.blueplex.core.authentication.AuthenticatedIdentity;
import com.amazon.blueshift.blueplex.core.channel.AbortReason;
import com.amazon.blueshift.blueplex.core.channel.BidirectionalChannel;
import com.amazon.blueshift.blueplex.core.channel.EncodeException;
import com.amazon.blueshift.blueplex.core.channel.Endpoint;
import com.amazon.blueshift.blueplex.core.channel.FailureReason;
import com.amazon.blueshift.blueplex.core.channel.Session;
import com.amazon.blueshift.blueplex.core.channel.Source;
import com.amazon.blueshift.blueplex.core.concurrent.PerRequestSerializingExecutor;
import com.amazon.blueshift.blueplex.core.protocol.machine.FailureMessageException;
import com.amazon.blueshift.blueplex.core.protocol.machine.ProtocolValidatedChannelBuilder;
import com.amazon.blueshift.blueplex.core.protocol.message.ClientMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.ServerMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.client.AbortMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.client.ClientDataMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.client.ClientStreamingCompletedMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.client.ParametersMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.common.BinaryClientWrapperMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.server.FailureMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.server.RequestRejectedMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.server.ServerDataMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.server.StreamingReadyMessage;
import com.amazon.blueshift.stream.Stream;
import com.amazon.blueshift.stream.StreamListener;

import java.nio.ByteBuffer;
import java.util.concurrent.Executor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.exception.ExceptionUtils;

/*
 * Sits as the end point for a session and passes the incoming client
 * messages to a ServerEndpointResponder.
 */
public class ServerProtocolEndpoint<P extends ParametersMessage, C extends ClientDataMessage, S extends ServerDataMessage>
        implements Endpoint<ServerMessage, ClientMessage> {
    private static final Logger LOG = LoggerFactory.getLogger(ServerProtocolEndpoint.class);

    /**
     * Not final because it is only assigned in onOpen; until then it is null, and onClose and
     * ServerStreamHandler rely on it being set.
     */
    private BidirectionalChannel<ServerMessage, ClientMessage> mChannel;
    private final ServerEndpointResponder<P, C, S> mServerHandler;
    /**
     * Holds inbound client messages and errors. The transport callbacks and onClose lock on it, so
     * nothing is put between an isClosed check and the close.
     */
    private final Stream<ClientMessage> mIncomingStream;
    /**
     * Wraps the supplied dispatcher. The connection-established notification and the stream
     * listener both run through it.
     */
    private final PerRequestSerializingExecutor mRequestListenExecutor;

    public ServerProtocolEndpoint(ServerEndpointResponder<P, C, S> handler, Executor dispatcher) {
        this.mServerHandler = handler;
        this.mIncomingStream = new Stream<>();
        this.mRequestListenExecutor = new PerRequestSerializingExecutor(dispatcher);
    }

    // Messages arriving after the incoming stream has been closed are discarded.
    @Override
    public void onBinaryMessage(Session<ServerMessage, ClientMessage> session, ByteBuffer buffer) {
        // The isClosed check and the put happen under one lock, so a concurrent onClose cannot
        // close the stream between the two steps.
        synchronized (mIncomingStream) {
            if (!mIncomingStream.isClosed()) {
                // Binary frames are wrapped so they share the stream with typed messages;
                // ServerStreamHandler.onEntity tells them apart by instanceof.
                mIncomingStream.put(new BinaryClientWrapperMessage(buffer));
            } else {
                LOG.warn("Discarding binary message received after close()");
            }
        }
    }

    @Override
    public void onClose(Session<ServerMessage, ClientMessage> session, Session.ClosureCode code, String message) {
        LOG.debug("Session {} closed with reason {} (closed normally? {})",
                session.getId(), message, (code == Session.ClosureCode.NORMAL ? "yes" : "no"));

        synchronized (mIncomingStream) {
            // Closing under the lock means later onMessage, onBinaryMessage and onError calls see
            // isClosed and drop their input with a log line.
            this.mIncomingStream.close();
        }

        // Close the remote side as well so that sources waiting for data are shut down.
        mChannel.getRemoteStream().close();
    }

    @Override
    public void onError(Session<ServerMessage, ClientMessage> session, Throwable err) {
        synchronized (mIncomingStream) {
            if (!mIncomingStream.isClosed()) {
                // Errors are queued on the stream like messages rather than handled here, and
                // reach the responder through ServerStreamHandler.onError.
                mIncomingStream.putError(err);
            } else {
                LOG.debug("Discarding error received after close()", err);
            }
        }
    }

    @Override
    public void onMessage(Session<ServerMessage, ClientMessage> session, ClientMessage message) {
        synchronized (mIncomingStream) {
            if (!mIncomingStream.isClosed()) {
                mIncomingStream.put(message);
            } else {
                LOG.warn("Discarding message received after close() {}", message);
            }
        }
    }

    @Override
    public void onOpen(Session<ServerMessage, ClientMessage> session) {
        LOG.debug("Session {} opened.", session.getId());
        // Wrap the current communication channel
        this.mChannel = ProtocolValidatedChannelBuilder.createServerChannel(
                mIncomingStream,
                session,
                mRequestListenExecutor);

        // Anything thrown while scheduling the notification or attaching the listener is put into
        // the incoming stream as an error instead of escaping onOpen.
        try {
            // Attach a processor so that once messages are available they
            // are sent to the handler on the request executor.
            ServerStreamHandler handler = new ServerStreamHandler(session.getIdentity());
            // The responder learns of the connection on the request executor, not on the transport
            // thread. The ServerConnection it receives writes through the same validated mChannel.
            mRequestListenExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // Notify the server that the connection has been established
                    ServerProtocolEndpoint.this.mServerHandler.onConnectionEstablished(new ServerConnection(mChannel));
                }
            });

            // Attach the handler to the remote stream to handle incoming data from the client
            this.mChannel.getRemoteStream().asListenableStream(mRequestListenExecutor,
                    handler);
        } catch (Exception e) {
            this.mIncomingStream.putError(e);
        }
    }

    /**
     * Listener on the channel's remote stream. It turns each client message and stream event into
     * a responder callback and replies on mChannel where the protocol calls for it.
     */
    private class ServerStreamHandler implements StreamListener<ClientMessage> {
        /**
         * Identity taken from the session at open time and passed to every onParameters call of
         * this connection.
         */
        private final Optional<AuthenticatedIdentity> mIdentity;

        public ServerStreamHandler(Optional<AuthenticatedIdentity> identity) {
            this.mIdentity = identity;
        }

        @Override
        public void onClose() {
            // Forwarded when the listened stream closes; the endpoint's onClose closes that
            // stream.
            ServerProtocolEndpoint.this.mServerHandler.onClose();
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onEntity(ClientMessage message) throws EncodeException {
            // The first matching instanceof wins, so a message implementing more than one of these
            // types is dispatched by the earliest branch.
            if (message instanceof ParametersMessage) {
                // Checks the runtime class against the responder's declared parameter class before
                // the unchecked cast to P. A subclass of P passes, while an unrelated class
                // throws, outside the try below, so the exception leaves onEntity.
                if (!ServerProtocolEndpoint.this.mServerHandler.getParameterMessageType()
                        .isAssignableFrom(message.getClass())) {
                    throw new IllegalArgumentException(
                            "Unexpected parameter class type " + message.getClass());
                }

                // Any exception from onParameters, onWriterReady or the ready reply is turned into
                // a RequestRejectedMessage carrying the exception's message, which may be null.
                try {
                    // StreamingReadyMessage is sent before onWriterReady, so the client is told
                    // the stream is set up before the responder gets a writer and can send
                    // results.
                    if (ServerProtocolEndpoint.this.mServerHandler.onParameters(mIdentity,
                            (P) message)) {
                        // If we are notified the parameters have been accepted,
                        // we need to notify the end point our stream is setup
                        ServerProtocolEndpoint.this.mChannel.tellRemote(new StreamingReadyMessage());

                        // The handler may now write results to the client
                        ServerProtocolEndpoint.this.mServerHandler.onWriterReady(
                                new ResultWriter<S>(mChannel));
                    } else {
                        // A false return sends a fixed rejection text, and no ResultWriter is
                        // created for this call.
                        ServerProtocolEndpoint.this.mChannel.tellRemote(new RequestRejectedMessage(
                                "Parameters not accepted"));
                    }
                } catch (Exception ex) {
                    // An EncodeException from this reply is not caught here; it propagates out of
                    // onEntity, which declares it.
                    ServerProtocolEndpoint.this.mChannel.tellRemote(
                            new RequestRejectedMessage(ex.getMessage()));
                }
            } else if (message instanceof BinaryClientWrapperMessage) {
                // Raw buffers skip the type check and go straight to onBinaryData.
                ServerProtocolEndpoint.this.mServerHandler.onBinaryData(
                        ((BinaryClientWrapperMessage) message).getBuffer());
            } else if (message instanceof ClientDataMessage) {
                // Same class guard as for parameters, but here the exception text omits the
                // offending class.
                if (!ServerProtocolEndpoint.this.mServerHandler.getClientDataMessageType()
                        .isAssignableFrom(message.getClass())) {
                    throw new IllegalArgumentException("Unexpected data message class type");
                }

                ServerProtocolEndpoint.this.mServerHandler.onData((C) message);
            } else if (message instanceof FailureMessage) {
                // A client-sent failure becomes a REMOTE FailureReason holding only its reason
                // text; the status code is not passed on.
                ServerProtocolEndpoint.this.mServerHandler.onFailure(new FailureReason(
                        Source.REMOTE,
                        ((FailureMessage) message).getReason()));
            } else if (message instanceof AbortMessage) {
                AbortMessage abort = (AbortMessage) message;
                ServerProtocolEndpoint.this.mServerHandler.onAbort(new AbortReason(
                        Source.REMOTE,
                        abort.getAbortType(),
                        abort.getReason()));
            } else if (message instanceof ClientStreamingCompletedMessage) {
                // A new SessionCompleter on the same channel lets the responder send
                // ServerStreamingCompletedMessage once it has finished writing.
                ServerProtocolEndpoint.this.mServerHandler.onStreamingCompleted(
                        new SessionCompleter(mChannel));
            } else {
                // Unknown message types are logged and ignored
                LOG.error("Unexpected message {}", message);
            }
        }

        @Override
        public void onError(Throwable t) {
            // A FailureMessageException already carries a FailureReason, which is passed on
            // unchanged; any other throwable becomes a LOCAL failure whose text is its full stack
            // trace.
            if (t instanceof FailureMessageException) {
                ServerProtocolEndpoint.this.mServerHandler.onFailure(((FailureMessageException) t).getReason());
            } else {
                ServerProtocolEndpoint.this.mServerHandler.onFailure(new FailureReason(
                        Source.LOCAL,
                        ExceptionUtils.getStackTrace(t)));
            }
        }
    }
}
