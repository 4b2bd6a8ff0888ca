/*
 * Builds speech-to-text BidiClientRequest objects. It adds a max result count and a recognition
 * output type to the state held by the base builder. build() first combines the base service
 * parameters with recognition parameters. It then wraps them in a SpeechToTextParametersMessage
 * with the media type from L16PcmEncoder, the profile, the locale and the timeouts. Next it
 * serializes that message together with the context into BidiRequestParameters, and finally passes
 * the result through BidiRequestConfig into the request. The setters return this so calls can be
 * chained.
 */
package com.amazon.blueshift.bluefront.androidbidi.request;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.net.MediaType;
import com.amazon.bluefront.api.v2.RecognitionParameters;
import com.amazon.bluefront.api.v2.ServiceParameters;
import com.amazon.bluefront.api.v2.SpeechToTextInputParameters;
import com.amazon.bluefront.streaming.model.client.TimeoutParameters;
import com.amazon.bluefront.streaming.model.client.message.SpeechToTextParametersMessage;
import com.amazon.blueshift.bluefront.android.audio.encoder.L16PcmEncoder;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public class SpeechToTextRequestBuilder<OUTPUT, CONTEXT> extends BidiRequestBuilderBase<SpeechToTextRequestBuilder<OUTPUT, CONTEXT>, OUTPUT, CONTEXT> {

    public static final MediaType AUDIO_OPUS_MEDIA_TYPE = MediaType.parse("audio/x-cbr-opus-with-preamble");

    /**
     * Returned from getDefaultPath, which overrides the base builder's hook.
     */
    private static final String DEFAULT_PATH = "speech/text/v1";
    /**
     * The defaults are one result and the "SIRF" format, unless maxResultCount or
     * recognitionOutputType override them.
     */
    private int mMaxResultCount = 1;
    private String mRecognitionOutputType = "SIRF";

    protected SpeechToTextRequestBuilder(Class<OUTPUT> cls, CONTEXT context) {
        super(cls, context);
    }

    @Override // com.amazon.blueshift.bluefront.androidbidi.request.BidiRequestBuilderBase
    protected String getDefaultPath() {
        return DEFAULT_PATH;
    }

    @Override // com.amazon.blueshift.bluefront.androidbidi.request.BidiRequestBuilderBase
    public BidiClientRequest<OUTPUT> build() {
        SpeechToTextInputParameters buildTopLevelParameters = buildTopLevelParameters();
        try {
            // The locale string is passed twice, once inside the parameters message and once to
            // the config, and the profile is read both as the field and through getProfile.
            return new BidiClientRequest<>(new BidiRequestConfig(getRequestId(), new BidiRequestParameters(new SpeechToTextParametersMessage(new L16PcmEncoder().getMediaType().toString()
                            , this.mProfile, getLocaleString(), new TimeoutParameters(this.mRecognitionTimeoutMs, this.mNoSpeechTimeoutMs), buildTopLevelParameters), getContext()),
                    getLocaleString(), getProfile()), getCompleteUri(), getTimeouts(), getDevice(), getOutputForm(), getHeaders());
        } catch (JsonProcessingException e) {
            throw new RuntimeException("Error building request json", e);
        }
    }

    private SpeechToTextInputParameters buildTopLevelParameters() {
        ServiceParameters buildBaseParameters = buildBaseParameters();
        RecognitionParameters recognitionParameters = new RecognitionParameters();
        // Sets how many alternative results are requested; the default is 1.
        recognitionParameters.setMaxNBest(this.mMaxResultCount);
        recognitionParameters.setOutputFormat(this.mRecognitionOutputType);
        recognitionParameters.setPreviewResultNeeded(isPreviewResultNeeded());
        recognitionParameters.setDialogHint(getDialogHint());
        SpeechToTextInputParameters speechToTextInputParameters = new SpeechToTextInputParameters();
        speechToTextInputParameters.setServiceParams(buildBaseParameters);
        speechToTextInputParameters.setRecognitionParams(recognitionParameters);
        return speechToTextInputParameters;
    }

    public SpeechToTextRequestBuilder<OUTPUT, CONTEXT> maxResultCount(int i) {
        // Zero or negative counts are rejected with an IllegalArgumentException.
        Preconditions.checkArgument(i > 0, "Max result count must be greater than 0");
        this.mMaxResultCount = i;
        return this;
    }

    public SpeechToTextRequestBuilder<OUTPUT, CONTEXT> recognitionOutputType(String str) {
        // Null or empty strings are rejected with an IllegalArgumentException.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(str), "recognitionOutputType cannot be empty or null");
        this.mRecognitionOutputType = str;
        return this;
    }

    /**
     * Returns the shared static mapper, so every builder uses the same configured instance.
     */
    protected ObjectMapper getMetadataValueObjectMapper() {
        return BidiClientRequest.REQUEST_METADATA_VALUE_OBJECT_MAPPER;
    }
}
