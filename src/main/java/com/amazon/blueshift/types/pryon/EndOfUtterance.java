package com.amazon.blueshift.types.pryon;

import com.google.common.base.Preconditions;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * An {@code EndOfUtterance} signals the location of the last
 * sample, which is part of the utterance currently being processed
 * by the decoder.
 */
public class EndOfUtterance {
    /** The last sample of the epd utterance boundary in the audio buffer. */
    private final long mSampleIndex;

    /** The last utterance id associated with the audio buffer. */
    private final String mUtteranceId;

    /**
     * This is a convenience constructor, which creates a new {@code EndOfUtterance}.
     * @param sampleIndex - The last sample of the audio buffer.
     */
    public EndOfUtterance(final long sampleIndex) {
        // The utterance id is left null.
        this(sampleIndex, null);
    }

    /**
     * Initializes the {@code EndOfUtterance} with required fields.
     * @param sampleIndex - The index of the last sample of the audio utterance.
     * @param utteranceId - The unique identifier for the  utterance.
     */
    public EndOfUtterance(final long sampleIndex, final String utteranceId) {
        // Zero is allowed; only negative indexes fail. The index marks the last sample of this
        // utterance.
        Preconditions.checkArgument(sampleIndex >= 0, "EOU sample index cannot be negative.");
        mSampleIndex = sampleIndex;
        // The utterance id may be null.
        mUtteranceId = utteranceId;
    }

    /*
     * Returns the index of the last sample in the stream.
     */
    public long getSampleIndex() {
        return mSampleIndex;
    }

    /*
     * Returns the last utterance id associated with the last sample in the stream.
     */
    public String getUtteranceId() {
        return mUtteranceId;
    }

    @Override
    public String toString() {
        // Unlike EndOfSpeech, this type carries no streaming result type.
        return ToStringBuilder.reflectionToString(this);
    }
}
