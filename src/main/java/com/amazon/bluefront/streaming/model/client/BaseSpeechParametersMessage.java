package com.amazon.bluefront.streaming.model.client;

import com.amazon.blueshift.blueplex.core.protocol.message.client.ParametersMessage;

/**
 * The base speech parameters message is used to initialize a recognition stream.
 *
 */
public abstract class BaseSpeechParametersMessage implements ParametersMessage {
    private String mAudioFormatContentType;
    private String mProfileKey;
    private TimeoutParameters mTimeoutParams;
    private String mLocale;

    /**
     * Creates a speech parameters message.
     */
    public BaseSpeechParametersMessage() {
    }

    /**
     * Creates a speech parameters message.
     *
     * @param audioFormatContentType The content type of the audio that will be used for recognition.
     */
    public BaseSpeechParametersMessage(final String audioFormatContentType, final String profileKey,
            final String locale, final TimeoutParameters timeoutParams) {
        mAudioFormatContentType = audioFormatContentType;
        mProfileKey = profileKey;
        mLocale = locale;
        mTimeoutParams = timeoutParams;
    }

    /**
     * Gets The content type of the audio that will be used for recognition.
     *
     * @return The content type of the recognition audio.
     */
    public String getAudioFormatContentType() {
        return mAudioFormatContentType;
    }

    /**
     * Gets the customer id associated with the request.
     *
     * @return The customer id.
     */
    public abstract String getCustomerId();

    /**
     * Locale to perform recognition in.
     *
     * @return Locale to perform recognition in.
     */
    public String getLocale() {
        return mLocale;
    }

    /**
     * Gets key to identify the active personalized profile.
     *
     * @return Profile key.
     */
    public String getProfileKey() {
        return mProfileKey;
    }

    /**
     * Gets the request id.
     *
     * @return The request id.
     */
    public abstract String getRequestId();

    /**
     * Configures the timeout behavior when performing recognition.
     *
     * @return Timeout parameters.
     */
    public TimeoutParameters getTimeoutParams() {
        return mTimeoutParams;
    }

    /**
     * Sets The content type of the audio that will be used for recognition.
     *
     * @param audioFormatContentType The content type of the recognition audio.
     */
    void setAudioFormatContentType(final String audioFormatContentType) {
        mAudioFormatContentType = audioFormatContentType;
    }

    /**
     * Locale to perform recognition in.
     *
     * @param locale Locale to perform recognition in.
     */
    void setLocale(final String locale) {
        mLocale = locale;
    }

    /**
     * Sets key to identify the active personalized profile for the given user and device.
     *
     * @param profileKey Key to identify the active personalized profile for the current user and device.
     */
    void setProfileKey(final String profileKey) {
        mProfileKey = profileKey;
    }

    /**
     * Timeout configuration.
     *
     * @param timeoutParams Timeout configuration.
     */
    void setTimeoutParams(final TimeoutParameters timeoutParams) {
        mTimeoutParams = timeoutParams;
    }
}
