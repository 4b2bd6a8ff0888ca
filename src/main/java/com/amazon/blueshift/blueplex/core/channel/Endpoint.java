package com.amazon.blueshift.blueplex.core.channel;

import java.nio.ByteBuffer;

/**
 * 
 * This is the interface for the logic responsible of handling messages.
 * 
 * It is BidirectionalChannel implementation agnostic. Every implementation needs to provide logic for all events that will be raised for the session.
 * 
 * This interface is invoked by a particular {@link Session} that will denote
 * calls to {@link #onOpen(Session)},
 * {@link #onMessage(Session, Object)},
 * {@link #onBinaryMessage(Session, ByteBuffer)},
 * {@link #onClose(Session, Session.ClosureCode, String)} and
 * {@link #onError(Session, Throwable)} methods.
 * 
 *
 * @param <LOCAL>
 *            type of messages sent from this endpoint
 * @param <REMOTE>
 *            type of messages received from the remote
 */
public interface Endpoint<LOCAL,REMOTE> {

	/**
	 * Method invoked when the session opens and represents the first call after
	 * the connection has been made.
	 * 
	 * @param session
	 *            the newly created session (for easy API access)
	 */
	public void onOpen(Session<LOCAL,REMOTE> session);

	/**
	 * Method invoked when a message is received on the provided
	 * {@link Session}.
	 * 
	 * @param session
	 *            the part of session that received the message (for easy API
	 *            access)
	 * @param message
	 *            the message just received from remote host session.
	 */
	public void onMessage(Session<LOCAL,REMOTE> session, REMOTE message);
	
	/**
	 * Method invoked when a binary message is received on the provided
	 * {@link Session}.
	 * 
	 * @param session
	 *            the part of session that received the message (for easy API
	 *            access)
	 * @param message
	 *            the message just received from remote host session.
	 */
	public void onBinaryMessage(Session<LOCAL,REMOTE> session,
			ByteBuffer message);

	/**
	 * Method invoked when an error occurs on the {@link Session}. The error
	 * will have been generated at the network layer or somewhere in the
	 * {@link Endpoint} (e.g., as {@link EncodeException})
	 * 
	 * @param session
	 *            the part of session that experienced the error (for easy API
	 *            access)
	 * @param t
	 *            the exception representing the reported error
	 */
	public void onError(Session<LOCAL,REMOTE> session, Throwable t);

	/**
	 * Method invoked when the specified {@link Session} has been closed.
	 * 
	 * @param session
	 *            the part of the session that was closed (for easy API access)
	 * @param closureCode
	 *            code describing why the session was closed
	 * @param reason
	 *            text describing the closure
	 */
	public void onClose(Session<LOCAL,REMOTE> session, Session.ClosureCode closureCode, String reason);
	
	
}
