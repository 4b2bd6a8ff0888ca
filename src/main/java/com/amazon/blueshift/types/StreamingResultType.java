package com.amazon.blueshift.types;

/**
 * Represents the types of results which can be received from streaming.
 */
public enum StreamingResultType {
    /**
     * AudioSignalStrength starts with this value until setStreamingResultType is called.
     */
    DEFAULT_RECOGNITION_RESULT
    , TWT_TRANSLATION_RESULT
    , TWT_INTENT_FULFILLMENT_RESULT
    , RWA_RECOGNITION_RESULT
    , REFERENCE_TEXT_RESULT
}
