/*
 * Declares, through MINA annotations, the client side of the protocol. Outgoing client messages
 * and incoming server messages both arrive as events with a BidiStateMachineSession, and the
 * matching method either sends them through the session or puts them on the context's output
 * stream. A request moves from INIT to READY on StreamingReadyMessage, to STREAMING on the first
 * data, to DONE_STREAMING once the client finishes, then to CLOSED on server completion. Every
 * substate has ROOT as parent, so an event a substate does not handle is tried against ROOT's
 * abort, error and unhandled transitions, each of which moves to CLOSED and closes the session.
 */
package com.amazon.blueshift.blueplex.core.protocol.machine;

import com.amazon.blueshift.blueplex.core.channel.FailureReason;
import com.amazon.blueshift.blueplex.core.channel.Session;
import com.amazon.blueshift.blueplex.core.channel.Source;
import com.amazon.blueshift.blueplex.core.client.Abortable;
import com.amazon.blueshift.blueplex.core.protocol.message.ClientMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.ProtocolMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.ServerMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.client.AbortMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.client.ClientDataMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.client.ClientStreamingCompletedMessage;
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

public class ClientProtocolStateMachine {
	
	private static final Logger LOG = LoggerFactory.getLogger(ClientProtocolStateMachine.class);

	/**
	 * Parent of every other state; it is never entered itself, since the builder starts the
	 * machine in INIT.
	 */
	@State
	static final String ROOT = "RootState";
	
    @State(ROOT)
    public static final String INIT = "Initialized";
    @State(ROOT)
    public static final String READY = "ReadyToStream";
    @State(ROOT)
    public static final String STREAMING = "Streaming";
    @State(ROOT)
    public static final String DONE_STREAMING = "AwaitRestOfResults";
    @State(ROOT)
    public static final String CLOSED = "Closed";
    
    /**
     * Package-private; instances are made in this package and handed to StateMachineFactory, which
     * reads the annotated methods.
     */
    ClientProtocolStateMachine() {}

    /*
     * State Transitions
     */
    
    //We don't limit by state! The client can abort at any time. 
    @Transition(in=ROOT, next=CLOSED)
    public void abort(BidiStateMachineSession<ClientMessage, ServerMessage> session, AbortMessage message) throws IOException {
        // The finally block closes the connection even when sending the abort throws, so a failed
        // send still ends in CLOSED with the session closed; the error put is then skipped.
        try {
	    	session.tellRemote(message);
	    	// A CANCEL abort ends without an error; any other abort type puts a failure with
	    	// source LOCAL carrying the abort reason.
	    	if(message.getAbortType() != Abortable.AbortType.CANCEL)
	    		session.getContext().getStateMachineOutputStream().putError(new FailureMessageException(new FailureReason(Source.LOCAL, message.getReason())));
        } finally {
	        StateMachineLogHelper.logStateChange(LOG, "abort", session, CLOSED);
        	session.closeConnection(Session.ClosureCode.UNEXPECTED, "Aborted[" + message + "]");
        }
    }
    
    /**
     * CLOSED handles AbortMessage itself, so this matches before ROOT's abort is tried, and a late
     * abort neither sends nor closes again.
     */
    @Transition(in=CLOSED)
    public void abortAfterClosed(BidiStateMachineSession<ClientMessage, ServerMessage> session, AbortMessage message) {
    	LOG.debug("Ignoring Abort in CLOSED state");
    }
    
    
    //We don't close the connection right here because we should receive a DONE message from the server
    @Transitions({
        // Only READY or STREAMING may finish client data; in DONE_STREAMING a second completion,
        // or more ClientDataMessage, falls to ROOT's unhandled and closes with PROTOCOL_ERROR.
        @Transition(in = STREAMING, next = DONE_STREAMING),
        @Transition(in = READY, next = DONE_STREAMING)
    })
    public void doneStreamingClientData(BidiStateMachineSession<ClientMessage, ServerMessage> session, ClientStreamingCompletedMessage message) throws IOException {
        session.tellRemote(message);
        StateMachineLogHelper.logStateChange(LOG, "sendingStreamData", session, DONE_STREAMING);
    }
    
    @Transition(in = ROOT, next = CLOSED)
    public void error(BidiStateMachineSession<ClientMessage, ServerMessage> session, FailureMessage message) {
    	LOG.error("Error message received {}", message.getReason());
        try {
        	// Status 400 is blamed on the local side; any other code, such as the 500 the stream
        	// listener builds for a stream error, is reported as REMOTE.
        	Source source = message.getReasonStatusCode() == 400 ? Source.LOCAL : Source.REMOTE;
        	session.getContext().getStateMachineOutputStream().putError(new FailureMessageException(new FailureReason(source, message.getReason())));
        } finally {
	        StateMachineLogHelper.logStateChange(LOG, "error", session, CLOSED);
	        session.closeConnection(Session.ClosureCode.UNEXPECTED, "Failed: " + message.getReason());
        }
    }

    @Transition(in = INIT, next = READY)
    public void receivedConfirmation( BidiStateMachineSession<ClientMessage, ServerMessage> session, StreamingReadyMessage message) {
        // Passes the server's readiness on to the reader before the client may send data.
        session.getContext().getStateMachineOutputStream().put(message);
        StateMachineLogHelper.logStateChange(LOG, "receivedConfirmation", session, READY);
    }

    @Transitions({
        // The first server result moves READY to STREAMING; transitions with no next keep the
        // current state, so later results leave STREAMING or DONE_STREAMING unchanged, which is
        // why only logState is called.
        @Transition(in = READY, next = STREAMING),
        @Transition(in = STREAMING),
        @Transition(in = DONE_STREAMING)
    })
    public void receivedServerData(BidiStateMachineSession<ClientMessage, ServerMessage> session, ServerDataMessage message) {
        session.getContext().getStateMachineOutputStream().put(message);
        StateMachineLogHelper.logState(LOG, "receivedResult", session);
    }
        
    @Transitions({
        @Transition(in = READY, next = STREAMING),
        @Transition(in = STREAMING),
        @Transition(in = DONE_STREAMING)
    })
    public void receivedServerBinaryData(BidiStateMachineSession<ClientMessage, ServerMessage> session, BinaryServerWrapperMessage message) {
        session.getContext().getStateMachineOutputStream().put(message);
        StateMachineLogHelper.logState(LOG, "receivedServerBinaryData", session);
    }
    
    // If it completes, we're actually done, disconnect!
    @Transition(in = DONE_STREAMING, next = CLOSED)
    public void serverDataCompleted(BidiStateMachineSession<ClientMessage, ServerMessage> session, ServerStreamingCompletedMessage message) {
        // A ServerStreamingCompletedMessage ends the exchange only after the client has sent its
        // completion; in other substates it reaches unhandled. The finally still closes normally
        // if putting to the stream throws.
        try {
        	session.getContext().getStateMachineOutputStream().put(message);
        } finally {
	        StateMachineLogHelper.logStateChange(LOG, "resultsCompleted", session, CLOSED);
	        session.closeConnection(Session.ClosureCode.NORMAL, "Completed successfully.");
        }
    }

    @Transitions({
        // Outgoing data is allowed before or during streaming; sending moves READY to STREAMING.
        @Transition(in = READY, next = STREAMING),
        @Transition(in = STREAMING)
    })
    public void sendingStreamData(BidiStateMachineSession<ClientMessage, ServerMessage> session, ClientDataMessage message) throws IOException {
        session.tellRemote(message);
        StateMachineLogHelper.logStateChange(LOG, "sendingStreamData", session, STREAMING);
    }
    
    @Transitions({
        @Transition(in = READY, next = STREAMING),
        @Transition(in = STREAMING)
    })
    public void sendingStreamByteData(BidiStateMachineSession<ClientMessage, ServerMessage> session, BinaryClientWrapperMessage message) throws IOException {
        // Only the wrapped buffer is sent, through the session's byte path rather than as an
        // object.
        session.tellRemote(message.getBuffer());
        StateMachineLogHelper.logStateChange(LOG, "sendingStreamByteData", session, STREAMING);
    }

    
    /**
     * A rejection is only valid before streaming is confirmed; the message is still passed to the
     * reader, then the session closes with PROTOCOL_ERROR.
     */
    @Transitions(@Transition(in = INIT, next = CLOSED))
    public void requestRejected(BidiStateMachineSession<ClientMessage, ServerMessage> session, RequestRejectedMessage message) {
        try {
            session.getContext().getStateMachineOutputStream().put(message);
        } finally {
	        StateMachineLogHelper.logStateChange(LOG, "requestRejected", session, CLOSED);
	        session.closeConnection(Session.ClosureCode.PROTOCOL_ERROR, "Request Rejected [" + message.getReason() + "]");
	    }
    }
    
    /**
     * Listing every substate keeps UnknownMessage from reaching ROOT's unhandled, so unparseable
     * messages are dropped without closing.
     */
    @Transition(in = {INIT, READY, STREAMING, DONE_STREAMING, CLOSED})
    public void unparseableMessageReceived( BidiStateMachineSession<ClientMessage, ServerMessage> session, UnknownMessage message) {
    	LOG.debug("Unparseable Message Encountered, Ignoring...");
    	StateMachineLogHelper.logState(LOG, "unparseableMessageReceived", session);
    }
       
    // -------------------------------------------------------------------------
    // ---- Transition for all other messages NOT being handled ----------------
    // -------------------------------------------------------------------------

    @Transition(in = ROOT, next = CLOSED)
    public void unhandled(BidiStateMachineSession<ClientMessage, ServerMessage> session, ProtocolMessage message) {
        // Reached for messages with no transition in the current substate, such as server data in
        // INIT; the message is dropped and the session closed with PROTOCOL_ERROR.
        LOG.error("Unhandled Message, ignoring and closing connection... {}", message);
        StateMachineLogHelper.logStateChange(LOG, "unhandled", session, CLOSED);
        session.closeConnection(Session.ClosureCode.PROTOCOL_ERROR, "Unsupported Msg[" + message + "]");
    }
}
