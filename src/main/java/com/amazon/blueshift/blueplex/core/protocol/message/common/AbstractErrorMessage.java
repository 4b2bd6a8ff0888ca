/*
 * Holds the reason text for an error message, either given directly or built from a throwable's
 * full stack trace; toString falls back to a fixed placeholder while no reason is set.
 */
package com.amazon.blueshift.blueplex.core.protocol.message.common;

import org.apache.commons.lang3.exception.ExceptionUtils;

public abstract class AbstractErrorMessage {
	private String mReason;

	protected AbstractErrorMessage() {
	}

	public AbstractErrorMessage(String reason) {
		this.mReason = reason;
	}

	public AbstractErrorMessage(Throwable cause) {
		this.mReason = ExceptionUtils.getStackTrace(cause);
	}

	public String getReason() {
		return mReason;
	}

	void setReason(String reason) {
		this.mReason = reason;
	}

	@Override
	public String toString() {
		if (mReason != null) {
			return mReason;
		} else {
			return "No Reason Given";
		}
	}

}
