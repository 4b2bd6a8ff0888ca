package com.amazon.blueshift.types.pryon;

import com.google.common.base.Preconditions;
import com.amazon.blueshift.types.StreamingResultType;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Start-of-speech event. The sample index and utterance ID are fixed at construction; only the
 * streaming result type can change afterwards.
 */
public final class StartOfSpeech {
    /**
     * The sample index within the audio stream where the speech engine detected
     * the start of utterance.
     */
    private final long mSampleIndex;

    /**
     * The utterance ID associated with the start of utterance.
     */
    private final String mUtteranceId;

    /**
     * Stays DEFAULT_RECOGNITION_RESULT until setStreamingResultType is called.
     */
    private StreamingResultType mStreamingResultType = StreamingResultType.DEFAULT_RECOGNITION_RESULT;

    /**
     * Create a StartOfSpeech instance with the sample index at which the
     * speech engine detected the start of speech and no utterance ID.
     *
     * @param sampleIndex   The sample index within the audio stream where the speech engine detected
     *                      the start of speech. Must be positive or zero.
     */
    @Deprecated
    public StartOfSpeech(final long sampleIndex) {
        // Passes a null utterance ID, so getUtteranceId() returns null for instances built this
        // way.
        this(sampleIndex, null);
    }

    /**
     * Create a StartOfSpeech instance with the sample index at which the
     * speech engine detected the start of speech.
     *
     * @param sampleIndex   The sample index within the audio stream where the speech engine detected
     *                      the start of speech. Must be positive or zero.
     * @param utteranceId   The utterance ID associated with the start of utterance.
     */
    public StartOfSpeech(final long sampleIndex, final String utteranceId) {
        // Zero is accepted as the first sample of the stream; only negative indexes fail this
        // condition.
        Preconditions.checkArgument(sampleIndex >= 0, "SOS sample index cannot be negative.");

        mSampleIndex = sampleIndex;
        // The utterance ID is not checked, so a null or empty value is kept as given.
        mUtteranceId = utteranceId;
    }

    /**
     * @return The sample index within the audio stream where the speech engine
     *         detected the start of speech.
     */
    public long getSampleIndex() {
        return mSampleIndex;
    }

    public StreamingResultType getStreamingResultType() {
        return mStreamingResultType;
    }

    /**
     * The utterance ID associated with the start of utterance.
     */
    public String getUtteranceId() {
        return mUtteranceId;
    }

    public void setStreamingResultType(StreamingResultType streamingResultType) {
        mStreamingResultType = streamingResultType;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
