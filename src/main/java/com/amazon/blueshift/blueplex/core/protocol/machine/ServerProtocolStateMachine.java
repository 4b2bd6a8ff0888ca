/*
 * Drives the server side of the protocol as an Apache MINA annotated state machine. A handler runs
 * when the current state lists a transition for it and the event carries a message of its
 * parameter type; it then moves the session to the transition's next state, or keeps it in place
 * when next is omitted. Client messages are passed inward by putting them on the context's output
 * stream, while server messages go to the peer through tellRemote. The normal path is Init,
 * ReceivedParams, ReadyToStream, Streaming, ClientDoneStreaming, Closed, and messages no child
 * state accepts fall through to the ROOT handlers, which close the connection.
 */
package com.amazon.blueshift.blueplex.core.protocol.machine;

import com.amazon.blueshift.blueplex.core.channel.FailureReason;
import com.amazon.blueshift.blueplex.core.channel.Session;
import com.amazon.blueshift.blueplex.core.channel.Source;
import com.amazon.blueshift.blueplex.core.protocol.message.ClientMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.ProtocolMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.ServerMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.client.AbortMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.client.ClientDataMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.client.ClientStreamingCompletedMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.client.ParametersMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.common.BinaryClientWrapperMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.common.BinaryServerWrapperMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.common.UnknownMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.server.FailureMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.server.RequestRejectedMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.server.ServerDataMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.server.ServerStreamingCompletedMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.server.StreamingReadyMessage;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.mina.statemachine.annotation.State;
import org.apache.mina.statemachine.annotation.Transition;
import org.apache.mina.statemachine.annotation.Transitions;

public class ServerProtocolStateMachine {
    /**
     * Parent of every other state, so transitions declared on ROOT are tried whenever the current
     * child state has none that accepts the event.
     */
    @State
    static final String ROOT = "RootState";

    @State(ROOT)
    public static final String INIT = "Init"; //No messages, connection initialized only.

    @State(ROOT)
    public static final String RECEIVED_PARAMS = "ReceivedParams";

    @State(ROOT)
    public static final String READY = "ReadyToStream";

    @State(ROOT)
    public static final String STREAMING = "Streaming";

    @State(ROOT)
    public static final String STREAMING_COMPLETE = "ClientDoneStreaming";

    @State(ROOT)
    public static final String CLOSED = "Closed";

    private static final Logger LOG = LoggerFactory.getLogger(ServerProtocolStateMachine.class);

    ServerProtocolStateMachine() {
    }

    /**
     * Only valid in Init, so a second ParametersMessage in any later state finds no transition
     * there and falls through to the ROOT handlers.
     */
    @Transitions({
            @Transition(in = INIT, next = RECEIVED_PARAMS),
    })
    public void receiveParameters(final BidiStateMachineSession<ServerMessage, ClientMessage> session, final ParametersMessage msg) {

        session.getContext()
                .getStateMachineOutputStream()
                .put(msg);

        // While the handler runs the session still reports the old state, so this logs Init ->
        // ReceivedParams at debug level.
        StateMachineLogHelper.logStateChange(LOG, "receiveParameters", session, RECEIVED_PARAMS);
    }

    /**
     * The server produces StreamingReadyMessage once it accepts the parameters; sending it moves
     * the session to ReadyToStream, the first state where data may flow.
     */
    @Transitions({
            @Transition(in = RECEIVED_PARAMS, next = READY),
    })
    public void parametersValidated(final BidiStateMachineSession<ServerMessage, ClientMessage> session, final StreamingReadyMessage msg) throws IOException {
        session.tellRemote(msg);

        StateMachineLogHelper.logStateChange(LOG, "parametersValidated", session, READY);
    }

    /**
     * Rejection is only possible before validation, from Init or ReceivedParams.
     */
    @Transitions({
            @Transition(in = { RECEIVED_PARAMS, INIT }, next = CLOSED),
    })
    public void requestRejected(final BidiStateMachineSession<ServerMessage, ClientMessage> session, final RequestRejectedMessage msg) throws IOException {
        // The finally block logs and closes the connection even when sending the rejection throws,
        // and the IOException still propagates after the close.
        try {
            session.tellRemote(msg);
        } finally {
            StateMachineLogHelper.logStateChange(LOG, "requestRejected", session, CLOSED);

            session.closeConnection(Session.ClosureCode.UNEXPECTED, "Invalid Request");
        }
    }

    /**
     * No next state, so server data can be sent any number of times while ready, streaming or
     * after the client has finished, without changing state.
     */
    @Transitions({
            @Transition(in = READY),
            @Transition(in = STREAMING),
            @Transition(in = STREAMING_COMPLETE),
    })
    public void sendingServerDataMessage(BidiStateMachineSession<ServerMessage, ClientMessage> session, ServerDataMessage msg) throws IOException {
        session.tellRemote(msg);

        StateMachineLogHelper.logState(LOG, "sendingResultMessage", session);
    }

    @Transitions({
            @Transition(in = READY),
            @Transition(in = STREAMING),
            @Transition(in = STREAMING_COMPLETE),
    })
    public void sendingServerBinaryDataMessage(BidiStateMachineSession<ServerMessage, ClientMessage> session, BinaryServerWrapperMessage msg) throws IOException {
        // Only the wrapped buffer is written to the peer, not the wrapper object.
        session.tellRemote(msg.getBuffer());

        StateMachineLogHelper.logState(LOG, "sendingBinaryResultMessage", session);
    }

    /**
     * Also allowed from ReadyToStream, so a client that sends no data can go straight to
     * ClientDoneStreaming.
     */
    @Transitions({
            @Transition(in = READY, next = STREAMING_COMPLETE),
            @Transition(in = STREAMING, next = STREAMING_COMPLETE),
    })
    public void receivedStreamEndClient(BidiStateMachineSession<ServerMessage, ClientMessage> session, ClientStreamingCompletedMessage msg) {
        session.getContext()
                .getStateMachineOutputStream()
                .put(msg);

        StateMachineLogHelper.logStateChange(LOG, "receivedStreamEndClient", session, STREAMING_COMPLETE);
    }

    /**
     * The server may end its results from ReadyToStream or Streaming too, which closes the session
     * even if the client has not sent ClientStreamingCompletedMessage.
     */
    @Transitions({
            @Transition(in = STREAMING_COMPLETE, next = CLOSED),
            @Transition(in = READY, next = CLOSED),
            @Transition(in = STREAMING, next = CLOSED),
    })
    public void serverDataStreamCompleted(BidiStateMachineSession<ServerMessage, ClientMessage> session, ServerStreamingCompletedMessage msg) throws IOException {
        session.tellRemote(msg);

        StateMachineLogHelper.logStateChange(LOG, "resultsCompleted", session, CLOSED);
    }

    /**
     * The first data message moves ReadyToStream to Streaming; later ones keep Streaming, where
     * logStateChange sees no change and logs only at trace level.
     */
    @Transitions({
            @Transition(in = READY, next = STREAMING),
            @Transition(in = STREAMING),
    })
    public void streamDataReceived(BidiStateMachineSession<ServerMessage, ClientMessage> session, ClientDataMessage msg) {
        session.getContext()
                .getStateMachineOutputStream()
                .put(msg);

        StateMachineLogHelper.logStateChange(LOG, "streamDataReceived", session, STREAMING);
    }

    /**
     * Binary counterpart of streamDataReceived; the wrapper itself, not its buffer, goes on the
     * output stream.
     */
    @Transitions({
            @Transition(in = READY, next = STREAMING),
            @Transition(in = STREAMING),
    })
    public void streamBinaryDataReceived(BidiStateMachineSession<ServerMessage, ClientMessage> session, BinaryClientWrapperMessage msg) {
        session.getContext()
                .getStateMachineOutputStream()
                .put(msg);

        StateMachineLogHelper.logStateChange(LOG, "streamDataReceived", session, STREAMING);
    }

    /**
     * Listed for every child state, so an unparseable message is logged and dropped in place
     * instead of reaching the ROOT handlers and closing the connection.
     */
    @Transition(in = { INIT, READY, STREAMING, RECEIVED_PARAMS, STREAMING_COMPLETE, CLOSED })
    public void unparseableMessageReceived(final BidiStateMachineSession<ServerMessage, ClientMessage> session, UnknownMessage msg) {
        LOG.debug("Unparseable Message Encountered, Ignoring...");
        StateMachineLogHelper.logState(LOG, "unparseableMessageReceived", session);
    }


    /**
     * Each cleanup step has its own try block, so failing to notify the peer or write the stream,
     * which can happen once the connection is gone, does not skip the later steps, and nothing is
     * rethrown.
     */
    @Transition(in = ROOT, next = CLOSED)
    public void error(final BidiStateMachineSession<ServerMessage, ClientMessage> session, final FailureMessage msg) {
        try {
            session.tellRemote(msg);
        } catch (Exception e) {
            LOG.trace("Failed to send failure message to remote (may be expected if connection already closed): {}", e.getMessage());
        }

        try {
            // A status code of 400 blames the remote side and anything else the local side; for
            // example 400 gives REMOTE and 500 gives LOCAL.
            final Source source = msg.getReasonStatusCode() == 400 ? Source.REMOTE : Source.LOCAL;
            session.getContext()
                    .getStateMachineOutputStream()
                    .putError(new FailureMessageException(new FailureReason(source, msg.getReason())));
        } catch (Exception e) {
            LOG.trace("Failed to write to output stream (may be expected if connection already closed): {}", e.getMessage());
        }

        try {
            session.closeConnection(Session.ClosureCode.UNEXPECTED, "Server failure");
        } catch (Exception e) {
            LOG.trace("Error closing session, ignoring", e);
        }

        LOG.debug("FailureMessage encountered {}", msg.getReason());
        StateMachineLogHelper.logStateChange(LOG, "error", session, CLOSED);
    }

    /**
     * Reachable from any state, including Closed; the abort is passed inward as an ordinary
     * message rather than as an error.
     */
    @Transition(in = ROOT, next = CLOSED)
    public void abort(final BidiStateMachineSession<ServerMessage, ClientMessage> session, final AbortMessage msg) {
        try {
            session.getContext()
                    .getStateMachineOutputStream()
                    .put(msg);
        } catch (Exception e) {
            LOG.trace("Failed to write to output stream (may be expected if connection already closed): {}", e.getMessage());
        }

        try {
            session.closeConnection(Session.ClosureCode.UNEXPECTED, "Client abort");
        } catch (Exception e) {
            LOG.trace("Error closing session, ignoring", e);
        }

        LOG.debug("AbortMessage encountered {}", msg.getReason());
        StateMachineLogHelper.logStateChange(LOG, "abort", session, CLOSED);
    }

    /**
     * Accepts any ProtocolMessage, so it catches what no other transition took, reports it as an
     * IllegalStateException naming the message class and current state, and closes the connection.
     */
    @Transition(in = ROOT, next = CLOSED)
    public void unhandled(final BidiStateMachineSession<ServerMessage, ClientMessage> session, final ProtocolMessage msg) {
        try {
            session.getContext()
                    .getStateMachineOutputStream()
                    .putError(new IllegalStateException("Unhandled protocolMessage " + msg.getClass().getSimpleName() + " in state " + session.getContext().getCurrentState().getId()));
        } catch (Exception e) {
            LOG.trace("Failed to write to output stream (may be expected if connection already closed): {}", e.getMessage());
        }

        try {
            session.closeConnection(Session.ClosureCode.UNEXPECTED, "Server failure");
        } catch (Exception e) {
            LOG.trace("Error closing session, ignoring", e);
        }

        LOG.debug("Unhandled message encountered: {}", msg);
        StateMachineLogHelper.logStateChange(LOG, "unhandled", session, CLOSED);
    }
}
