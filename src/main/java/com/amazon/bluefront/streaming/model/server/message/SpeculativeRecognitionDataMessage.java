package com.amazon.bluefront.streaming.model.server.message;

import com.amazon.sentiment.metrics.EmotionProfile;
import com.amazon.bluefront.streaming.model.server.SpeechToTextServerMessage;
import com.amazon.blueshift.asr.result.sirfv1.NBest;
import com.amazon.blueshift.asr.result.sirfv1.SIRF;
import com.amazon.blueshift.types.StreamingResultType;

/**
 * Server message wrapping speculative recognition results.
 */
public class SpeculativeRecognitionDataMessage implements SpeechToTextServerMessage {
    private SIRF<NBest> mSpeculativeRecognition;
    private StreamingResultType mStreamingResultType;
    private EmotionProfile mSpeculativeSentimentScore;

    /**
     * Leaves the result, the result type and the sentiment score all null.
     */
    SpeculativeRecognitionDataMessage() {    }

    /**
     * Constructor.
     * @param result The result, in SIRF format.
     */
    public SpeculativeRecognitionDataMessage(SIRF<NBest> result) {
        // Defaults the type to DEFAULT_RECOGNITION_RESULT and, through the two-argument
        // constructor, leaves the sentiment score null.
        this(result, StreamingResultType.DEFAULT_RECOGNITION_RESULT);
    }

    /**
     * Constructor.
     * @param result The result, in SIRF format.
     * @param streamingResultType - the type of streaming result.
     */
    public SpeculativeRecognitionDataMessage(SIRF<NBest> result , StreamingResultType streamingResultType) {
        // Assigns fields directly rather than delegating to the three-argument constructor, so
        // mSpeculativeSentimentScore stays null. A field added later must be set in both
        // constructors.
        mSpeculativeRecognition = result;
        mStreamingResultType = streamingResultType;
    }

    /**
     * Constructor.
     * @param result The result, in SIRF format.
     * @param streamingResultType - the type of streaming result.
     * @param speculativeSentimentScore EmotionProfile - a sentiment score object.
     */
    public SpeculativeRecognitionDataMessage(SIRF<NBest> result , StreamingResultType streamingResultType, EmotionProfile speculativeSentimentScore) {
        // Does not default the streaming type, so a null streamingResultType is stored as null.
        // None of the three arguments is checked.
        mSpeculativeRecognition = result;
        mStreamingResultType = streamingResultType;
        mSpeculativeSentimentScore = speculativeSentimentScore;
    }

    /**
     * Returns the result.
     * @return SIRF - the SIRF result.
     */
    public SIRF<NBest> getSpeculativeRecognition() {
        return mSpeculativeRecognition;
    }

    /**
     * Returns the mSpeculativeSentimentScore
     * @return EmotionProfile a sentiment score object.
     */
    public EmotionProfile getSpeculativeSentimentScore() {
        return mSpeculativeSentimentScore;
    }

    /**
     * Returns the streaming result type.
     * @return StreamingResultType - the type of streaming result.
     */
    public StreamingResultType getStreamingResultType() {
        return mStreamingResultType;
    }

    /**
     * Sets the result.
     * @param sirf SIRF -> the new result.
     */
    void setSpeculativeRecognition(SIRF<NBest> sirf) {
        mSpeculativeRecognition = sirf;
    }

    /**
     * Sets the mSpeculativeSentimentScore
     * @param speculativeSentimentScore a sentiment score object.
     */
    void setSpeculativeSentimentScore(EmotionProfile speculativeSentimentScore) {
        mSpeculativeSentimentScore = speculativeSentimentScore;
    }

    /**
     * Sets the stream result type.
     * @param resultType StreamingResultType - the new streaming result type.
     */
    void setStreamingResultType(StreamingResultType resultType) {
        mStreamingResultType = resultType;
    }
}
