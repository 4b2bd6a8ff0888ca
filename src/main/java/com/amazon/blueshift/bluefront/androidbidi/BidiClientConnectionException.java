/*
 * Signals a failure while opening the bidi connection; since it extends BidiClientException, code
 * that catches the parent also receives it.
 */
package com.amazon.blueshift.bluefront.androidbidi;

/**
 * exceptions when establishing the bidi connection
 */
public class BidiClientConnectionException extends BidiClientException {
    private static final long serialVersionUID = -1355512066194563534L;

    public BidiClientConnectionException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
