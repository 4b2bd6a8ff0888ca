package com.amazon.blueshift.blueplex.core.channel;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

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
		return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
				.append("source", mSource)
				.append("cause", mCause)
				.toString();
	}
}
