package com.amazon.blueshift.asr.result.sirfv1;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * A {@link Result} holds the recognition alternatives of a {@link SIRF}.
 * The concrete type is selected through the "type" property.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        property = "type")
@JsonSubTypes({
        // Only "nbest" is registered as a subtype, so a JSON result whose "type" property holds
        // any other name has no concrete class to bind to. The "type" property written on output
        // comes from this name, not from a field.
        @JsonSubTypes.Type(value = NBest.class, name = "nbest")
})
public interface Result {

    /**
     * Get the domain name of an alternative
     * @param alternativeIndex of interpretation to get domain name
     * @return domain name of the alternative
     */
    String getDomainName(int alternativeIndex);

    /**
     * Get the token string of an alternative
     * @param alternativeIndex of interpretation to get token string
     * @return token string of the alternative
     */
    String toTokenString(int alternativeIndex);

    /**
     * Get the written form of an alternative
     * @param nbestIndex of interpretation to retrieve
     * @param alternativeIndex of written form to get
     * @return written form of the alternative
     */
    String toWrittenString(final int nbestIndex, final int alternativeIndex);

    /**
     * @return true if the result holds nothing
     */
    @JsonIgnore
    boolean isResultEmpty();
}
