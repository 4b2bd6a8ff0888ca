package com.amazon.bluefront.streaming.model.server.message;

import com.shared.util.base.Checks;

/**
 * The location in the audio that the server is currently processing. Indicates where the
 * server is in terms of progress in the audio stream.
 */
public class AudioLocation {
    private int mMilliseconds;
    private int mOriginalByteOffset;

    /**
     * Only the public constructor rejects negative values. This constructor leaves both fields at
     * 0, and the setters below store any int unchecked.
     */
    AudioLocation() {    }

    /**
     * Constructor.
     * @param milliseconds The milliseconds from the start of the audio. Can not be negative.
     * @param originalByteOffset The byte offset from the start of the audio. Can not be negative.
     */
    public AudioLocation(int milliseconds, int originalByteOffset) {
        // Zero passes both checks, so (0, 0) marks the very start of the audio. A negative
        // argument throws before any field is assigned.
        Checks.checkArgument(milliseconds >= 0, "milliseconds cannot be negative.");
        Checks.checkArgument(originalByteOffset >= 0, "originalByteOffset cannot be negative");

        mMilliseconds = milliseconds;
        mOriginalByteOffset = originalByteOffset;
    }

    /**
     * Returns the milliseconds from the start of the audio.
     * @return int - milliseconds.
     */
    public int getMilliseconds() {
        return mMilliseconds;
    }

    /**
     * Returns the byte offset from the start of the audio.
     * @return int - the byte offset.
     */
    public int getOriginalByteOffset() {
        return mOriginalByteOffset;
    }

    /**
     * Sets the milliseconds from the start of the audio.
     * @param ms int - the milliseconds from the start of the audio.
     */
    void setMilliseconds(int ms) {
        mMilliseconds = ms;
    }

    /**
     * Sets the byte offset from the start of the audio.
     * @param originalByteOffset int - the byte offset from the start of the audio.
     */
    void setOriginalByteOffset(int originalByteOffset) {
        mOriginalByteOffset = originalByteOffset;
    }
}
