package com.amazon.blueshift.types.pryon;

import com.google.common.base.Preconditions;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * {@code DecodingFeaturesResult} is the external representation of a DecodingFeatures,
 * held in a {@code decodingFeatures} field.
 * Depending on how the rock decoder was configured you may or may not get values
 * for various of the data elements.
 *
 *
 * @see DecodingFeatures
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DecodingFeaturesResult {
    private static final String DECODING_FEATURES_KEY = "decodingFeatures";
    /**
     * One mapper shared by all instances. Jackson's ObjectMapper is thread-safe for serialization
     * once configured, and this one is never reconfigured.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    @JsonProperty(DECODING_FEATURES_KEY)
    private final DecodingFeatures decodingFeatures;

    /**
     * Used by Jackson for the decodingFeatures key as well as by direct callers.
     */
    public DecodingFeaturesResult(@JsonProperty(DECODING_FEATURES_KEY) final DecodingFeatures decodingFeatures) {
        this.decodingFeatures = Preconditions.checkNotNull(decodingFeatures);
    }

    @Override
    public final boolean equals(Object obj) {
        return EqualsBuilder.reflectionEquals(this, obj, false);
    }

    /** Returns a decoding features.
     * @return decoding features values
     */
    @JsonIgnore
    public DecodingFeatures getDecodingFeatures() {
        return decodingFeatures;
    }

    /** Returns a decoding features.
     * @return decoding features JSON values
     */
    @JsonIgnore
    public String getDecodingFeaturesJSON() throws JsonProcessingException {
        // Writes only the inner object. The output carries DecodingFeatures' own keys at top
        // level, without the decodingFeatures wrapper, and omits its null fields.
        return OBJECT_MAPPER.writeValueAsString(decodingFeatures);
    }

    @Override
    public final int hashCode() {
        // Final and paired with equals. Both must treat the same fields.
        return HashCodeBuilder.reflectionHashCode(this, false);
    }
}
