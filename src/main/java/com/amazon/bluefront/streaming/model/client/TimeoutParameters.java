package com.amazon.bluefront.streaming.model.client;

/**
 * Timeout parameters for Speech to Text activity.
 *
 */
public class TimeoutParameters {

    private Long mNoInputTimeoutMs;

    private Long mRecognitionTimeoutMs;

    /**
     * Creates timeout parameters instance.
     */
    TimeoutParameters() {
    }

    /**
     * Creates timeout parameters instance.
     *
     * @param recognitionSilenceTimeoutMs Recognition silence timeout in milliseconds.
     * @param noInputTimeoutMs No input timeout in milliseconds.
     */
    public TimeoutParameters(final Long recognitionSilenceTimeoutMs, final Long noInputTimeoutMs) {
        mRecognitionTimeoutMs = recognitionSilenceTimeoutMs;
        mNoInputTimeoutMs = noInputTimeoutMs;
    }

    /**
     * The event detection timeout of the voice recognition engine in milliseconds (ms).
     *
     * @return No input timeout.
     */
    public Long getNoInputTimeoutMs() {
        return mNoInputTimeoutMs;
    }

    /**
     * Recognition silence timeout of the voice recognition engine in milliseconds (ms).
     *
     * @return Recognition silence timeout.
     */
    public Long getRecognitionTimeoutMs() {
        return mRecognitionTimeoutMs;
    }

    /**
     * Sets the event detection timeout of the voice recognition engine in milliseconds (ms).
     *
     * @param noInputTimeoutMs The event detection timeout of the voice recognition engine in milliseconds (ms).
     */
    void setNoInputTimeoutMs(final Long noInputTimeoutMs) {
        mNoInputTimeoutMs = noInputTimeoutMs;
    }

    /**
     * Sets the recognition silence timeout of the voice recognition engine in milliseconds (ms).
     *
     * @param recognitionTimeoutMs The recognition silence timeout of the voice recognition engine in milliseconds (ms).
     */
    void setRecognitionTimeoutMs(final Long recognitionTimeoutMs) {
        mRecognitionTimeoutMs = recognitionTimeoutMs;
    }
}
