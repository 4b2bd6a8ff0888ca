/*
 * IOException that records why a connection could not be set up, as a ConnectFailureCause tied to
 * a failure Source. fromResponseCode turns an HTTP status into a cause.
 */
package com.amazon.blueshift.blueplex.core.client;

import com.amazon.blueshift.blueplex.core.channel.Source;

import java.io.IOException;

public class ConnectionEstablishmentException extends IOException {
	private static final long serialVersionUID = 1L;

	public enum ConnectFailureCause {
		COULD_NOT_CONNECT(Source.LOCAL), 
		BAD_REQUEST(Source.LOCAL), 
		THROTTLED(Source.LOCAL), 
		UNAUTHORIZED(Source.LOCAL), 
		SERVER_ERROR(Source.REMOTE), 
		UNKNOWN(Source.UNKNOWN);

		private final Source mSource;

		private ConnectFailureCause(final Source source) {
			mSource = source;
		}
		
		public Source getFailureSource() {
			return mSource;
		}
		
		/**
		 * Only 400, 401, 429 and 500 map to specific causes. Any other code, e.g. 503, gives
		 * UNKNOWN with Source.UNKNOWN, and COULD_NOT_CONNECT is never returned here.
		 */
		public static ConnectFailureCause fromResponseCode(final int responseCode) {
			switch (responseCode) {
			case 400:
				return BAD_REQUEST;
			case 401:
				return UNAUTHORIZED;
			case 429:
				return THROTTLED;
			case 500:
				return SERVER_ERROR;
			default:
				return UNKNOWN;
			}
		}
	}

	private final ConnectFailureCause mCause;

	public ConnectionEstablishmentException(final ConnectFailureCause cause, final Exception e) {
		// The message names the cause, e.g. "Connection Failure THROTTLED", and the wrapped
		// exception becomes the cause.
		super("Connection Failure " + cause.name(), e);

		mCause = cause;
	}
	
	public ConnectFailureCause getFailureCause() {
		return mCause;
	}
}
