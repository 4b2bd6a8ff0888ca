/*
 * Checked exception for bidi client failures, built from a message, a cause or both;
 * BidirectionalClient wraps URL, encoding and rejection failures in it.
 */
package com.amazon.blueshift.bluefront.androidbidi;

public class BidiClientException extends Exception {
    private static final long serialVersionUID = 1L;

    public BidiClientException(final String message) {
        super(message);
    }

    public BidiClientException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public BidiClientException(final Throwable cause) {
        super(cause);
    }
}
