package com.amazon.blueshift.bluefront.android.audio;

import com.amazon.blueshift.bluefront.android.exceptions.BluefrontAndroidException;

/**
 * Represents an exception that was thrown from an AudioSource implementation.
 */
public class AudioSourceException extends BluefrontAndroidException {

    /**
     * Standard constructor.
     *
     * @param message The message associated with the exception.
     */
    public AudioSourceException(String message) {
        // All three constructors pass straight to BluefrontAndroidException. A handler that
        // catches that base type also catches audio source failures.
        super(message);
    }

    /**
     * Convenience constructor.
     *
     * @param message The message associated with the exception.
     * @param cause   The exception that this exception is wrapping.
     */
    public AudioSourceException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Convenience constructor.
     *
     * @param cause The exception that this exception is wrapping.
     */
    public AudioSourceException(Throwable cause) {
        super(cause);
    }
}
