package com.amazon.blueshift.bluefront.android.exceptions;

/**
 * Checked base of the exceptions that the Android audio classes throw.
 */
public class BluefrontAndroidException extends Exception {

    private static final long serialVersionUID = 1L;

    public BluefrontAndroidException(final String message) {
        super(message);
    }

    public BluefrontAndroidException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public BluefrontAndroidException(final Throwable cause) {
        super(cause);
    }
}
