/*
 * Server message holding a map of named long metrics together with a StreamingResultType. The
 * constructor and the setter both copy the given map into a fresh HashMap, so later changes to the
 * caller's map do not reach the message. The getter, however, returns the stored map itself, so
 * changes made through it do.
 */
package com.amazon.bluefront.streaming.model.server.message.detailed;

import com.amazon.bluefront.streaming.model.server.SpeechToTextServerMessage;
import com.amazon.blueshift.types.StreamingResultType;

import java.util.HashMap;
import java.util.Map;

public class RecognitionMetricsMessage implements SpeechToTextServerMessage {
    /**
     * Null when the no-arg constructor is used and setRecognitionMetrics is never called.
     */
    private Map<String, Long> mRecognitionMetrics;

    private StreamingResultType mStreamingResultType;

    /** For parsing. */
    RecognitionMetricsMessage() { }

    /*
     * Use a default StreamingResultType of DEFAULT_RECOGNITION_RESULT
     */
    public RecognitionMetricsMessage(final Map<String, Long> recognitionMetrics) {
        this(recognitionMetrics, StreamingResultType.DEFAULT_RECOGNITION_RESULT);
    }

    public RecognitionMetricsMessage(final Map<String, Long> recognitionMetrics,
                                     final StreamingResultType streamingResultType) {
        // The HashMap copy constructor throws NullPointerException for a null map, so a map is
        // required here, though an empty one is accepted.
        mRecognitionMetrics = new HashMap<>(recognitionMetrics);
        mStreamingResultType = streamingResultType;
    }

    public Map<String, Long> getRecognitionMetrics() {
        return mRecognitionMetrics;
    }

    public StreamingResultType getStreamingResultType() {
        return mStreamingResultType;
    }

    void setRecognitionMetrics(final Map<String, Long> recognitionMetrics) {
        mRecognitionMetrics = new HashMap<>(recognitionMetrics);
    }

    void setStreamingResultType(final StreamingResultType streamingResultType) {
        mStreamingResultType = streamingResultType;
    }
}
