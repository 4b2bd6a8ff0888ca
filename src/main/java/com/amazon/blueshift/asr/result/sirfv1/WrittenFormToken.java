package com.amazon.blueshift.asr.result.sirfv1;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * WrittenFormToken represents an element of the WrittenForm contents.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WrittenFormToken {

    /**
     * The no-argument constructor runs no checks. An instance made with it keeps a null value and
     * a confidence of 0 until its fields are set.
     */
    @JsonProperty("value")
    private String mValue;

    @JsonProperty("confidence")
    private int mConfidence;

    /**
     * Creates a default instance of the WrittenFormToken for Jackson to be able to create a
     * WrittenFormToken from a JSON Text
     */
    public WrittenFormToken() {
    }

    /**
     * Creates a WrittenFormToken with the given value and confidence.
     *
     * @param value
     *         The WrittenFormToken text, it must be a substring of the WrittenForm's text.
     * @param confidence
     *         The WrittenFormToken confidence value, must be between 0 and 1000.
     */
    public WrittenFormToken(String value, int confidence) {
        mValue = Preconditions.checkNotNull(value, "The WrittenFormToken value field"
            + "cannot be null");
        // The 0 to 1000 range is checked only on this path. It is not checked for instances built
        // with the no-argument constructor.
        SIRF.validateConfidence(confidence);
        mConfidence = confidence;
    }

    /**
     * Compares this WrittenFormToken object with the provided instance using the concept of value
     * equality, rather than reference equality. Two WrittenFormToken are considered to be equal if the
     * value of each field in one is equal to the corresponding value in the other.
     *
     * @param obj
     *         The second WrittenFormToken to compare to
     *
     * @return true when all of the individual fields in this WrittenFormToken and the provided
     * WrittenFormToken are considered equal. Otherwise return false.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof WrittenFormToken)) {
            return false;
        }

        WrittenFormToken other = (WrittenFormToken) obj;

        return ((Objects.equal(mValue, other.getValue()))
            && (Objects.equal(mConfidence, other.getConfidence())));
    }

    /**
     * The confidence score associated with the written form token ASR's level of confidence in the
     * accuracy of the value of a written form token, scored on an integer scale from 0 to 1000,
     * where 1000 is maximum confidence and 0 is no confidence.
     *
     * @return The confidence score associated with the written form token.
     */
    public final int getConfidence() {
        return mConfidence;
    }

    /**
     * The value of the written form token which represents a substring of the WrittenForm Text.
     *
     * @return The value of the written form token which represents a substring of the WrittenForm Text.
     */
    public final String getValue() {
        return mValue;
    }

    @Override
    public final int hashCode() {
        // Keep these fields matched with equals. Confidence is a plain int, so a token that was
        // never filled in compares with confidence 0.
        return Objects.hashCode(mValue, mConfidence);
    }
}
