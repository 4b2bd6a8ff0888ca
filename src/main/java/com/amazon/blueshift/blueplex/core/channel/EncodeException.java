/*
 * Checked exception raised by Session.sendObject and BidirectionalChannel.tellRemote when a LOCAL
 * message cannot be encoded.
 */
package com.amazon.blueshift.blueplex.core.channel;

/**
 * Exception for encoding issues of messages.
 */
public class EncodeException extends Exception {
	
	private static final long serialVersionUID = -5229385375909184751L;

	public EncodeException(String msg) {
		super(msg);
	}
	
	public EncodeException(String msg, Throwable t) {
		super(msg, t);
	}
}
