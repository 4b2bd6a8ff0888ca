/*
 * Pairs service and recognition parameters, and answers both RequestParams methods from the
 * service parameters.
 */
package com.amazon.bluefront.api.v2;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * Input parameters of a speech-to-text request: service and recognition parameters.
 */
public class SpeechToTextInputParameters implements RequestParams {
    private ServiceParameters mServiceParams;
    private RecognitionParameters mRecognitionParams;

    @JsonIgnore
    @Override
    public String getCustomerId() {
        // Needs setServiceParams called first, or it throws NullPointerException. Returns null
        // when the service parameters hold no customer.
        return mServiceParams.getCustomer() != null ? mServiceParams.getCustomer().getIdentifier() : null;
    }

    @JsonIgnore
    @Override
    public String getRequestId() {
        // Has the same precondition: with no service parameters set, this throws
        // NullPointerException instead of returning null.
        return mServiceParams.getRequestId();
    }

    public ServiceParameters getServiceParams() {
        return mServiceParams;
    }

    public void setServiceParams(final ServiceParameters serviceParams) {
        mServiceParams = serviceParams;
    }

    public RecognitionParameters getRecognitionParams() {
        return mRecognitionParams;
    }

    public void setRecognitionParams(final RecognitionParameters recognitionParams) {
        mRecognitionParams = recognitionParams;
    }
}
