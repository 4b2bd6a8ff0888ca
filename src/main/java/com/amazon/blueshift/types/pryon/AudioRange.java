package com.amazon.blueshift.types.pryon;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

/**
 * A {@code AudioRange} is a object, which holds on the decoded
 * audio range. It can describe the last sample that was
 * decoded. As well as the sample that was last sent, which
 * might be different in cases where we are decoding in a retry
 * loop.
 */
public class AudioRange {

    /** the start sample of the decoded audio range */
    private final long mStartSample;

    /** the end sample of the decoded audio range */
    private final long mEndSample;

    /**
     * @param startSample - The start sample of the decoded audio range
     * @param endSample - The end sample of the decoded audio range
     */
    public AudioRange(final long startSample, final long endSample) {
        // The start must be zero or more, and the end no earlier than the start. A single-sample
        // range has equal start and end.
        Preconditions.checkArgument(startSample >= 0, "startSample must be nonnegative.");
        Preconditions.checkArgument(endSample >= startSample, "endSample must not be less than startSample.");

        // The end is inclusive. Start 160 and end 479 cover 320 samples (479 - 160 + 1).
        mStartSample = startSample;
        mEndSample = endSample;
    }

    /**
     * Getter that returns the start sample mark of the range.
     */
    public final long getStartSample() {
        return mStartSample;
    }

    /**
     * Getter that returns the last, inclusive sample mark of the range.
     */
    public final long getEndSample() {
        return mEndSample;
    }

    @Override
    public final String toString() {
        return
          MoreObjects.toStringHelper(this)
              .add("StartSample", mStartSample)
              .add("EndSample", mEndSample)
              .toString();
    }
}
