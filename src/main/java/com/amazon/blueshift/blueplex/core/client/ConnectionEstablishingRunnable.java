/*
 * Opens one client connection and routes the server's replies to a ClientEndpointResponder. run()
 * builds a per-request serializing executor and a ClientProtocolEndpoint, then asks the
 * ConnectionManager to connect. Setup exceptions become FailureReasons for the responder and fail
 * the shared close future. Once the channel exists, ConnectionCallbackHandler tells the responder
 * and attaches a RemoteMessageRoutingListener to the server stream, which sends each server
 * message by type to a responder callback. The close future completes normally when the remote
 * stream closes and exceptionally on setup failure, so a waiter learns how the request ended.
 */
package com.amazon.blueshift.blueplex.core.client;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.SettableFuture;
import com.amazon.blueshift.blueplex.core.authentication.AuthenticationRequestSigner;
import com.amazon.blueshift.blueplex.core.channel.BidirectionalChannel;
import com.amazon.blueshift.blueplex.core.channel.ConnectionCallback;
import com.amazon.blueshift.blueplex.core.channel.FailureReason;
import com.amazon.blueshift.blueplex.core.channel.Source;
import com.amazon.blueshift.blueplex.core.concurrent.PerRequestSerializingExecutor;
import com.amazon.blueshift.blueplex.core.protocol.machine.FailureMessageException;
import com.amazon.blueshift.blueplex.core.protocol.message.ClientMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.ServerMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.client.ClientDataMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.client.ParametersMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.common.BinaryServerWrapperMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.server.FailureMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.server.RequestRejectedMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.server.ServerDataMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.server.ServerStreamingCompletedMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.server.StreamingReadyMessage;
import com.amazon.blueshift.blueplex.core.protocol.spec.EndpointSpec;
import com.amazon.blueshift.blueplex.core.protocol.spec.ProtocolType;
import com.amazon.blueshift.stream.StreamListener;

import java.util.concurrent.Executor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.exception.ExceptionUtils;

class ConnectionEstablishingRunnable<P extends ParametersMessage, C extends ClientDataMessage, S extends ServerDataMessage, T extends ProtocolType, A extends AuthenticationRequestSigner<?, ?>> implements Runnable {
	private static final Logger LOG = LoggerFactory.getLogger(ConnectionEstablishingRunnable.class);
	
	private final Optional<A> mAuthenticationSigner;
	private final String mHost;
	private final ConnectionType mType;
	private final EndpointSpec<P, C, S, T> mSpec;
	private final ConnectionManager<T, A> mConnectionManager;
	private final ClientEndpointResponder<P, C, S> mHandler;
	private final Executor mExecutor;
	/**
	 * Shared with the caller and completed by onClose, by run() or by onChannelEstablished. A
	 * Guava SettableFuture keeps only its first outcome, so later set or setException calls are
	 * ignored.
	 */
	private final SettableFuture<Object> mCloseFuture;
	/**
	 * Kept as a short and passed unchanged to connectToServer.
	 */
	private final short mPort;
	private final P mParameters;
	
	public ConnectionEstablishingRunnable(final SettableFuture<Object> closeFuture, 
			final String host,
			short port,
			final ConnectionType type,
			final P parameters,
			final EndpointSpec<P, C, S, T> spec,
			final Optional<A> authSigner,
			final ConnectionManager<T, A> connectionManager,
			final ClientEndpointResponder<P, C, S> handler,
			final Executor callbackExecutor) {
		
		mCloseFuture = Preconditions.checkNotNull(closeFuture, "closeFuture cannot be null");
		mHost = Preconditions.checkNotNull(host, "host cannot be null");
		mPort = port;
		mType = Preconditions.checkNotNull(type, "type cannot be null");
		mSpec = Preconditions.checkNotNull(spec, "spec cannot be null");
		mAuthenticationSigner = Preconditions.checkNotNull(authSigner, "authSigner cannot be null");
		mConnectionManager = Preconditions.checkNotNull(connectionManager, "connectionManager cannot be null");
		mHandler = Preconditions.checkNotNull(handler, "handler cannot be null");
		mParameters = Preconditions.checkNotNull(parameters, "parameters cannot be null");
		mExecutor = Preconditions.checkNotNull(callbackExecutor, "callbackExecutor cannot be null");
	}
	
	@Override
	public void run() {
		// Each run builds a new serializing executor over the shared callback executor. The
		// endpoint, the callback handler and the remote stream listener all use it.
		final PerRequestSerializingExecutor perRequestExecutor = new PerRequestSerializingExecutor(mExecutor);
		final ClientProtocolEndpoint endpoint = new ClientProtocolEndpoint(new ConnectionCallbackHandler(perRequestExecutor), perRequestExecutor);
		
		try {
	 	
			// Failure shows up here as an exception. Success is reported through
			// ConnectionCallbackHandler.onChannelEstablished rather than a return value.
			mConnectionManager.connectToServer(mParameters, endpoint, mHost, mPort, mType, mSpec, mAuthenticationSigner);
		} catch (final ConnectionEstablishmentException e) {
			// The failure side comes from the cause's Source, e.g. THROTTLED gives LOCAL and
			// SERVER_ERROR gives REMOTE. The full stack trace becomes the reason text.
			final FailureReason reason =  new FailureReason(e.getFailureCause().getFailureSource(), ExceptionUtils.getStackTrace(e));
			mHandler.onFailure(reason);
			// The responder gets the generic failure callback, then the establishment one, on this
			// thread. Only then does the close future fail, so a waiter wakes after both callbacks
			// return.
			mHandler.onConnectionEstablishmentFailure(reason);
			mCloseFuture.setException(e);
		} catch (final Exception e) {
			// Any other exception, including a plain IOException from connectToServer, is reported
			// as a LOCAL failure.
			final FailureReason reason =  new FailureReason(Source.LOCAL, ExceptionUtils.getStackTrace(e));
			mHandler.onFailure(reason);
			mHandler.onConnectionEstablishmentFailure(reason);
			mCloseFuture.setException(e);
		}
	}

	
	/**
	 * Forwards connection callbacks to the client handler. All client handler callbacks are run on the
	 * per-request serializing executor.
	 *
	 * @see ClientEndpointResponder and its api for the various callbacks
	 */
	final class ConnectionCallbackHandler implements ConnectionCallback<ClientMessage, ServerMessage> {
		/**
		 * Typed as Executor but always set to the per-request executor passed to the constructor.
		 */
		private final Executor mRequestExecutor; 
		
		ConnectionCallbackHandler(final PerRequestSerializingExecutor mRequestExecutor) {			
			this.mRequestExecutor = mRequestExecutor;
		}
		
		private void runInRequestExecutor(final Runnable runnable) {
			// The constructor does not check its argument, so a null executor is caught here at
			// first use.
			Preconditions.checkState(mRequestExecutor != null, "Request Executor Not Initialized");
			
			mRequestExecutor.execute(runnable);
		}
		
		@Override
		public void onChannelEstablished(final BidirectionalChannel<ClientMessage, ServerMessage> channel) {
			try {
				/**
				 * Notify the client handler that the connection is now established.
				 */
				final BidirectionalChannel<ClientMessage, ServerMessage> channelReference = channel;
				// The establishment notice is queued on the request executor before the remote
				// stream listener is attached.
				runInRequestExecutor(new Runnable() {
					@Override
					public void run() {
						mHandler.onConnectionEstablished(channelReference);
					}
				});

				
				/**
				 * Route the messages coming back from the server to the client handler.
				 */
				channel.getRemoteStream().asListenableStream(mRequestExecutor, new RemoteMessageRoutingListener(channel));
				

			} catch (final Exception e) {
				// A failure while wiring the channel reaches the responder through the request
				// executor, unlike setup failures in run(). The close future then fails with the
				// same exception.
				runInRequestExecutor(new Runnable() {
					@Override
					public void run() {
						mHandler.onFailure(new FailureReason(Source.LOCAL, ExceptionUtils.getStackTrace(e)));
					}
				});
				
				mCloseFuture.setException(e);
			}
		}
			
		/**
		 * Stream Listener on the response messages from the server
		 * Properly handle any response from the server notifying the client handler via a number of callbacks
		 * See ClientEndpointResponder API.
		 */
		private final class RemoteMessageRoutingListener implements StreamListener<ServerMessage> {
			/**
			 * Kept so that a StreamingReadyMessage can hand the responder a DataWriter bound to
			 * this channel.
			 */
			private final BidirectionalChannel<ClientMessage, ServerMessage> mChannel;
			
			private RemoteMessageRoutingListener(final BidirectionalChannel<ClientMessage, ServerMessage> channel) {
				mChannel = channel;
			}
			
			@Override
			public void onClose() {
				// The finally block completes the close future even when the responder's onClose
				// throws, so a waiter is still released.
				try {
					mHandler.onClose();
				} finally {
					mCloseFuture.set(new Object());
				}
			}

			@Override
			public void onEntity(ServerMessage msg) {
				// Branches are tested in this order, so a message matching several types takes the
				// first match; binary wrappers are checked before ServerDataMessage.
				if (msg instanceof StreamingReadyMessage) {
					// client will use the data writer to send data to the server in a streaming fashion
					mHandler.onReady(new DataWriter<C>(mChannel));
				} else if (msg instanceof BinaryServerWrapperMessage) {
					mHandler.onBinaryResult(((BinaryServerWrapperMessage)msg).getBuffer());
				} else if (msg instanceof ServerDataMessage) {
					// streamed responses back from server, client receives the decoded ResultMessages
					if (!mHandler.getServerDataMessageType().isAssignableFrom(msg.getClass())) {
						throw new IllegalArgumentException("Unexpected ResultMessage type " + msg.getClass().getName());
					}
					
					mHandler.onResult((S)msg);
				} else if (msg instanceof RequestRejectedMessage) {
					mHandler.onRequestRejection(((RequestRejectedMessage)msg).getReason());
				} else if (msg instanceof FailureMessage) {
					mHandler.onFailure(new FailureReason(Source.REMOTE, ((FailureMessage)msg).getReason()));
				} else if (msg instanceof ServerStreamingCompletedMessage) {
					// End of server results is only logged; the responder learns the stream ended
					// through onClose.
					LOG.debug("Server done sending results");
				} else {
					// Any message type not matched above is rejected by throwing from the
					// listener.
					throw new IllegalArgumentException("Unexpected messsage type " + msg);
				}
			}

			@Override
			public void onError(Throwable e) {
				// A FailureMessageException already carries a FailureReason, which is passed on
				// unchanged. Any other error becomes a LOCAL failure with its stack trace as the
				// text.
				if (e instanceof FailureMessageException) {
					mHandler.onFailure(((FailureMessageException) e).getReason());
				} else {
					mHandler.onFailure(new FailureReason(Source.LOCAL, ExceptionUtils.getStackTrace(e)));
				}
			}
		}

		

	}
}
