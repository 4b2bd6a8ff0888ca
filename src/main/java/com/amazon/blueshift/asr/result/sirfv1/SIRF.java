package com.amazon.blueshift.asr.result.sirfv1;

import com.google.common.base.CharMatcher;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A {@link SIRF} wraps a {@link Result} together with metadata about the
 * recognition request that produced it.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
@JsonPropertyOrder(alphabetic=true)
public class SIRF<T extends Result> {

    /**
     * Stamped into mVersion by the public constructor. An instance from the no-arg constructor
     * keeps 0 until JSON supplies "object_type_version".
     */
    static final int VERSION = 4; // Current version of the SIRF object

    /** Type names for supported Pryon objects */
    static final String PRYON_OBJECT_TYPE_NAME = "pryon_result";
    /**
     * When mObjectTypeName equals this, toBestTokenString builds the string from every rule
     * instead of alternative 0.
     */
    static final String PRYON_OBJECT_TYPE_NAME_SEGMENTED = "pryon_segmentation_result";

    /** Type name for supported client produced objects */
    private static final String TEXT_GENERATED_RESULT = "TextGeneratedResult";

    /**
     * Upper bound for every confidence and directedness check; MIN_CONFIDENCE is the lower bound,
     * and both ends are allowed.
     */
    public static final int MAX_CONFIDENCE = 1000;

    public static final int MIN_CONFIDENCE = 0;

    /** Default interpretation type */
    public static final String DEFAULT_INTERPRETATION_TYPE = "slm";

    /**
     * Returned by toTokenString and toWrittenString when there are no interpretations. It is also
     * the value isFirstBestResultEmpty compares against.
     */
    static final String EMPTY_TOKEN_STRING = "";
    
    /** Captcha trigger tag */
    @JsonProperty("captcha_tag")
    private String mCaptchaTag;

    /** Critical data info of the utterance */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("critical_data_info")
    private CriticalDataInfo mCriticalDataInfo;

    /** Type of the interpretations */
    @JsonProperty("interpretation_type")
    private String mInterpretationType;

    /** T must be a suitable {@link Result} for general inspection */
    @JsonProperty("interpretations")
    private T mInterpretations;
    
    /**
     * The language locale of the result for example: "en_US" for US English, "zh_CN" for chinese.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("locale")
    private String mLocale;

    /**
     * Specifies the input modality
     */
    @JsonProperty("modality")
    private Modality mModality;

    /**
     * The version of the model.
     */
    @JsonProperty("model_version")
    private String mModelVersion;

    /**
     * List of negotiated locales
     *
     * Serialized as "negotiated_locales":["en_US","en_GB"]
     *
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("negotiated_locales")
    private List<String> mNegotiatedLocales;

    /**
     * Represents the different user paralinguistic properties we can detect.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("paralinguistic_captions")
    private ParalinguisticCaptions mParalinguisticCaptions;

    /**
     * Phoneme type of the result
     */
    @JsonProperty("phoneme_type")
    private PhonemeType mPhonemeType;

    /** Request Id to identify utterances */
    @JsonProperty("request_id")
    private String mRequestId;

    /**
     * The language locale that was requested for example: "en_US" for US English, "zh_CN" for chinese.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("requested_locale")
    private String mRequestedLocale;

    /**
     * This string indicates the object that created the result.
     *
     * See types above.
     */
    @JsonProperty("object_type_name")
    private String mObjectTypeName;

    /** Version reflects the serialization format of the object */
    @JsonProperty("object_type_version")
    private int mVersion;

    /** Stream Id to identify the audio input device */
    @JsonProperty("stream_id")
    private String mStreamId;

    /**
     * Utterance type tags, serialized as "utterance_type_tags":["Redo"]
     */
    @JsonProperty("utterance_type_tags")
    private List<String> mUtteranceTypeTags;

    /** Unique utterance ID */
    @JsonProperty("utterance_id")
    private String mUtteranceId;

    /** Create a default SIRF. This is not used by clients. */
    SIRF() {
        // The no-arg constructor is used for deserialization. It gives non-null defaults so JSON
        // lacking "modality", "utterance_type_tags" or "negotiated_locales" still leaves usable
        // objects. mCaptchaTag stays null here.
        mModality = new Modality();
        mModality.setInput(Input.SPEECH);
        // getUtteranceTypeTags and setUtteranceTypeTag iterate and append to this list, so it must
        // not be null.
        mUtteranceTypeTags = new LinkedList<>();
        mNegotiatedLocales = new ArrayList<>();
    }
    
    /**
     * Simpler constructor using default object type name and interpretation type
     * @param interpretations in the result
     */
    public SIRF(final T interpretations) {
        // Uses PRYON_OBJECT_TYPE_NAME and the "slm" interpretation type.
        this(PRYON_OBJECT_TYPE_NAME, DEFAULT_INTERPRETATION_TYPE, interpretations);
    }

    /**
     * Simpler constructor using default object type name
     * @param interpretationType of result
     * @param interpretations of the result
     */
    public SIRF(final String interpretationType, final T interpretations) {
        this(PRYON_OBJECT_TYPE_NAME, interpretationType, interpretations);
    }

    /**
     * @param objectTypeName of the result
     * @param interpretationType of the result
     * @param interpretations of the result
     */
    public SIRF(final String objectTypeName, final String interpretationType, final T interpretations) {
        // The type name and interpretation type must be non-null and non-empty, and
        // interpretations non-null. Null is checked before isEmpty so the empty check never
        // dereferences null.
        Preconditions.checkNotNull(objectTypeName, "Object type name cannot be null");
        Preconditions.checkArgument(!objectTypeName.isEmpty(), "Object type name cannot be empty");
        Preconditions.checkNotNull(interpretationType, "Interpretation type cannot be null");
        Preconditions.checkArgument(!interpretationType.isEmpty(), "Interpretation type cannot be empty");
        Preconditions.checkNotNull(interpretations, "Interpretations cannot be null");
        mObjectTypeName = objectTypeName;
        mVersion = VERSION;
        // New results start as user triggered, so isCommercialTriggered returns false until
        // setCaptchaTag changes the tag.
        mCaptchaTag = CaptchaTag.USER_TRIGGER.toString();
        mInterpretationType = interpretationType;
        mInterpretations = interpretations;
        mModality = new Modality();
        mModality.setInput(Input.SPEECH);
        mUtteranceTypeTags = new LinkedList<>();
        mNegotiatedLocales = new ArrayList<>();
    }

    /**
     * Get an SIRF object from a plain text string, without utterance ID and rule name.
     *
     * @param text String to be converted
     * @return SIRF object representing the text string
     */
    public static SIRF<NBest> fromString(final String text) {
        return fromStringAndUtteranceId(text, null, null);
    }

    /**
     * Get an SIRF object from a plain text string. The text is split on whitespace
     * into tokens of a single rule.
     *
     * @param text String to be converted
     * @param utteranceId unique utterance ID to create the SIRF object with
     * @param ruleName the name of the rule
     * @return SIRF object representing the text string
     */
    @Deprecated
    public static SIRF<NBest> fromStringAndUtteranceId(final String text, final String utteranceId,final String ruleName) {
        // A null ruleName is passed straight to Value, as fromString does.
        final Value value = new Value(ruleName);
        // The generated rule gets full confidence, 1000, and no written forms.
        final Rule rule = new Rule(value, SIRF.MAX_CONFIDENCE, new ArrayList<WrittenForm>());
        // Each whitespace-separated piece becomes one Token in order. For example, "play some
        // music" gives three tokens.
        for (final String tok : Splitter.on(CharMatcher.whitespace()).split(text)) {
            rule.addContent(new Token(tok));
        }
        // The status is always MATCH, even when the text yields no tokens.
        final NBest nbest = new NBest(SirfStatus.MATCH.toString());
        nbest.addNBest(rule);
        // TEXT_GENERATED_RESULT marks this as a client-produced object rather than a recognizer
        // result.
        final SIRF<NBest> sirf = new SIRF<>(TEXT_GENERATED_RESULT, DEFAULT_INTERPRETATION_TYPE, nbest);

        // These fields start null from the constructor, so these calls leave them null; only the
        // utterance ID is actually set.
        sirf.setRequestId(null);
        sirf.setStreamId(null);
        sirf.setModelVersion(null);
        sirf.setUtteranceId(utteranceId);

        return sirf;
    }

    /**
     * A confidence value must be between 0 and 1000, inclusive
     * @param confidence value
     */
    public static void validateConfidence(final int confidence) {
        // Both ends are inclusive: 0 and 1000 pass, while -1 and 1001 do not.
        Preconditions.checkArgument(confidence >= MIN_CONFIDENCE, "Confidence cannot be less than " + MIN_CONFIDENCE);
        Preconditions.checkArgument(confidence <= MAX_CONFIDENCE, "Confidence cannot be greater than " + MAX_CONFIDENCE);
    }

    /**
     * An optional confidence value must be between 0 and 1000, inclusive or Null
     * @param confidence non-negative integer
     */
    public static void validateOptionalConfidence(final Integer confidence) {
        // Null means "not supplied" and skips the range check entirely.
        if (confidence != null) {
            Preconditions.checkArgument(confidence >= MIN_CONFIDENCE, "Confidence/Directedness cannot be less than 0. " +
                                                "Given out of range value " + confidence);
            Preconditions.checkArgument(confidence <= MAX_CONFIDENCE, "Confidence/Directedness cannot be greater than 1000. " +
                    "Given out of range value " + confidence);
        }
    }

    /** {@inheritDoc} */
    @Override
    public final boolean equals(final Object o) {
        if (this == o)
            return true;
        if (!(o instanceof SIRF))
            return false;

        // Captcha tag, modality, interpretation type, object version and utterance type tags take
        // no part in equality.
        return !(!Objects.equal(mObjectTypeName, ((SIRF)o).getObjectTypeName()) ||
                !Objects.equal(mStreamId, ((SIRF) o).getStreamId()) ||
                !Objects.equal(mRequestId, ((SIRF) o).getRequestId()) ||
                !Objects.equal(mUtteranceId, ((SIRF) o).getUtteranceId()) ||
                !Objects.equal(mInterpretations, ((SIRF) o).getInterpretations()) ||
                !Objects.equal(mModelVersion, ((SIRF) o).getModelVersion()) ||
                !Objects.equal(mLocale, ((SIRF) o).getLocale()) ||
                !Objects.equal(mRequestedLocale, ((SIRF) o).getRequestedLocale()) ||
                !Objects.equal(mNegotiatedLocales, ((SIRF) o).getNegotiatedLocales()) ||
                !Objects.equal(mCriticalDataInfo, ((SIRF) o).getCriticalDataInfo()) ||
                !Objects.equal(mPhonemeType, ((SIRF) o).getPhonemeType()) ||
                !Objects.equal(mParalinguisticCaptions, ((SIRF) o).getParalinguisticCaptions())
                );
    }

    /**
     * @return Captcha tag of the result
     */
    public CaptchaTag getCaptchaTag() {
        // Stored as a string so the JSON holds the tag's text form; it is converted back on each
        // call.
        return CaptchaTag.fromString(mCaptchaTag);
    }

    /**
     * @return Critical data info of the utterance
     */
    @JsonIgnore
    public final CriticalDataInfo getCriticalDataInfo() {
        return mCriticalDataInfo;
    }

    /**
     * @param alternativeIndex within the result to get domain name
     * @return domain name
     */
    public final String getDomainName(final int alternativeIndex) {
        return mInterpretations.getDomainName(alternativeIndex);
    }

    /**
     * @return Type of the interpretations
     */
    @JsonIgnore
    public final String getInterpretationType() {
        return mInterpretationType;
    }

    /**
     * @return Contains the Result of a given SIRF returns type T that implements
     *         Result interface
     */
    @JsonIgnore
    public final T getInterpretations() {
        return mInterpretations;
    }

    /**
     * @return The language locale of the result for example: "en_US" for US English, "zh_CN" for chinese.
     */
    @JsonIgnore
    public final String getLocale() {
        return mLocale;
    }

    /**
     * Returns a {@link Modality} object to be put in utterance payload
     *
     * @return gets input {@link Modality} object to be put in utterance payload
     *
     */
    public Modality getModality() {
        return mModality;
    }
    
    /** @return the version of the model */
    @JsonIgnore
    public final String getModelVersion() {
        return mModelVersion;
    }

    /**
     * @return Negotiated locales
     */
    @JsonIgnore
    public final List<String> getNegotiatedLocales() {
        return mNegotiatedLocales;
    }

    /**
     * Get the name of the object type, for logging etc
     * @return the name of the object type
     */
    @JsonIgnore
    public final String getObjectTypeName() {
        return mObjectTypeName;
    }

    /**
     * Get the version of the object
     * @return the version of the object
     */
    @JsonIgnore
    public final int getObjectTypeVersion() {
        return mVersion;
    }

    /**
     * @return nullable representation of paralinguistic properties we can detect.
     */
    @JsonIgnore
    public final ParalinguisticCaptions getParalinguisticCaptions() {
        return mParalinguisticCaptions;
    }

    /**
     * @return the phoneme type of the result
     */
    @JsonIgnore
    public final PhonemeType getPhonemeType() {
        return mPhonemeType;
    }

    /**
     * @return The unique identifier of the sent request
     */
    @JsonIgnore
    public final String getRequestId() {
        return mRequestId;
    }

    /**
     * @return The requested language locale for example: "en_US" for US English, "zh_CN" for chinese.
     */
    @JsonIgnore
    public final String getRequestedLocale() {
        return mRequestedLocale;
    }

    /** Get the stream ID */
    @JsonIgnore
    public final String getStreamId() {
        return mStreamId;
    }

    /** Get the utterance ID of this request */
    @JsonIgnore
    public final String getUtteranceId() {
        return mUtteranceId;
    }

    /**
     * Builds a new list on each call, so adding to the returned list does not change this result.
     */
    @JsonIgnore
    public final List<UtteranceTypeTag> getUtteranceTypeTags() {

        final LinkedList<UtteranceTypeTag> utteranceTypeTagList = new LinkedList<>();

        for (String utteranceTypeTag : mUtteranceTypeTags) {

            // Each stored string is converted back through UtteranceTypeTag.fromString.
            utteranceTypeTagList.add(UtteranceTypeTag.fromString(utteranceTypeTag));
        }

        return utteranceTypeTagList;
    }

    /** {@inheritDoc} */
    @Override
    public final int hashCode() {
        // Hashes a subset of the fields equals compares. The requested and negotiated locales are
        // left out, and objects that are equal still hash alike.
        return Objects.hashCode(
            mObjectTypeName,
            mStreamId,
            mRequestId,
            mUtteranceId,
            mInterpretations,
            mModelVersion,
            mLocale,
            mCriticalDataInfo,
            mPhonemeType,
            mParalinguisticCaptions
            );
    }

    @JsonIgnore
    public final boolean isCommercialTriggered() {
        // A null tag, as left by the no-arg constructor when JSON has no "captcha_tag", counts as
        // not commercially triggered.
        if (mCaptchaTag == null) {
            return false;
        }
        // Any tag other than USER_TRIGGER counts as commercially triggered.
        return !CaptchaTag.USER_TRIGGER.toString().equals(mCaptchaTag);
    }

    /** @return true if the first best result is empty */
    @JsonIgnore
    public final boolean isFirstBestResultEmpty() {
        // A NullPointerException from a missing interpretation or top alternative is treated as an
        // empty result rather than passed to the caller.
        boolean emptyTokenString;
        try {
            emptyTokenString = mInterpretations.toTokenString(0).equals(EMPTY_TOKEN_STRING);
            if (emptyTokenString) {
                return true; // the first best result is empty
            }
        } catch (NullPointerException npe) {
            return true; // if the interpretations is null or top result is null, also treat it as empty
        }

        return false;
    }

    /** @return returns true if the SIRF result is empty */
    @JsonIgnore
    public final boolean isResultEmpty() {
        // With no interpretations, the result is empty without asking the Result.
        if (mInterpretations == null) {
            return true;
        }
        return mInterpretations.isResultEmpty();
    }

    /**
     * Sets the Captcha tag of the result
     *
     * @param captchaTag of the utterance
     */
    @JsonIgnore
    public void setCaptchaTag(final CaptchaTag captchaTag) {

        Preconditions.checkNotNull(captchaTag, "CaptchaTag cannot be null!");

        // The tag is stored as its string form, which is the form that is serialized.
        mCaptchaTag = captchaTag.toString();
    }

    /**
     * Sets the critical data info of the utterance
     *
     * @param criticalDataInfo of the utterance
     */
    public final void setCriticalDataInfo(final CriticalDataInfo criticalDataInfo) {
        this.mCriticalDataInfo = criticalDataInfo;
    }

    /** @param interpretations for this SIRF to contain T must implement {@link Result} */
    public final void setInterpretations(final T interpretations) {
        this.mInterpretations = interpretations;
    }

    /**
     * The language locale of the result for example: "en_US" for US English, "zh_CN" for chinese.
     * @param locale of the result
     */
    public final void setLocale(final String locale) {
        this.mLocale = locale;
    }

    /**
     * Sets the Input modality of the utterance for example: speech input modality
     *
     * @param modality of utterance
     */
    public void setModality(final Modality modality) {
        mModality = modality;
    }

    /**
     * The version of the model.
     * @param version of the model.
     */
    public final void setModelVersion(final String version) {
        this.mModelVersion = version;
    }

    /**
     * Sets the negotiated locale list of the utterance
     *
     * @param negotiatedLocales of the utterance
     */
    public final void setNegotiatedLocaleList(final List<String> negotiatedLocales) {
        // The list is stored as given; null is accepted here and is then left out of the JSON.
        this.mNegotiatedLocales = negotiatedLocales;
    }

    /**
     * @param paralinguisticCaptions denoting paralinguistic features of the utterance.
     */
    public final void setParalinguisticCaptions(final ParalinguisticCaptions paralinguisticCaptions) {
        this.mParalinguisticCaptions = paralinguisticCaptions;
    }

    /**
     * @param phonemeType of the result.
     */
    public final void setPhonemeType(final PhonemeType phonemeType) {
        this.mPhonemeType = phonemeType;
    }
    
    /** @param requestId of the SIRF for identification */
    public final void setRequestId(final String requestId) {
        this.mRequestId = requestId;
    }

    /**
     * The language locale that was requested for example: "en_US" for US English, "zh_CN" for chinese.
     * @param requestedLocale of the result
     */
    public final void setRequestedLocale(final String requestedLocale) {
        this.mRequestedLocale = requestedLocale;
    }

    /** SetStreamId stores the stream ID in the SIRF object indicating the audio input device */
    public final void setStreamId(final String streamId) {
        this.mStreamId = streamId;
    }
    
    /** @param utteranceId to set in the SIRF result. */
    public final void setUtteranceId(final String utteranceId) {
        this.mUtteranceId = utteranceId;
    }

    /**
     * Appends rather than replaces, so calling it twice with the same tag stores that tag twice.
     */
    public final void setUtteranceTypeTag(final UtteranceTypeTag utteranceTypeTag) {

        Preconditions.checkNotNull(utteranceTypeTag, "utteranceTypeTag cannot be null!");

        mUtteranceTypeTags.add(utteranceTypeTag.toString());
    }

    /**
     * Builds the best token string; for segmented results it joins the first
     * node of every rule.
     * @return token string of the best result
     */
    public final String toBestTokenString() {
        // The segmented path needs both the segmented object type name and an NBest; any other
        // pair falls back to alternative 0.
        if (mObjectTypeName != null && mObjectTypeName.equals(PRYON_OBJECT_TYPE_NAME_SEGMENTED)
                && mInterpretations instanceof NBest) {
            final StringBuilder sb = new StringBuilder();
            for (final Rule rule : ((NBest)mInterpretations).getValue()) {
                // Takes only the first content node of each rule, so every rule here must hold at
                // least one node.
                sb.append(rule.getValue().getContents().get(0).toTokenString());
                sb.append(" ");
            }
            // Removes the single trailing space added after the last rule.
            return sb.toString().trim();
        }
        return toTokenString(0);
    }

    /** Fetch the best written string (interpretation index 0, written form 0)*/
    @JsonIgnore
    public final String toBestWrittenString() {
        // Index 0 is the top interpretation, and the second 0 is its first written form.
        return toWrittenString(0, 0); // top interpretation, top written form
    }

    /**
     * Get the token string of an interpretation.
     * @param alternativeIndex of interpretation to get transcription
     * @return token string of the interpretation
     */
    public final String toTokenString(final int alternativeIndex) {
        // Returns an empty string when there are no interpretations, instead of failing.
        return (mInterpretations != null) ? getInterpretations().toTokenString(alternativeIndex) : EMPTY_TOKEN_STRING;
    }

    /**
     * Gets the displayable written string of the rule.
     *
     * @param nbestIndex of the transcription to get its rules
     * @param alternativeIndex of the transcription alternative to get its written form
     * @return Written string of the Rule
     */
    public final String toWrittenString(final int nbestIndex, final int alternativeIndex) {
        return (mInterpretations != null) ? mInterpretations.toWrittenString(nbestIndex, alternativeIndex) : EMPTY_TOKEN_STRING;
    }
}
