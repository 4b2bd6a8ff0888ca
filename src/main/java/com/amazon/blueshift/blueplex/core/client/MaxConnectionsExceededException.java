/*
 * Checked exception extending IOException that carries only a message, with no cause or extra
 * fields.
 */
package com.amazon.blueshift.blueplex.core.client;

import java.io.IOException;

public class MaxConnectionsExceededException extends IOException {
	private static final long serialVersionUID = 1L;

	public MaxConnectionsExceededException(final String message) {
		super(message);
	}
}
