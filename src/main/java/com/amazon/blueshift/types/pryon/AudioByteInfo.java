package com.amazon.blueshift.types.pryon;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

/**
 * A {@code AudioByteInfo} is a data class which holds
 * decoding data about audio data size and duration.
 *
 */
public class AudioByteInfo {
    /**
     * byteCountReceivedAtService - This describes the total number
     * of bytes received and consumed by the service
     */
    private final int mByteCountReceivedAtService;

    /**
     * This describes the length of the audio in milliseconds.
     *
     */
    private final int mLengthInMillis;

    /**
     *
     * @param byteCountReceivedAtService - This describes the total number of bytes received and
     *                                   consumed by the service, rather than the total number
     *                                   of bytes received in this packet.
     * @param lengthInMillis - This describes the length of the decoded audio in milliseconds.
     */
    public AudioByteInfo(final int byteCountReceivedAtService, final int lengthInMillis) {
        // Zero passes both conditions, meaning no bytes consumed yet or audio of no length. Only
        // negative values fail.
        Preconditions.checkArgument(byteCountReceivedAtService >= 0, "byteCountReceivedAtService must be nonnegative.");
        Preconditions.checkArgument(lengthInMillis >= 0, "lengthInMillis must be nonnegative.");
        mByteCountReceivedAtService = byteCountReceivedAtService;
        mLengthInMillis = lengthInMillis;
    }

    /**
     * Getter that gets the the total number of bytes received and
     * consumed by the service, rather than the total number
     * of bytes received in this packet.
     */
    public final int getByteCountReceivedAtService() {
        // A running total rather than one packet's size. For example, reported values of 3200 then
        // 6400 mean the later packet added 3200 bytes.
        return mByteCountReceivedAtService;
    }

    /**
     * This describes the length of the decoded audio in milliseconds.
     *
     * @return The length of the audio in milliseconds.
     */
    public final int getLengthInMillis() {
        return mLengthInMillis;
    }

    /**
     * No equals or hashCode is declared, so two instances with equal values are still unequal.
     */
    @Override
    public final String toString() {
        return
            MoreObjects.toStringHelper(this)
                .add("ByteCountReceivedAtService", mByteCountReceivedAtService)
                .add("LengthInMillis", mLengthInMillis)
                .toString();
    }
}
