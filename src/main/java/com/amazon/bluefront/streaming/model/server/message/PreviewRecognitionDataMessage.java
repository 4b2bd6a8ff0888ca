package com.amazon.bluefront.streaming.model.server.message;

import com.amazon.bluefront.streaming.model.server.SpeechToTextServerMessage;
import com.amazon.blueshift.asr.result.sirfv1.NBest;
import com.amazon.blueshift.asr.result.sirfv1.SIRF;
import com.amazon.blueshift.types.StreamingResultType;

/**
 * A data message from the server with a preview result (incremental result). The result is included as a SIRF object.
 */
public class PreviewRecognitionDataMessage implements SpeechToTextServerMessage {
    private StreamingResultType mStreamingResultType;
    private SIRF<NBest> mResult;

    /**
     * Leaves both the result and the result type null, so either getter may return null for an
     * instance built this way.
     */
    PreviewRecognitionDataMessage() {    }

    /**
     * Constructor.
     * @param result The result, in SIRF format.
     */
    public PreviewRecognitionDataMessage(SIRF<NBest> result) {
        // The result type defaults to DEFAULT_RECOGNITION_RESULT only through this constructor.
        // The two-argument form stores whatever it is given, including null.
        this(result, StreamingResultType.DEFAULT_RECOGNITION_RESULT);
    }

    /**
     * Constructor.
     * @param result The result in SIRF format.
     * @param resultType StreamingResultType the type of result.
     */
    public PreviewRecognitionDataMessage(SIRF<NBest> result, StreamingResultType resultType) {
        // Neither argument is checked, so a null result or type is stored as is.
        mStreamingResultType = resultType;
        mResult = result;
    }

    /**
     * Returns the result.
     * @return SIRF - the result.
     */
    public SIRF<NBest> getResult() {
        return mResult;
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
     * @param result SIRF - the result, in SIRF format.
     */
    void setResult(SIRF<NBest> result) {
        mResult = result;
    }

    /**
     * sets the streaming result type.
     * @param resultType The type of streaming result.
     */
    void setStreamingResultType(StreamingResultType resultType) {
        mStreamingResultType = resultType;
    }
}
