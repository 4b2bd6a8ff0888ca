package com.amazon.blueshift.types.pryon;

import com.google.common.base.MoreObjects;
import com.google.common.base.MoreObjects.ToStringHelper;
import com.google.common.base.Preconditions;
import com.amazon.blueshift.asr.result.sirfv1.NBest;
import com.amazon.blueshift.asr.result.sirfv1.SIRF;
import com.amazon.blueshift.types.StreamingResultType;

/**
 * A {@code PreviewResult} is the return data object
 * for a preview recognition.
 *
 */
public final class PreviewResult {
    /** The label under which the result appears in {@link #toString()}. */
    static final String RESULT_KEY = "PreviewResult";

    /** The {@link SIRF} outputed by the Pryon decoder. */
    private final SIRF<NBest> mResult;
    /**
     * {@link StreamingResultType} - This describes whether or not this is post-processing result.
     */
    private StreamingResultType mStreamingResultType;

    /**
     * Creates a new {@code PreviewResult} uses a {@link SIRF}
     * as a field to describe its data.
     *
     * @param result - The {@link SIRF} to store in the {@code PreviewResult}.
     */
    public PreviewResult(final SIRF<NBest> result) {
        // Starts as the default recognition result; the setter may change it.
        this.mStreamingResultType = StreamingResultType.DEFAULT_RECOGNITION_RESULT;
        // The result is stored once. Every getter below reads from it on each call and nothing is
        // cached.
        mResult = Preconditions.checkNotNull(result, "Recognition result cannot be null.");
    }

    /** Return the model version of the SIRF result. */
    public String getModelVersion() {
        return mResult.getModelVersion();
    }

    /** Return the request ID for the SIRF result. */
    public String getRequestId() {
        return mResult.getRequestId();
    }

    /** Return the stream ID for the SIRF result. */
    public String getStreamId() {
        return mResult.getStreamId();
    }

    /** Returns the streaming result type for this recognition result. */
    public StreamingResultType getStreamingResultType() {
        return mStreamingResultType;
    }

    /** The SIRF token as a string. */
    public String getTokenString() {
        return mResult.toBestTokenString();
    }

    /** Returns the utteranceId for the SIRF result. */
    public String getUtteranceId() {
        return mResult.getUtteranceId();
    }

    /**
     * No null condition, so the getter may return null after this call.
     */
    public void setStreamingResultType(StreamingResultType streamingResultType) {
        this.mStreamingResultType = streamingResultType;
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        final ToStringHelper toStringHelper = MoreObjects.toStringHelper(this);
        // Shows only the SIRF result; the streaming result type is not included.
        toStringHelper.add(RESULT_KEY, mResult);
        return toStringHelper.toString();
    }
}
