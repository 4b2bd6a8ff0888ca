package com.amazon.blueshift.blueplex.core.protocol.machine;

import com.amazon.blueshift.blueplex.core.channel.BidirectionalChannel;
import com.amazon.blueshift.blueplex.core.channel.Session;
import com.amazon.blueshift.blueplex.core.concurrent.PerRequestSerializingExecutor;
import com.amazon.blueshift.blueplex.core.protocol.message.ClientMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.ProtocolMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.ServerMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.common.BinaryClientWrapperMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.common.BinaryServerWrapperMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.server.FailureMessage;
import com.amazon.blueshift.stream.Stream;
import com.amazon.blueshift.stream.StreamListener;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.mina.statemachine.StateMachine;
import org.apache.mina.statemachine.StateMachineFactory;
import org.apache.mina.statemachine.StateMachineProxyBuilder;
import org.apache.mina.statemachine.context.AbstractStateContextLookup;
import org.apache.mina.statemachine.context.StateContext;
import org.apache.mina.statemachine.context.StateContextFactory;
import org.apache.mina.statemachine.annotation.Transition;

public final class ProtocolValidatedChannelBuilder {
	
	private ProtocolValidatedChannelBuilder() { }
	
	/**
	 * 
	 * @param stream {@link Stream} of {@link ServerMessage} received from the remote server.
	 * @param session {@link Session} to use for communicating to the remote server.
	 * @param executor executor on which events from the input stream are delivered to the state machine.
	 * @return the channel whose outgoing messages are validated by the client protocol state machine.
	 */
	public static BidirectionalChannel<ClientMessage, ServerMessage> createClientChannel(
		final Stream<ServerMessage> stream,
		final Session<ClientMessage, ServerMessage> session,
		PerRequestSerializingExecutor executor) {
		
		// The context factory needs the channel, but the channel is built further down. The
		// factory reads this reference only when a context is created.
		final AtomicReference<BidirectionalChannel<ClientMessage, ServerMessage>> channel = new AtomicReference<>();
		// Incoming messages and errors that pass the state machine are put here. The channel
		// exposes this stream to its consumer.
		final Stream<ServerMessage> outputStream = new Stream<>();
		
		final ClientProtocolStateMachine protocolStateMachine = new ClientProtocolStateMachine();

		// The client machine starts in INIT.
		StateMachine protocolSpec = StateMachineFactory
                .getInstance(Transition.class)
                .create(ClientProtocolStateMachine.INIT, protocolStateMachine);
		final StateMachineHandler<ClientMessage, ServerMessage> stateMachine =
				new StateMachineProxyBuilder()
					.setStateContextLookup(new BidiStateMachineContextLookup<ClientMessage, ServerMessage>(new StateContextFactory() {
						@Override
						public StateContext create() {
							return new BidiStateMachineContext<>(channel.get(), outputStream);
						}
					}))
					.create(StateMachineHandler.class, protocolSpec);
		
		// One session per channel. Both incoming stream events and outgoing tellRemote calls
		// transition through it, so they share one state.
		final BidiStateMachineSession<ClientMessage, ServerMessage> sessionState = new BidiStateMachineSession<>();
		
		channel.set(new BidirectionalChannel<ClientMessage, ServerMessage>(outputStream, session) {
				// Outgoing messages are not sent directly. A transition sends them only if the
				// current state allows them; otherwise the catch-all handler closes the
				// connection.
				@Override public void tellRemote(ClientMessage message) {
					stateMachine.transition(sessionState, message);
				}
				@Override public void tellRemote(ByteBuffer buffer) {
					// Raw buffers are wrapped so they match the binary-data transitions.
					stateMachine.transition(sessionState, new BinaryClientWrapperMessage(buffer));					
				}
			});
		
		// Listen to the input stream sending events to the state machine, once the channel is
		// set, so a context made for a buffered event holds it.
		try {
			// Incoming events are delivered through the serializing executor, one at a time and in
			// arrival order.
			stream.asListenableStream(executor, new TransitionStreamHandler<>(stateMachine, sessionState));
		} catch (Exception e) {
			throw new RuntimeException("Error setting up listener", e);
		}
		
		return channel.get();
	}
	
	/**
	 * 
	 * @param stream {@link Stream} of {@link ClientMessage} received from the remote client.
	 * @param session {@link Session} to use for communicating to the remote client.
	 * @param executor executor on which events from the input stream are delivered to the state machine.
	 * @return the channel whose outgoing messages are validated by the server protocol state machine.
	 */
	public static BidirectionalChannel<ServerMessage, ClientMessage> createServerChannel(
		final Stream<ClientMessage> stream,
		final Session<ServerMessage, ClientMessage> session,
		PerRequestSerializingExecutor executor) {
		
		
		final AtomicReference<BidirectionalChannel<ServerMessage, ClientMessage>> channel = new AtomicReference<>();
		final Stream<ClientMessage> outputStream = new Stream<>();
		
		final ServerProtocolStateMachine protocolStateMachine = new ServerProtocolStateMachine();
		
		StateMachine protocolSpec = StateMachineFactory
                .getInstance(Transition.class)
                .create("Init", protocolStateMachine);
		final StateMachineHandler<ServerMessage, ClientMessage> stateMachine =
				new StateMachineProxyBuilder()
					.setStateContextLookup(new BidiStateMachineContextLookup<ServerMessage, ClientMessage>(new StateContextFactory() {
						@Override
						public StateContext create() {
							return new BidiStateMachineContext<>(channel.get(), outputStream);
						}
					}))
					.create(StateMachineHandler.class, protocolSpec);
		
		final BidiStateMachineSession<ServerMessage, ClientMessage> sessionState = new BidiStateMachineSession<>();
		
		channel.set(new BidirectionalChannel<ServerMessage, ClientMessage>(outputStream, session) {
				@Override public void tellRemote(ServerMessage message) {
					stateMachine.transition(sessionState, message);
				}
				@Override public void tellRemote(ByteBuffer buffer) {
					stateMachine.transition(sessionState, new BinaryServerWrapperMessage(buffer));
				}
			});
		
		// Listen to the input stream sending events to the state machine
		try {
			stream.asListenableStream(executor, new TransitionStreamHandler<>(stateMachine, sessionState));
		} catch (Exception e) {
			throw new RuntimeException("Error setting up listener", e);
		}
		
		return channel.get();
	}
	
	private static class BidiStateMachineContextLookup<LOCAL, REMOTE> extends AbstractStateContextLookup {

		public BidiStateMachineContextLookup(StateContextFactory factory) {
			super(factory);
		}

		@Override
		protected StateContext lookup(Object sessionState) {
			// The context lives on the session object, so each channel keeps its own.
			return ((BidiStateMachineSession<?, ?>) sessionState).getContext();
		}

		@Override
		protected void store(Object sessionState, StateContext context) {
			@SuppressWarnings("unchecked")
			BidiStateMachineSession<LOCAL, REMOTE> session = (BidiStateMachineSession<LOCAL, REMOTE>) sessionState;
			session.setContext((BidiStateMachineContext<LOCAL, REMOTE>) context);
		}

		@Override
		protected boolean supports(Class<?> sessionType) {
			// Only BidiStateMachineSession objects, or subclasses, can carry a context.
			return BidiStateMachineSession.class.isAssignableFrom(sessionType);
		}
	}
	
	private static final class TransitionStreamHandler<LOCAL extends ProtocolMessage, REMOTE extends ProtocolMessage> implements StreamListener<REMOTE> {
		private final StateMachineHandler<LOCAL, REMOTE> mStateMachine;
		private final BidiStateMachineSession<LOCAL, REMOTE> mSessionState;

		private TransitionStreamHandler(StateMachineHandler<LOCAL, REMOTE> stateMachine, BidiStateMachineSession<LOCAL, REMOTE> sessionState) {
			mStateMachine = stateMachine;
			mSessionState = sessionState;
		}

		@Override
		public void onEntity(REMOTE event) {
			mStateMachine.transition(mSessionState, event);
		}
		
		@Override
		public void onClose() {
			// Closing the input stream triggers no transition. The connection is closed by
			// completion, failure or abort handling.
			return;
		}

		@Override
		public void onError(Throwable cause) {
			// Report the stream error to the state machine as a failure
			mStateMachine.transition(mSessionState, new FailureMessage(cause, 500));
		}
	}
}
