/*
 * Immutable value recording a channel abort's Source, AbortType and cause text, with no null
 * checks; toString renders all three for logging.
 */
package com.amazon.blueshift.blueplex.core.channel;

import com.amazon.blueshift.blueplex.core.client.Abortable.AbortType;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Representation of the reason why a channel was aborted: its source, the
 * type of abort and its cause.
 */
public class AbortReason {

	private final Source mSource;
	private final AbortType mAbortType;
	private final String mCause;

	public AbortReason(Source mSource, AbortType abortType, String cause) {
		// The parameter is named like the field, so the explicit this is what stores it in the
		// field.
		this.mSource = mSource;
		this.mAbortType = abortType;
		this.mCause = cause;
	}

	public AbortType getAbortType() {
		return mAbortType;
	}

	public String getCause() {
		return mCause;
	}

	public Source getSource() {
		return mSource;
	}

	@Override
	public String toString() {
		// Produces e.g. "AbortReason[source=LOCAL,type=CANCEL,cause=timeout]".
		return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
				.append("source", mSource)
				.append("type", mAbortType)
				.append("cause", mCause)
				.toString();
	}

}
