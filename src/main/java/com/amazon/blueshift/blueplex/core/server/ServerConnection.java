package com.amazon.blueshift.blueplex.core.server;

import com.amazon.blueshift.blueplex.core.channel.BidirectionalChannel;
import com.amazon.blueshift.blueplex.core.channel.EncodeException;
import com.amazon.blueshift.blueplex.core.protocol.message.ClientMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.ServerMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.server.FailureMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * Handed to the server handler once a connection with a client is
 * established. Allows the handler to fail the call with a text reason
 * or a throwable.
 */
public class ServerConnection {
	/**
	 * Maps who is at fault to the FailureMessage status code: SERVER to 500, CLIENT to 400. These
	 * are the only codes FailureMessage accepts.
	 */
	public enum ServerConnectionAbortCause {
		SERVER(FailureMessage.SERVER_ERROR_CODE), CLIENT(
		        FailureMessage.CLIENT_ERROR_CODE);

		private final int mCode;

		ServerConnectionAbortCause(int code) {
			this.mCode = code;
		}

		public int getFailureMessageCode() {
			return mCode;
		}
	}

	private static final Logger LOG = LoggerFactory
	        .getLogger(ServerConnection.class);
	private final BidirectionalChannel<ServerMessage, ClientMessage> mChannel;

	public ServerConnection(BidirectionalChannel<ServerMessage, ClientMessage> channel) {
		this.mChannel = channel;
	}

	/**
	 * An abort must only be called in serious situations where the normal call
	 * cannot proceed due to an error state.
	 * 
	 * @param message
	 *            Text version of failure
	 * @param cause
	 *            Indicates if the abort was due to a client or server error
	 */
	public void tryAbort(String message, ServerConnectionAbortCause cause) {
		// Best effort. An encoding failure is logged and swallowed, so the caller gets no sign
		// that the failure message was not sent.
		try {
			mChannel.tellRemote(new FailureMessage(message, cause.getFailureMessageCode()));
		} catch (EncodeException e) {
			LOG.warn("Failed to send failure message", e);
		}
	}

	/**
	 * An abort must only be called in serious situations where the normal call
	 * cannot proceed due to an error state.
	 * 
	 * @param throwable
	 *            Throwable which was caught
	 * @param cause
	 *            Indicates if the abort was due to a client or server error
	 */
	public void tryAbort(Throwable throwable, ServerConnectionAbortCause cause) {
		try {
			// The client receives the full stack trace text of throwable as the reason.
			mChannel.tellRemote(new FailureMessage(throwable, cause.getFailureMessageCode()));
		} catch (EncodeException e) {
			LOG.warn("Failed to send failure message", e);
		}
	}
}
