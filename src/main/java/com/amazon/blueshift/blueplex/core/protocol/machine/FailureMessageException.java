/*
 * Unchecked exception the state handlers put into the output stream, carrying a FailureReason that
 * readers retrieve through getReason.
 */
package com.amazon.blueshift.blueplex.core.protocol.machine;

import com.amazon.blueshift.blueplex.core.channel.FailureReason;

public class FailureMessageException extends RuntimeException {
	
	private static final long serialVersionUID = -3203717741794879545L;

	private final FailureReason mReason;
	
	public FailureMessageException(FailureReason reason) {
		super(reason.getCause());
		mReason = reason;
	}
	
	public FailureReason getReason() {
		return mReason;
	}

}
