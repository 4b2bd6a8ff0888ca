package com.amazon.blueshift.types.pryon;

import com.google.common.base.MoreObjects;
import com.google.common.base.MoreObjects.ToStringHelper;
import com.google.common.base.Preconditions;

/**
 * The {@code DecodeTimeouts} class contains information related to decode
 * timeouts configured for a particular streaming session.
 */
public final class DecodeTimeouts {
    /**
     * Labels used in toString; hyphenated, unlike the key styles in the other types.
     */
    public static final String NO_INPUT_TIMEOUT_KEY = "no-input-timeout";
    public static final String RECOGNITION_TIMEOUT_KEY = "recognition-timeout";

    /**
     * Time, in milliseconds, that audio is allowed to have zero input before
     * it is considered no input (analogous to a connection timeout in
     * a socket connection.
     *
     * A no-input timeout is specified for each stream.
     * If the last decode occurs longer than a timeout threshold
     * prior to an EOU being received, the decoder should immediately
     * disconnect and force the stream to retry on another recognizer.
     */
    private final long mNoInputTimeout;

    /**
     * Time, in milliseconds, that audio is allowed to have any
     * decoded data (analogous to a read timeout in a socket connection).
     *
     * A recognition timeout is specified for each stream.
     * If the last decode occurs longer than a timeout threshold
     * prior to an EOU being received, the decoder should immediately
     * disconnect and force the stream to retry on another recognizer.
     */
    private final long mRecognitionTimeout;

    /**
     * Constructs a new {@code DecodeTimeouts}.
     *
     * @param noInputTimeout - A no-input timeout is
     *                       specified for each stream.
     *                       If the last decode occurs longer than a timeout threshold
     *                       prior to an EOU being received, the decoder should immediately
     *                       disconnect and force the stream to retry on another recognizer.
     * @param recognitionTimeout - A recognition timeout is
     *                           specified for each stream.
     *                           If the last decode occurs longer than the timeout threshold
     *                           prior to an EOU being received, the decoder should immediately
     *                           disconnect and force the stream to retry on another recognizer.
     */
    public DecodeTimeouts(final long noInputTimeout,
                          final long recognitionTimeout) {
        // Both timeouts must be strictly greater than zero. Zero does not pass, unlike the
        // nonnegative counts and offsets in the audio types. Values are milliseconds, so 8000
        // means 8 seconds.
        Preconditions.checkArgument(noInputTimeout > 0, "No input timeout must be positive.");
        Preconditions.checkArgument(recognitionTimeout > 0, "Recognition timeout must be positive.");
        // No ordering between the two is enforced. The recognition timeout may be smaller than,
        // equal to, or larger than the no-input timeout.
        mNoInputTimeout = noInputTimeout;
        mRecognitionTimeout = recognitionTimeout;
    }

    /**
     * Returns the no input timeout associated with these decode timeouts.
     * @return the no input timeout.
     */
    public long getNoInputTimeout() {
        return mNoInputTimeout;
    }

    /**
     * Returns the recognition timeout associated with these decode timeouts.
     * @return the recognition timeout.
     */
    public long getRecognitionTimeout() {
        return mRecognitionTimeout;
    }

    @Override
    public String toString() {
        final ToStringHelper toStringHelper = MoreObjects.toStringHelper(this);
        toStringHelper.add(NO_INPUT_TIMEOUT_KEY, mNoInputTimeout);
        toStringHelper.add(RECOGNITION_TIMEOUT_KEY, mRecognitionTimeout);
        return toStringHelper.toString();
    }
}
