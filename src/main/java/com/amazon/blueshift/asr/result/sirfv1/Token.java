package com.amazon.blueshift.asr.result.sirfv1;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * This class represents a token which the speech recognizer has identified in the utterance.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder({
    "type",
    "token_type",
    "value",
    "phoneme_result",
    "confidence",
    "confidence_stable",
    "start_msec",
    "end_msec"
})
public class Token implements Node {

    /**
     * A vocabulary (VOCAB) token is matched in the internal vocabulary. For example, the phrase
     * "Hello World" would be split into two tokens {Hello} and {World}, where {Hello} is an
     * IN_VOCAB token.
     */
    public static final String NORMAL_TOKEN_TYPE = "normal_token";

    /**
     * This token type represents an out of vocabulary (OOV) token of a unit that is fully phonetic.
     * For example, the phrase "Hello World" would be split into two tokens {Hello} and {World},
     * where {World} is a PARTIAL_OOV token.
     */
    public static final String PARTIAL_OOV_TOKEN_TYPE = "partial_oov_token";

    /**
     * A complete out-of-vocabulary (OOV) token represents an unknown token which Tablet does not
     * have any lexical information for. Tablet utilizes the phonemizer to generate a phonetic
     * representation of the token.
     */
    public static final String COMPLETE_OOV_TOKEN_TYPE = "complete_oov_token";

    /**
     * Represents the value partial.
     */
    public static final String PARTIAL_WORD = "partial_word";

    /**
     * Represents the value complete.
     */
    public static final String COMPLETE_WORD = "complete_word";

    /**
     * Represents the value unknown.
     */
    public static final String UNKNOWN = "unknown";

    /**
     * An empty {@link Token}.
     */
    public static final Token EMPTY_TOKEN = new Token("");

    // JSON keys come from the annotations on these fields. The getters below carry JsonIgnore, so
    // renaming a getter does not change the JSON.
    @JsonProperty("value")
    private final String mValue;

    @JsonProperty("phoneme_result")
    private final PhonemeResult mPhonemeResult;

    @JsonProperty("confidence")
    private final int mConfidence;

    // With NON_NULL, a null stable confidence leaves the "confidence_stable" key out of the JSON
    // instead of writing it as null.
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("confidence_stable")
    private Integer mConfidenceStable;

    // Omitted from the JSON when null. It is not in the property order list above, so it is
    // written after the listed keys.
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("confidence_v2")
    private Integer mConfidenceV2;

    @JsonProperty("token_type")
    private final String mTokenType;

    // Start and end are each omitted when null. The main constructor requires both to be set or
    // both to be null.
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("start_msec")
    private final Integer mStartMsec;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("end_msec")
    private final Integer mEndMsec;

    // Gives the same state as EMPTY_TOKEN: an empty value, full confidence 1000, normal_token
    // type, and no timing, phonemes or extra confidences.
    Token() {
        this("", 1000);
    }

    /**
     * Create a {@link Token} with the given value.
     *
     * @param value
     *         The value of the Token.
     */
    public Token(String value) {
        this(value, 1000); // Full confidence by default.
    }

    /**
     * Create a {@link Token} with the given value and confidence.
     *
     * @param value
     *         The value of the Token.
     * @param confidence
     *         The confidence score associated with this token (0-1000)
     */
    public Token(String value, int confidence) {
        this(value, confidence, NORMAL_TOKEN_TYPE);
    }

    /**
     * Create a {@link Token} with the given value and confidences. The token type of the new Token
     * will be "normal_token" by default.
     *
     * @param value
     *         The value of the Token.
     * @param confidence
     *         The confidence score associated with this token (0-1000).
     * @param confidenceStable
     *         The stable confidence of the token.
     * @param confidenceV2
     *         The confidence_v2 of the token.
     */
    public Token(String value, int confidence, Integer confidenceStable, Integer confidenceV2) {
        // Phoneme result and timing are passed as null, so the start/end pairing rule is met.
        this(value, null, confidence, NORMAL_TOKEN_TYPE, null, null, confidenceStable, confidenceV2);
    }

    /**
     * Create a {@link Token} with the given value, confidence, and type.
     *
     * @param value
     *         The value of the Token.
     * @param confidence
     *         The confidence score associated with this token (0-1000)
     * @param tokenType
     *         The type of token. The SiRF does not perform any validation against tokenType. The
     *         actor just added the token type using this string.
     */
    public Token(String value, int confidence, String tokenType) {
        // No timing: start and end are both null.
        this(value, confidence, tokenType, null, null);
    }

    /**
     * Create a {@link Token} with the given value, confidence, and type.
     *
     * @param value
     *         The value of the Token.
     * @param confidence
     *         The confidence score associated with this token (0-1000)
     * @param tokenType
     *         The type of token. The SiRF does not perform any validation against tokenType. The
     *         actor just added the token type using this string.
     * @param startMsec
     *         The start time of the token in the audio stream in msecs.
     * @param endMsec
     *         The end time of the token in the audio stream in msecs.
     */
    public Token(String value, int confidence, String tokenType, Integer startMsec, Integer endMsec) {
        // No phoneme result; both extra confidences stay null.
        this(value, null, confidence, tokenType, startMsec, endMsec);
    }

    /**
     * Create a {@link Token} with the given value, confidence, type and phonetic representation.
     *
     * @param value
     *         The value of the Token.
     * @param phonemeResult
     *         The {@link PhonemeResult} for this token
     * @param confidence
     *         The confidence score associated with this token (0-1000)
     * @param tokenType
     *         The type of token. The SiRF does not perform any validation against tokenType. The
     *         actor just added the token type using this string.
     * @param startMsec
     *         The start time of the token in the audio stream in msecs.
     * @param endMsec
     *         The end time of the token in the audio stream in msecs.
     */
    public Token(String value, PhonemeResult phonemeResult, int confidence, String tokenType,
                 Integer startMsec, Integer endMsec) {
        // Both extra confidences stay null, so their keys are left out of the JSON.
        this(value, phonemeResult, confidence, tokenType, startMsec, endMsec, null, null);
    }

    /**
     * Create a {@link Token} with the given value, confidence, type, phonetic representation, and
     * stable confidence score.
     *
     * @param value
     *         The value of the Token.
     * @param phonemeResult
     *         The {@link PhonemeResult} for this token
     * @param confidence
     *         The confidence score associated with this token (0-1000)
     * @param tokenType
     *         The type of token. The SiRF does not perform any validation against tokenType. The
     *         actor just added the token type using this string.
     * @param startMsec
     *         The start time of the token in the audio stream in msecs.
     * @param endMsec
     *         The end time of the token in the audio stream in msecs.
     * @param confidenceStable
     *         The stable confidence of the token.
     */
    public Token(String value, PhonemeResult phonemeResult, int confidence, String tokenType,
                 Integer startMsec, Integer endMsec, Integer confidenceStable) {
        this(value, phonemeResult, confidence, tokenType, startMsec, endMsec, confidenceStable, null);
    }

    /**
     * Create a {@link Token} with the given value, confidence, type, phonetic representation, stable confidence score and
     * composite confidence score.
     *
     * @param value
     *         The value of the Token.
     * @param phonemeResult
     *         The {@link PhonemeResult} for this token
     * @param confidence
     *         The confidence score associated with this token (0-1000)
     * @param tokenType
     *         The type of token. The SiRF does not perform any validation against tokenType. The
     *         actor just added the token type using this string.
     * @param startMsec
     *         The start time of the token in the audio stream in msecs.
     * @param endMsec
     *         The end time of the token in the audio stream in msecs.
     * @param confidenceStable
     *         The stable confidence of the token.
     * @param confidenceV2
     *         The confidence_v2 of the token.
     */
    public Token(String value, PhonemeResult phonemeResult, int confidence, String tokenType,
                 Integer startMsec, Integer endMsec, Integer confidenceStable, Integer confidenceV2) {
        // Every other constructor ends up here, so these checks cover all construction paths. The
        // value must be non-null. tokenType and phonemeResult are not checked, and any string is
        // taken as a type.
        Preconditions.checkNotNull(value, "Value cannot be null");

        // This condition holds only when both bounds are null or both are set. A token with only a
        // start or only an end fails it.
        Preconditions.checkArgument(((startMsec == null && endMsec == null) || (startMsec != null && endMsec != null)),
            "startMsec and endMsec must both be null or both be non-null");

        // The main confidence is always checked. The stable and v2 confidences may be null. All
        // checks run before the first field is assigned, so a failed check leaves no partly built
        // Token.
        SIRF.validateConfidence(confidence);
        SIRF.validateOptionalConfidence(confidenceStable);
        SIRF.validateOptionalConfidence(confidenceV2);

        mValue = value;
        mPhonemeResult = phonemeResult;
        mConfidence = confidence;
        mConfidenceStable = confidenceStable;
        mConfidenceV2 = confidenceV2;
        mTokenType = tokenType;
        mStartMsec = startMsec;
        mEndMsec = endMsec;
    }

    /**
     * Compares this Token object with the provided instance using the concept of value
     * equality, rather than reference equality. Two tokens are considered to be equal if the
     * value of each field in one is equal to the corresponding value in the other.
     *
     * @param obj
     *         The second Token to compare to
     *
     * @return true when all of the individual fields in this Token and the provided Token are
     * considered equal. Otherwise return false.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof Token)) {
            return false;
        }

        Token other = (Token) obj;

        // This must name the same eight fields as hashCode. Adding a field to one but not the
        // other breaks lookups in hash-based collections.
        return (Objects.equal(getConfidence(), other.getConfidence()))
            && ((Objects.equal(getConfidenceStable(), other.getConfidenceStable())))
            && ((Objects.equal(getConfidenceV2(), other.getConfidenceV2())))
            && (Objects.equal(getValue(), other.getValue()))
            && (Objects.equal(getPhonemeResult(), other.getPhonemeResult()))
            && (Objects.equal(getTokenType(), other.getTokenType()))
            && (Objects.equal(getStartMsec(), other.getStartMsec()))
            && (Objects.equal(getEndMsec(), other.getEndMsec()));
    }

    /**
     * Returns a value that identifies the recognizer's confidence it heard the token correctly
     * within a scale of 0 to 1000. The higher the value, the more confidence the recognizer has
     * that it has correctly identified.
     *
     * @return The confidence score associated with this token (0-1000).
     */
    @JsonIgnore public final int getConfidence() {
        return mConfidence;
    }

    /**
     * Returns a value that identifies the recognizer's stable confidence it heard the token
     * correctly within a scale of 0 to 1000. The higher the value, the more confidence the
     * recognizer has that it has correctly identified.
     *
     * @return The stable confidence score associated with this token or null.
     */
    @JsonIgnore public final Integer getConfidenceStable() {
        return mConfidenceStable;
    }

    /**
     * Returns a value that identifies the recognizer's v2 confidence that it heard the token
     * correctly within a scale of 0 to 1000. The higher the value, the more confidence the
     * recognizer has that it has correctly identified.
     *
     * @return The confidence_v2 score associated with this token or null.
     */
    @JsonIgnore public final Integer getConfidenceV2() {
        return mConfidenceV2;
    }

    /**
     * The end time of the token in the audio stream in msecs.
     *
     * @return The end time of the token in the audio stream in msecs.
     */
    @JsonIgnore public final Integer getEndMsec() {
        return mEndMsec;
    }

    /**
     * Returns the phonetic representation of this token.
     *
     * @return The phonetic representation of this token.
     */
    @JsonIgnore public final PhonemeResult getPhonemeResult() {
        return mPhonemeResult;
    }

    /**
     * The start time of the token in the audio stream in msecs.
     *
     * @return The start time of the token in the audio stream in msecs.
     */
    @JsonIgnore public final Integer getStartMsec() {
        return mStartMsec;
    }

    /**
     * Returns the type of token identified. The possible token types are VOCAB, PARTIAL_OOV or
     * COMPLETE_OOV.
     * <p>
     * A VOCAB token is matched in the internal vocabulary. For example, the phrase "Hello World"
     * would be split into two tokens {Hello} and {World}, where {Hello} is a VOCAB token.
     * <p>
     * A PARTIAL_OOV token is an out of vocabulary (OOV) token of a unit which is fully phonetic.
     * For example, the phrase "Hello World" would be split into two tokens {Hello}
     * and {World}, where {World} is a PARTIAL_OOV token.
     * <p>
     * A complete OOV (COMPLETE_OOV) token represents an unknown token which Tablet does not have
     * any lexical information for. Tablet utilizes the phonemizer to generate a phonetic
     * representation of the token.
     *
     * @return The type of token identified.
     */
    @JsonIgnore public final String getTokenType() {
        return mTokenType;
    }

    /**
     * Returns the string represented by this token.
     *
     * @return The value of the token.
     */
    @JsonIgnore public final String getValue() {
        return mValue;
    }

    @Override
    public final int hashCode() {
        // Keep this field list matched with equals.
        return Objects.hashCode(
            getConfidence(),
            getConfidenceStable(),
            getConfidenceV2(),
            getValue(),
            getPhonemeResult(),
            getTokenType(),
            getStartMsec(),
            getEndMsec());
    }

    /**
     * Returns the {@link String} representation of this token; identical to
     * {@link #getValue()}.
     */
    @Override
    public final String toTokenString() {
        // For EMPTY_TOKEN, or any token built with no value, this returns "".
        return getValue();
    }
}
