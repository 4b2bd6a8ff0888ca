/*
 * Serializes speech parameters and an optional context to JSON strings as soon as the object is
 * constructed. Any serialization failure therefore surfaces as a JsonProcessingException from the
 * constructor. The unserialized params stay reachable through getParameters.
 */
package com.amazon.blueshift.bluefront.androidbidi.request;

import android.util.Log;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.amazon.bluefront.streaming.model.client.BaseSpeechParametersMessage;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public class BidiRequestParameters<PARAMS extends BaseSpeechParametersMessage, CONTEXT> {

    /**
     * A default-configured mapper, separate from the metadata mapper in BidiClientRequest.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private final PARAMS mParams;
    private final Optional<String> mSerializedContext;
    private final String mSerializedParameters;

    /**
     * params must be non-null. An absent context logs a warning and leaves the serialized context
     * absent instead of failing.
     */
    public BidiRequestParameters(PARAMS params, Optional<CONTEXT> lVar) throws JsonProcessingException {
        Preconditions.checkNotNull(params, "params cannot be null for a bidi speech request");
        this.mSerializedParameters = MAPPER.writeValueAsString(params);
        Preconditions.checkNotNull(this.mSerializedParameters, "Serialized Parameters cannot be null.");
        if (lVar.isPresent()) {
            this.mSerializedContext = Optional.of(MAPPER.writeValueAsString(lVar.get()));
        } else {
            Log.w("Request Parameters", "context is not present");
            this.mSerializedContext = Optional.absent();
        }
        this.mParams = params;
    }

    public PARAMS getParameters() {
        return this.mParams;
    }
}
