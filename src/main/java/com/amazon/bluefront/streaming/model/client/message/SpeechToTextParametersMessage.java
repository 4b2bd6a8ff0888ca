package com.amazon.bluefront.streaming.model.client.message;

import com.shared.util.base.ToStringHelpers;
import com.amazon.bluefront.api.common.Customer;
import com.amazon.bluefront.api.v2.SpeechToTextInputParameters;
import com.amazon.bluefront.streaming.model.client.BaseSpeechParametersMessage;
import com.amazon.bluefront.streaming.model.client.TimeoutParameters;

import java.util.Optional;

/**
 * The parameters from the client to configure the streaming session.
 * Extends BaseSpeechParametersMessage and contains SpeechToTextInputParameters.
 */
public class SpeechToTextParametersMessage extends BaseSpeechParametersMessage {
    private SpeechToTextInputParameters mParams;

    /**
     * Leaves mParams null, so setParams must run before getCustomerId or getRequestId, which both
     * dereference it without a check.
     */
    SpeechToTextParametersMessage() {    }


    /**
     * Constructor.
     * @param sessionId The sessionId.
     * @param parameters The TimeoutParameters.
     * @param params The SpeechToTextParameters.
     */
    public SpeechToTextParametersMessage(String requestId, String sessionId, String clientId, TimeoutParameters parameters, SpeechToTextInputParameters params) {
        super(requestId, sessionId, clientId, parameters);
        mParams = params;
    }

    /**
     * Returns the customerId from the mParams object or an empty string if it doesn't exist.
     * @return string - the customerId or an empty string if it doesn't exist.
     */
    @Override
    public String getCustomerId() {
        // Requires getServiceParams() to be non-null. A missing customer or a customer with a null
        // identifier both give "", so callers cannot tell the two cases apart.
        Customer customerId = mParams.getServiceParams().getCustomer();
        if(customerId != null) {
            return Optional.ofNullable(customerId.getIdentifier())
                    .orElse("");
        }
        return "";
    }

    /**
     * Returns the parameters object.
     * @return SpeechToTextInputParameters - the parameters.
     */
    public SpeechToTextInputParameters getParams() {
        return mParams;
    }

    @Override
    public String getRequestId() {
        // Reads the id from mParams, not from the requestId constructor argument. A null id comes
        // back as the literal "EMPTY_REQUEST_ID", never null.
        return Optional.ofNullable(mParams.getServiceParams().getRequestId()).orElse("EMPTY_REQUEST_ID");
    }

    /**
     * Sets the parameters object.
     * @param params SpeechToTextInputParameters - the new parameters.
     */
    void setParams(SpeechToTextInputParameters params) {
        mParams = params;
    }

    @Override
    public String toString() {
        return ToStringHelpers.toStringHelper(this).toString();
    }
}
