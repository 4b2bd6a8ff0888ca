/*
 * Holds a sample index and a StreamingResultType as a speech-to-text server message. Outside the
 * package it is built through the public constructors and then only read. The package-private
 * no-arg constructor and setters let same-package code fill an empty instance one field at a time.
 */
package com.amazon.bluefront.streaming.model.server.message.detailed;

import com.amazon.bluefront.streaming.model.server.SpeechToTextServerMessage;
import com.amazon.blueshift.types.StreamingResultType;

public class EndOfSpeechMessage implements SpeechToTextServerMessage {
    /**
     * Stays 0, and the result type stays null, when the no-arg constructor is used and no setter
     * runs.
     */
    private long mSampleIndex;

    private StreamingResultType mStreamingResultType;

    /** For parsing. */
    EndOfSpeechMessage() { }

    /*
     * Use a default StreamingResultType of DEFAULT_RECOGNITION_RESULT
     */
    public EndOfSpeechMessage(final long sampleIndex) {
        this(sampleIndex, StreamingResultType.DEFAULT_RECOGNITION_RESULT);
    }

    public EndOfSpeechMessage(final long sampleIndex,
                              final StreamingResultType streamingResultType) {
        // Neither argument is checked, so a negative index or a null result type is stored as
        // given.
        mSampleIndex = sampleIndex;
        mStreamingResultType = streamingResultType;
    }

    public long getSampleIndex() {
        return mSampleIndex;
    }

    public StreamingResultType getStreamingResultType() {
        return mStreamingResultType;
    }

    void setSampleIndex(final long sampleIndex) {
        mSampleIndex = sampleIndex;
    }

    void setStreamingResultType(final StreamingResultType streamingResultType) {
        mStreamingResultType = streamingResultType;
    }
}
