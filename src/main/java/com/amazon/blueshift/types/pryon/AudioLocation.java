package com.amazon.blueshift.types.pryon;

import com.google.common.base.MoreObjects;
import com.google.common.base.MoreObjects.ToStringHelper;
import com.google.common.base.Preconditions;

/**
 * {@code AudioLocation} stores information about the position
 * of a decoded audio sample
 */
public final class AudioLocation {
    /**
     * Labels used in toString.
     */
    public static final String MILLISECONDS_KEY = "Milliseconds";
    public static final String ORIGINAL_BYTE_OFFSET_KEY = "OriginalByteOffset";

    /** The position in milliseconds. */
    private final int mMilliseconds;
    /**  How many bytes from the stream needed to be processed to reach this point. */
    private final int mOriginalByteOffset;

    /**
     *
     * @param milliseconds - The position in milliseconds.
     * @param originalByteOffset - How many bytes from the stream needed to be processed to reach this point.
     */
    public AudioLocation(final int milliseconds, final int originalByteOffset) {
        // Zero passes both conditions, so the start of a stream is (0 ms, 0 bytes).
        Preconditions.checkArgument(milliseconds >= 0, "milliseconds cannot be negative.");
        Preconditions.checkArgument(originalByteOffset >= 0, "originalByteOffset cannot be negative");
        // Both values are int. Milliseconds top out at 2,147,483,647, about 24.8 days of audio.
        mMilliseconds = milliseconds;
        mOriginalByteOffset = originalByteOffset;
    }

    /** Returns the position in milliseconds. */
    public int getMilliseconds() {
        return mMilliseconds;
    }

    /** Returns how many bytes from the stream needed to be processed to reach this point. */
    public int getOriginalByteOffset() {
        return mOriginalByteOffset;
    }

    @Override
    public String toString() {
        final ToStringHelper toStringHelper = MoreObjects.toStringHelper(this);
        toStringHelper.add(MILLISECONDS_KEY, mMilliseconds);
        toStringHelper.add(ORIGINAL_BYTE_OFFSET_KEY, mOriginalByteOffset);
        return toStringHelper.toString();
    }
}
