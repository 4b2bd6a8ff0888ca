/*
 * Unchecked exception DataWriter throws when it is used after doneStreaming.
 */
package com.amazon.blueshift.blueplex.core.client;

public class DataWriterIllegalUseException extends RuntimeException {
	private static final long serialVersionUID = 6055372486908960947L;

	public DataWriterIllegalUseException(final String message) {
		super(message);
	}
}
