/*
 * Server message carrying a free-text reason for refusing a request; the package-private
 * constructor and setter let the reason be filled in after construction.
 */
package com.amazon.blueshift.blueplex.core.protocol.message.server;

import com.amazon.blueshift.blueplex.core.protocol.message.ServerMessage;

public class RequestRejectedMessage implements ServerMessage {

	private String mReason;

	RequestRejectedMessage() {
	}

	public RequestRejectedMessage(String reason) {
		this.mReason = reason;
	}

	public String getReason() {
		return mReason;
	}

	void setReason(String reason) {
		this.mReason = reason;
	}
}
