package com.amazon.blueshift.blueplex.core.channel;

/**
 * Representation of the source of a {@link FailureReason} case.
 */
public enum Source {
	REMOTE, 
	LOCAL,
	UNKNOWN
}
