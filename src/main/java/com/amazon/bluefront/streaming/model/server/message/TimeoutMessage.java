package com.amazon.bluefront.streaming.model.server.message;

import com.amazon.bluefront.streaming.model.server.SpeechToTextServerMessage;
import com.amazon.blueshift.types.StreamingResultType;

/**
 * The timeout message from the server to the client. Indicates that the server has encountered a timeout.
 */
public class TimeoutMessage implements SpeechToTextServerMessage {
    private StreamingResultType mStreamingResultType;
    private TimeoutType mType;

    /**
     * Leaves the timeout type and the result type null, so getType may return null for an instance
     * built this way.
     */
    TimeoutMessage() {    }

    /**
     * Constructor.
     * @param type TimeoutType - the type of timeout.
     */
    public TimeoutMessage(TimeoutType type) {
        // Defaults the streaming type to DEFAULT_RECOGNITION_RESULT. The two-argument form applies
        // no default.
        this(type, StreamingResultType.DEFAULT_RECOGNITION_RESULT);
    }

    /**
     * Constructor.
     * @param type TimeoutType - the type of timeout.
     * @param streamingResultType StreamingResultType - the type of streaming result.
     */
    public TimeoutMessage(TimeoutType type, StreamingResultType streamingResultType) {
        // Neither argument is checked, so a null type or result type is stored and returned
        // unchanged by the getters.
        mStreamingResultType = streamingResultType;
        mType = type;
    }

    /**
     * Returns the streaming result type.
     * @return StreamingResultType - the streaming result type.
     */
    public StreamingResultType getStreamingResultType() {
        return mStreamingResultType;
    }

    /**
     * Returns the timeout type.
     * @return TimeoutType - the type of timeout.
     */
    public TimeoutType getType() {
        return mType;
    }

    /**
     * Sets the streaming result type.
     * @param resultType StreamingResultType - the new streaming result type.
     */
    void setStreamingResultType(StreamingResultType resultType) {
        mStreamingResultType = resultType;
    }

    /**
     * Sets the timeout type.
     * @param timeoutType TimeoutType - the new timeout type.
     */
    void setType(TimeoutType timeoutType) {
        mType = timeoutType;
    }

    /**
     * Enum that defines what timeouts can be reported by the server.
     */
    public enum TimeoutType {
        RECOGNITION,
        MAX_SPEECH,
        NO_SPEECH
    }
}
