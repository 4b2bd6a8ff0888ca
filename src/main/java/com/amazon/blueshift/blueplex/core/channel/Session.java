package com.amazon.blueshift.blueplex.core.channel;

import com.google.common.base.Optional;
import com.amazon.blueshift.blueplex.core.authentication.AuthenticatedIdentity;

import java.nio.ByteBuffer;

/**
 * 
 * Simple API to encapsulate server (endpoint) and network endpoint (peer)
 * connectivity.
 * 
 * Allows invoking {@link #close(ClosureCode,String)} to close the session.
 * 
 * 
 * 
 */
public interface Session<LOCAL,REMOTE> {

	/**
	 * 
	 * @param message
	 *            local message to be sent over the session to the client. Must
	 *            never be null.
	 * @throws EncodeException
	 *             if the object could not be transformed into text
	 */
	public void sendObject(LOCAL message) throws EncodeException;

	/**
	 * 
	 * @param buffer
	 *            the binary data to be sent over this session to the client.
	 */
	public void sendBytes(ByteBuffer buffer);

	/**
	 * 
	 * 
	 * @param closedReason
	 *            reason why this session is being closed
	 * @param errorMessage
	 *            string providing more information about the error
	 */
	public void close(ClosureCode closedReason, String errorMessage);

	/**
	 * 
	 * @return the unique identifier of the session
	 */
	public String getId();

	/**
	 * 
	 * @return if this session is currently opened and can be "sent" messages.
	 */
	public boolean isOpen();

	/**
	 * 
	 * @return if the returned value is present, the current session is being
	 *         used by the given identity.
	 */
	public Optional<AuthenticatedIdentity> getIdentity();

	/**
	 * Provides the semantics of a wire channel's reason for closure.
	 */
	public enum ClosureCode {
		NORMAL, PROTOCOL_ERROR, TIMEOUT, UNEXPECTED
	}
}
