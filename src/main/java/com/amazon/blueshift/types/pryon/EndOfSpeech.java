package com.amazon.blueshift.types.pryon;

import com.google.common.base.Preconditions;
import com.amazon.blueshift.types.StreamingResultType;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * An {@code EndOfSpeech} signals the location of the last sample of the audio stream
 * to the decoder service. It signifies that the stream has finished and the decoder
 * should process any remaining utterance as the utterance boundary.
 */
public final class EndOfSpeech {
    /** The last sample of the audio buffer. */
    private final long mSampleIndex;

    /** The last utterance id associated with the audio buffer. */
    private final String mUtteranceId;

    /**
     * {@link StreamingResultType} - This describes whether or not this is post-processing result.
     */
    private StreamingResultType mStreamingResultType;

    /**
     * This is a convenience constructor, which creates a new {@code EndOfSpeech}.
     * @param sampleIndex - The last sample of the audio buffer.
     */
    public EndOfSpeech(final long sampleIndex) {
        // The utterance id is left null.
        this(sampleIndex, null);
    }

    /**
     * Initializes the {@code EndOfSpeech} with required fields for marking the end of a stream.
     * @param sampleIndex - The index of the last sample of the audio stream.
     * @param utteranceId - The unique identifier for the current utterance.
     */
    public EndOfSpeech(final long sampleIndex, final String utteranceId) {
        // Starts as the default recognition result. The setter can replace it later, which is why
        // this field alone is not final.
        this.mStreamingResultType = StreamingResultType.DEFAULT_RECOGNITION_RESULT;
        // Zero is allowed, so a stream that ends at its first sample is valid. Only negative
        // indexes fail.
        Preconditions.checkArgument(sampleIndex >= 0, "EOS sample index cannot be negative.");
        mSampleIndex = sampleIndex;
        // The utterance id may be null, including through the one-argument constructor.
        mUtteranceId = utteranceId;
    }

    /*
     * Returns the index of the last sample in the stream.
     */
    public long getSampleIndex() {
        return mSampleIndex;
    }

    public StreamingResultType getStreamingResultType() {
        return mStreamingResultType;
    }

    /*
     * Returns the last utterance id associated with the last sample in the stream.
     */
    public String getUtteranceId() {
        return mUtteranceId;
    }

    /**
     * No null condition here, so the getter can return null after this is called with null.
     */
    public void setStreamingResultType(StreamingResultType streamingResultType) {
        this.mStreamingResultType = streamingResultType;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
