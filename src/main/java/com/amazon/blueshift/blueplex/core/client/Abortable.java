package com.amazon.blueshift.blueplex.core.client;

/**
 * 
 * This is an abstraction of a client endpoint responder and is responsible for
 * pre-defining the abort types while establishing a connection to remote.
 */
public interface Abortable {

	/**
	 * 
	 * Marks this endpoint responder to be abortable.
	 * 
	 * This method either sends an abort message to the remote through the
	 * underlying channel, or it marks the abort to be sent once an underlying
	 * channel is available.
	 * 
	 * @param abortType
	 *            the type of the expected abort to be sent to remote.
	 * @param abortedCause
	 *            the cause of the abort should be sent to remote.
	 */
	public void tryAbort(AbortType abortType, String abortedCause);

	/**
	 * 
	 * Marks this endpoint responder to be abortable.
	 * 
	 * This method either sends an abort message to the remote through the
	 * underlying channel, or it marks the abort to be sent once an underlying
	 * channel is available.
	 * 
	 * @param abortType
	 *            the type of the expected abort to be sent to remote.
	 * @param throwable
	 *            the {@link Throwable} cause of the abort to be sent to remote
	 */
	public void tryAbort(AbortType abortType, Throwable throwable);

	
	public enum AbortType {
		ERROR,
		CANCEL, 
		TIMEOUT;
	}
}
