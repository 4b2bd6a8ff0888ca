package com.amazon.blueshift.bluefront.android.vad;

import com.amazon.blueshift.bluefront.android.exceptions.BluefrontAndroidException;

/**
 * Thrown when a voice activity detector cannot process the samples it is given.
 */
public class VADException extends BluefrontAndroidException {

    private static final long serialVersionUID = 1L;

    public VADException(final String message) {
        super(message);
    }
}
