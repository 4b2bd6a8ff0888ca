package com.amazon.blueshift.types.pryon;

import com.google.common.base.MoreObjects;
import com.google.common.base.MoreObjects.ToStringHelper;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * A {@code DecodingFeatures} is data class object
 * that allows for extracting specific features
 * mentioned from the Streaming JSON object.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class DecodingFeatures {

    private static final String OBJECT_TYPE_NAME_KEY = "object_type_name";
    private static final String OBJECT_TYPE_VERSION_KEY = "object_type_version";
    private static final String ENTROPY_KEY = "entropy";
    private static final String ONE_BEST_AM_KEY = "one_best_am";
    private static final String ONE_BEST_GRAPH_KEY = "one_best_graph";
    private static final String ONE_BEST_LOG_POSTERIOR_KEY
        = "one_best_log_posterior";
    private static final String ONE_BEST_NON_SPEECH_FRAME_COUNT_KEY
        = "one_best_non_speech_frame_count";
    private static final String ONE_BEST_SPEECH_FRAME_COUNT_KEY
        = "one_best_speech_frame_count";
    private static final String NUM_FRAMES_IN_UTT_KEY = "num_frames_in_utt";
    private static final String UTTERANCE_INDEX_KEY = "utterance_index";
    private static final String FRAME_IN_MSEC_KEY = "frame_in_msec";
    private static final String IS_AGGREGATED_KEY = "is_aggregated";
    private static final String NUM_WORDS_IN_BEST_PATH
        = "num_words_in_best_path";
    private static final String NUM_FOREIGN_WORDS_IN_BEST_PATH
        = "num_foreign_words_in_best_path";
    /**
     * metatype for the data object.  This is returned unmodified
     * in the rock data.  Typical values might be 'decoding_features'
     * or 'endpointing_features'
     */
    @JsonProperty(OBJECT_TYPE_NAME_KEY)
    private String objectTypeName;

    /**
     * version number or string for the data object.  In theory,
     * this is what you could use to protect against forward
     * compatibility problems with the data
     */
    @JsonProperty(OBJECT_TYPE_VERSION_KEY)
    private String objectTypeVersion;

    /** Utterance entropy. */
    @JsonProperty(ENTROPY_KEY)
    private Float entropy;

    /** Sum of acoustic scores along best path. */
    @JsonProperty(ONE_BEST_AM_KEY)
    private Float oneBestAm;

    /** Sum of graph scores along best path. */
    @JsonProperty(ONE_BEST_GRAPH_KEY)
    private Float oneBestGraph;

    /**
     * normalized log posterior to best path through speech lattice.
     */
    @JsonProperty(ONE_BEST_LOG_POSTERIOR_KEY)
    private Float oneBestLogPosterior;

    /** Total consecutive non-speech frames on the 1-best path. */
    @JsonProperty(ONE_BEST_NON_SPEECH_FRAME_COUNT_KEY)
    private Float oneBestNonSpeechFrameCount;

    /** Total consecutive speech frames on the 1-best path. */
    @JsonProperty(ONE_BEST_SPEECH_FRAME_COUNT_KEY)
    private Float oneBestSpeechFrameCount;

    /** Number of frames in the utterance. */
    @JsonProperty(NUM_FRAMES_IN_UTT_KEY)
    private Integer numFramesInUtt;

    /** Number of utt's since start of turn (speech). */
    @JsonProperty(UTTERANCE_INDEX_KEY)
    private Integer utteranceIndex;

    /** What time in millis was at the end of the utt. */
    @JsonProperty(FRAME_IN_MSEC_KEY)
    private Long frameInMsec;

    /**  Indicates if this is an aggregated utterance. */
    @JsonProperty(IS_AGGREGATED_KEY)
    private Boolean isAggregated;

    /**
     * Number of words in the 1-best path.
     * This does not count initial or final sentinel words.
     */
    @JsonProperty(NUM_WORDS_IN_BEST_PATH)
    private Integer numWordsInBestPath;

    /**
     * Number of words in the utterance that are out of the decoder's lexicon.
     * This does not count any out-of-vocabulary words that might be listed in
     * <code>partialHypothesis</code>.
     */
    @JsonProperty(NUM_FOREIGN_WORDS_IN_BEST_PATH)
    private Integer numForeignWordsInBestPath;

    /** If aggregation, List of words in utterance not including words that are out of the decoder lexicon. */
    @JsonProperty(PARTIAL_HYPOTHESIS_KEY)
    private List<String> partialHypothesis;

    /**
     * Declared after its use in the annotation above. That is legal only because it is a
     * compile-time constant; making it non-constant would stop the annotation compiling.
     */
    private static final String PARTIAL_HYPOTHESIS_KEY = "partial_hypothesis";

    /**
     * Used by Jackson: it creates an empty instance and fills the non-final fields from JSON. Keys
     * absent from the input leave their fields null, which is why all fields are boxed types. No
     * code here calls it, hence the suppressed warning.
     */
    @SuppressWarnings("unused")
    DecodingFeatures() {
    }

    /**
     * Constructs an {@link DecodingFeatures} object with some technical constraints for existence of the fields.
     *
     * @param oneBestNonSpeechFrameCount  Total consecutive non-speech frames on the 1-best path.
     * @param oneBestSpeechFrameCount Total consecutive speech frames on the 1-best path.
     * @param numFramesInUtt  Number of frames in the utterance.
     * @param utteranceIndex  Number of utt's since start of turn (speech).
     * @param frameInMsec  What time in millis was at the end of the utt.
     * @param isAggregated Indicates if this is an aggregated utterance.
     */
    public DecodingFeatures(final float entropy,
                            final float oneBestAm,
                            final float oneBestGraph,
                            final float oneBestLogPosterior,
                            final float oneBestNonSpeechFrameCount,
                            final float oneBestSpeechFrameCount,
                            final int numFramesInUtt,
                            final int utteranceIndex,
                            final long frameInMsec,
                            final boolean isAggregated) {
        // Passes 0 for both word counts and null for type name, version and hypothesis. The word
        // counts are therefore written as 0, while the three null fields are omitted from JSON.
        this(entropy, oneBestAm, oneBestGraph, oneBestLogPosterior,
                oneBestNonSpeechFrameCount, oneBestSpeechFrameCount,
                numFramesInUtt, utteranceIndex, frameInMsec, isAggregated, 0, 0, null, null);
    }

    public DecodingFeatures(final float entropy,
                            final float oneBestAm,
                            final float oneBestGraph,
                            final float oneBestLogPosterior,
                            final float oneBestNonSpeechFrameCount,
                            final float oneBestSpeechFrameCount,
                            final int numFramesInUtt,
                            final int utteranceIndex,
                            final long frameInMsec,
                            final boolean isAggregated,
                            final int numWordsInBestPath,
                            final int numForeignWordsInBestPath) {
        // Leaves type name, version and hypothesis null, so those keys are omitted when
        // serialized.
        this(entropy, oneBestAm, oneBestGraph, oneBestLogPosterior, oneBestNonSpeechFrameCount,
                oneBestSpeechFrameCount, numFramesInUtt, utteranceIndex, frameInMsec,
                isAggregated, numWordsInBestPath, numForeignWordsInBestPath, null, null);
    }



    public DecodingFeatures(final float entropy,
                            final float oneBestAm,
                            final float oneBestGraph,
                            final float oneBestLogPosterior,
                            final float oneBestNonSpeechFrameCount,
                            final float oneBestSpeechFrameCount,
                            final int numFramesInUtt,
                            final int utteranceIndex,
                            final long frameInMsec,
                            final boolean isAggregated,
                            final int numWordsInBestPath,
                            final int numForeignWordsInBestPath,
                            final String objectTypeName,
                            final String objectTypeVersion) {
        // Leaves the partial hypothesis null, so its key is omitted when serialized.
        this(entropy, oneBestAm, oneBestGraph, oneBestLogPosterior, oneBestNonSpeechFrameCount,
                oneBestSpeechFrameCount, numFramesInUtt, utteranceIndex, frameInMsec,
                isAggregated, numWordsInBestPath, numForeignWordsInBestPath, objectTypeName,
                objectTypeVersion, null);
    }

    /**
     * Constructs an {@link DecodingFeatures} object with some technical constraints for existence of the fields.
     * @param objectTypeName metatype for the data object
     * @param objectTypeVersion version number or string for the data object
     * @param entropy Utterance entropy.
     * @param oneBestAm Sum of acoustic scores along best path.
     * @param oneBestGraph Sum of graph scores along best path.
     * @param oneBestLogPosterior normalized log posterior to best path
     * @param oneBestNonSpeechFrameCount  Total consecutive non-speech frames on the 1-best path.
     * @param oneBestSpeechFrameCount Total consecutive speech frames on the 1-best path.
     * @param numFramesInUtt  Number of frames in the utterance.
     * @param utteranceIndex  Number of utt's since start of turn (speech).
     * @param frameInMsec  What time in millis was at the end of the utt.
     * @param numWordsInBestPath number word is in Best Path
     * @param numForeignWordsInBestPath  number of foreign word
     * @param isAggregated Indicates if this is an aggregated utterance.
     * @param partialHypothesis partialHypothesis.
     */
    public DecodingFeatures(final float entropy,
                            final float oneBestAm,
                            final float oneBestGraph,
                            final float oneBestLogPosterior,
                            final float oneBestNonSpeechFrameCount,
                            final float oneBestSpeechFrameCount,
                            final int numFramesInUtt,
                            final int utteranceIndex,
                            final long frameInMsec,
                            final boolean isAggregated,
                            final int numWordsInBestPath,
                            final int numForeignWordsInBestPath,
                            String objectTypeName,
                            String objectTypeVersion,
                            final List<String> partialHypothesis) {
        // Frame counts, frame total, utterance index and frame time must be zero or more. Zero
        // passes despite the wording of the messages. Entropy, the AM, graph and log posterior
        // scores, and the two word counts have no range condition and may be negative.
        Preconditions.checkArgument(oneBestNonSpeechFrameCount >= 0,
                "oneBestNonSpeechFrameCount must be positive.");
        Preconditions.checkArgument(oneBestSpeechFrameCount >= 0,
                "oneBestSpeechFrameCount must be positive.");
        Preconditions.checkArgument(numFramesInUtt >= 0,
                "numFramesInUtt must be positive.");
        Preconditions.checkArgument(utteranceIndex >= 0,
                "utteranceIndex must be positive.");
        Preconditions.checkArgument(frameInMsec >= 0,
                "frameInMsec must be positive.");


        // Primitives are boxed into nullable fields. Through any public constructor every numeric
        // and boolean field is non-null; only a Jackson-built instance can hold nulls there.
        this.entropy = entropy;
        this.oneBestAm = oneBestAm;
        this.oneBestGraph = oneBestGraph;
        this.oneBestLogPosterior = oneBestLogPosterior;
        this.oneBestNonSpeechFrameCount = oneBestNonSpeechFrameCount;
        this.oneBestSpeechFrameCount = oneBestSpeechFrameCount;
        this.numFramesInUtt = numFramesInUtt;
        this.utteranceIndex = utteranceIndex;
        this.frameInMsec = frameInMsec;
        this.isAggregated = isAggregated;
        this.numWordsInBestPath = numWordsInBestPath;
        this.numForeignWordsInBestPath = numForeignWordsInBestPath;

        // Type name and version may be null, and are then left out of JSON.
        this.objectTypeName = objectTypeName;
        this.objectTypeVersion = objectTypeVersion;

        // Copied so later changes to the caller's list do not show through. A null argument stays
        // null, so the key is omitted.
        this.partialHypothesis = partialHypothesis == null
                ? null : new ArrayList<>(partialHypothesis);
    }

    /**
     * Indicates whether some other {@link DecodingFeatures} object is "equal to" this
     * one.
     * @param obj the object to compare to.
     * @return true if this object is the same as the obj argument; false otherwise
     */
    @Override
    public final boolean equals(final Object obj) {
        // Final, like hashCode, so subclasses cannot break the pairing. Any change to which fields
        // count here must be matched there.
        return EqualsBuilder.reflectionEquals(this, obj, false);
    }


    /**
     * Utterance entropy.
     * @return Float
     */
    @JsonIgnore
    public Float getEntropy() {
        // May return null for instances read from JSON that lacked this key. The same holds for
        // every boxed getter below.
        return entropy;
    }

    /**
     * What time in millis was at the end of the utt.
     * @return Long
     */
    @JsonIgnore
    public Long getFrameInMsec() {
        return frameInMsec;
    }

    /**
     * Indicates if this is an aggregated utterance.
     * @return boolean
     */
    @JsonIgnore
    public Boolean getIsAggregated() {
        return isAggregated;
    }

    /**
     * Number of words in the utterance that are out of the decoder's lexicon.
     *
     * This does not count any out of vocabulary words that might be listed in
     *
     * <code>partialHypothesis</code>.
     * @return integer
     */
    @JsonIgnore
    public Integer getNumForeignWordsInBestPath() {
        return numForeignWordsInBestPath;
    }

    /**
     * Number of frames in the utterance.
     * @return integer
     */
    @JsonIgnore
    public Integer getNumFramesInUtt() {
        return numFramesInUtt;
    }

    /**
     * Number of words in the 1-best path. This does not count initial or final sentinel words.
     * @return Integer
     */
    @JsonIgnore
    public Integer getNumWordsInBestPath() {
        return numWordsInBestPath;
    }

    /**
     * metadata for the data object.  This is returned unmodified in the rock data.
     * Typical values might be 'decoding_features' or 'endpointing_features'
     * @return String objectTypeName
     */
    @JsonIgnore
    public String getObjectTypeName() {
        return objectTypeName;
    }

    /**
     * version number or string for the data object. In theory, this is what you could use
     * to protect against forward compatibility  problems with the rock data.
     * @return String objectTypeVersion
     */
    @JsonIgnore
    public String getObjectTypeVersion() {
        return objectTypeVersion;
    }

    /**
     * Sum of acoustic scores along best path.
     * @return Float
     */
    @JsonIgnore
    public Float getOneBestAm() {
        return oneBestAm;
    }

    /**Sum of graph scores along best path.
     * @return Float
     */
    @JsonIgnore
    public Float getOneBestGraph() {
        return oneBestGraph;
    }

    /**
     * normalized log posterior to best path through speech lattice.
     * @return Float
     */
    @JsonIgnore
    public Float getOneBestLogPosterior() {
        return oneBestLogPosterior;
    }

    /** Total consecutive non-speech frames on the 1-best path.
     * @return Float
     */
    @JsonIgnore
    public Float getOneBestNonSpeechFrameCount() {
        return oneBestNonSpeechFrameCount;
    }

    /**
     * Total consecutive speech frames on the 1-best path.
     * @return speechFrameCount value
     */
    @JsonIgnore
    public Float getOneBestSpeechFrameCount() {
        return oneBestSpeechFrameCount;
    }

    /**
     * If aggregation, List of words in utterance not including words that are out of the decoder lexicon.
     * @return List
     */
    @JsonIgnore
    public ImmutableList<String> getPartialHypothesis() {
        // Returns null when no hypothesis was set, so callers must check before iterating.
        return partialHypothesis == null
                ? null : ImmutableList.copyOf(partialHypothesis);
    }

    /**
     * Number of utt's since start of turn (speech).
     * @return Integer value of the utterance number for the turn.
     */
    @JsonIgnore
    public Integer getUtteranceIndex() {
        return utteranceIndex;
    }

    /** Returns a reflection-based hash code for the current object.
     * @return integer
     */
    @Override
    public final int hashCode() {
        return HashCodeBuilder.reflectionHashCode(this, false);
    }

    /** Returns a String based on the fields of the current object.
     * @return String
     */
    @Override
    public final String toString() {
        // Lists every field in declaration order under its JSON key name, including null values.
        final ToStringHelper toStringBuilder =
                MoreObjects.toStringHelper(this)
                    .add(OBJECT_TYPE_NAME_KEY, objectTypeName)
                    .add(OBJECT_TYPE_VERSION_KEY, objectTypeVersion)
                    .add(ENTROPY_KEY, entropy)
                    .add(ONE_BEST_AM_KEY, oneBestAm)
                    .add(ONE_BEST_GRAPH_KEY, oneBestGraph)
                    .add(ONE_BEST_LOG_POSTERIOR_KEY, oneBestLogPosterior)
                    .add(ONE_BEST_NON_SPEECH_FRAME_COUNT_KEY,
                            oneBestNonSpeechFrameCount)
                    .add(ONE_BEST_SPEECH_FRAME_COUNT_KEY,
                            oneBestSpeechFrameCount)
                    .add(NUM_FRAMES_IN_UTT_KEY, numFramesInUtt)
                    .add(UTTERANCE_INDEX_KEY, utteranceIndex)
                    .add(FRAME_IN_MSEC_KEY, frameInMsec)
                    .add(IS_AGGREGATED_KEY, isAggregated)
                    .add(NUM_WORDS_IN_BEST_PATH, numWordsInBestPath)
                    .add(NUM_FOREIGN_WORDS_IN_BEST_PATH, numForeignWordsInBestPath)
                        .add(PARTIAL_HYPOTHESIS_KEY, partialHypothesis);

        return toStringBuilder.toString();
    }
}
