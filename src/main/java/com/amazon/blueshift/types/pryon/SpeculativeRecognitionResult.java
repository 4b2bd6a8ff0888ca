package com.amazon.blueshift.types.pryon;

import com.google.common.base.MoreObjects;
import com.google.common.base.MoreObjects.ToStringHelper;
import com.google.common.base.Preconditions;
import com.amazon.blueshift.asr.result.sirfv1.NBest;
import com.amazon.blueshift.asr.result.sirfv1.SIRF;
import com.amazon.blueshift.types.StreamingResultType;
import com.amazon.sentiment.metrics.EmotionProfile;

/**
 * Contains speculative NBest recognition result, can optionally include a sentiment score.
 */
public final class SpeculativeRecognitionResult {
    /**
     * Key under which toString labels the sentiment score.
     */
    public static final String SENTIMENT_SCORE_KEY = "SentimentScore";

    private final SIRF<NBest>   mRecognitionResult;
    private final EmotionProfile mSentimentScore;

    /**
     * The only mutable state. It starts as DEFAULT_RECOGNITION_RESULT and neither constructor sets
     * it.
     */
    private StreamingResultType mStreamingResultType = StreamingResultType.DEFAULT_RECOGNITION_RESULT;

    /**
     * Creates a result without a sentiment score.
     *
     * @param recognitionResult the NBest recognition result.
     */
    public SpeculativeRecognitionResult(SIRF<NBest> recognitionResult) {
        // Delegates with a null score, so getSentimentScore() returns null for results built this
        // way.
        this(recognitionResult, null);
    }

    /**
     *  Creates a result with a sentiment score.
     *
     * @param recognitionResult the NBest recognition result.
     * @param sentimentScore    the sentiment score.
     */
    public SpeculativeRecognitionResult(SIRF<NBest> recognitionResult, EmotionProfile sentimentScore) {
        mRecognitionResult = Preconditions.checkNotNull(recognitionResult, "recognition result cannot be null");
        // The sentiment score may be null, and callers of getSentimentScore must handle that.
        mSentimentScore    = sentimentScore;
    }

    /**
     * @return get the NBest recognition result.
     */
    public SIRF<NBest> getRecognitionResult() {
        return mRecognitionResult;
    }

    /**
     * @return get the sentiment score, note this can be null if not present.
     */
    public EmotionProfile getSentimentScore() {
        return mSentimentScore;
    }

    @Override
    public String toString() {
        // Prints only the utterance ID, not the NBest list. The sentiment score is added only when
        // present.
        final ToStringHelper helper = MoreObjects.toStringHelper(this);
        helper.add("utteranceId", mRecognitionResult.getUtteranceId());
        if (mSentimentScore != null) {
            helper.add(SENTIMENT_SCORE_KEY, mSentimentScore);
        }

        return helper.toString();
    }

    public StreamingResultType getStreamingResultType() {
        return mStreamingResultType;
    }

    public void setStreamingResultType(StreamingResultType streamingResultType) {
        mStreamingResultType = streamingResultType;
    }
}
