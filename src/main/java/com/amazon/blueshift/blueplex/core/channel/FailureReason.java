package com.amazon.blueshift.blueplex.core.channel;

import org.apache.commons.c.a.i;
import org.apache.commons.c.a.k;

/**
 * 
 * Object representing an error while establishing a connection. Used by
 * endpoints to communicate with the clients of failures while negotiating a
 * connection.
 */
public class FailureReason {

	private final String mCause;

	private final Source mSource;

	public FailureReason(Source source, String cause) {
		mCause = cause;
		mSource = source;
	}

	/**
	 * @return the cause of the failure. may be null.
	 */
	public String getCause() {
		return mCause;
	}

	/**
	 * @return source of the failure
	 */
	public Source getSource() {
		return mSource;
	}

	@Override
	public String toString() {
		return new i(this, k.d)
				.a("source", mSource)
				.a("cause", mCause)
				.e();
	}
}
