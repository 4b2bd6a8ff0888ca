package com.amazon.blueshift.blueplex.core.client;

import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.SettableFuture;
import com.amazon.blueshift.blueplex.core.channel.BidirectionalChannel;
import com.amazon.blueshift.blueplex.core.channel.ConnectionCallback;
import com.amazon.blueshift.blueplex.core.channel.Endpoint;
import com.amazon.blueshift.blueplex.core.channel.Session;
import com.amazon.blueshift.blueplex.core.concurrent.PerRequestSerializingExecutor;
import com.amazon.blueshift.blueplex.core.protocol.machine.ProtocolValidatedChannelBuilder;
import com.amazon.blueshift.blueplex.core.protocol.message.ClientMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.ServerMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.common.BinaryServerWrapperMessage;
import com.amazon.blueshift.stream.Stream;

import java.nio.ByteBuffer;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * This class is an endpoint that implements a BluePlex protocol from the client
 * side point of view.
 * 
 * Messages received from the server are put on an incoming stream. When the
 * session opens, a protocol validated bi-directional channel is built on top
 * of the session and the incoming stream, and handed to the connection
 * callback.
 */
public class ClientProtocolEndpoint implements
		Endpoint<ClientMessage, ServerMessage> {

	private static final Logger LOG = LoggerFactory
			.getLogger(ClientProtocolEndpoint.class);

	private final ConnectionCallback<ClientMessage, ServerMessage> mCallbacks;
	private final Stream<ServerMessage> mIncomingStream;
	private final SettableFuture<BidirectionalChannel<ClientMessage, ServerMessage>> mChannelFuture;
	private final PerRequestSerializingExecutor mRequestExecutor;

	/**
	 * 
	 * @param callback
	 *            callback that acts on the result of the handshake/handover
	 *            connection protocol process. must not be null.
	 * @param requestExecutor
	 *            the executor used by the channel built over this endpoint's session.
	 */
	public ClientProtocolEndpoint(
			ConnectionCallback<ClientMessage, ServerMessage> callback,
			PerRequestSerializingExecutor requestExecutor) {
		mCallbacks = callback;
		mChannelFuture = SettableFuture.create();
		mIncomingStream = new Stream<ServerMessage>();
		mRequestExecutor = requestExecutor;
	}

	/**
	 * Expects the channel future to be complete, so messages should only arrive after onOpen has
	 * run.
	 */
	private void onTypedMessage(ServerMessage message) {
		Preconditions.checkState(mChannelFuture.isDone(), "Channel not established!");
		// The same lock as onClose and onError, so a message is either queued before the close or
		// dropped; it is never put on a closed stream.
		synchronized (mIncomingStream) {
			if (!mIncomingStream.isClosed()) {
				mIncomingStream.put(message);
			} else {
				LOG.warn("Discarding binary message received after close()");
			}
		}
	}

	@Override
	public void onBinaryMessage(Session<ClientMessage, ServerMessage> session,
			ByteBuffer message) {
		// Binary frames are wrapped and share the text message path, so consumers read both from
		// one stream.
		onTypedMessage(new BinaryServerWrapperMessage(message));
	}

	@Override
	public void onClose(Session<ClientMessage, ServerMessage> session,
			Session.ClosureCode closureCode, String reason) {
		LOG.debug("Session {} closed with reason {} (closed normally? {})",
				session.getId(), reason,
				closureCode == Session.ClosureCode.NORMAL ? "yes" : "no");
		synchronized (mIncomingStream) {
			mIncomingStream.close();
		}
		// also close the remote stream of the established channel
		try {
			// A zero timeout never blocks; if the session closes before onOpen has completed the
			// future, the TimeoutException is only logged.
			mChannelFuture.get(0, TimeUnit.NANOSECONDS).getRemoteStream()
					.close();
		} catch (InterruptedException | TimeoutException | ExecutionException e) {
			LOG.warn("Error closing channel remote stream", e);
		}

	}

	@Override
	public void onError(Session<ClientMessage, ServerMessage> session,
			Throwable error) {
		// Errors after close are dropped, like messages, so a closed stream never receives more
		// entries.
		synchronized (mIncomingStream) {
			if(!mIncomingStream.isClosed()){
				mIncomingStream.putError(error);
			}else{
				LOG.debug("Discarding error received after close()", error);
			}
		}
	}

	@Override
	public void onMessage(Session<ClientMessage, ServerMessage> session,
			ServerMessage message) {
		onTypedMessage(message);
	}

	@Override
	public void onOpen(Session<ClientMessage, ServerMessage> session) {
		LOG.debug("Session {} opened.", session.getId());
		// build a validated channel on top of this session
		BidirectionalChannel<ClientMessage, ServerMessage> channel = ProtocolValidatedChannelBuilder
				.createClientChannel(mIncomingStream, session,
						mRequestExecutor);
		// Completed before the callback runs, so the future is already done when messages
		// triggered by the callback reach onTypedMessage.
		mChannelFuture.set(channel);
		// tell the callback we have established a connection
		mCallbacks.onChannelEstablished(channel);
	}
}
