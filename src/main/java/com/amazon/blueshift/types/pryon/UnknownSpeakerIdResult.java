/*
 * Holds one speaker-identification candidate made of a similarity score, a confidence bin and a
 * rank, readable from and writable to JSON under the three key constants. Instances can be built
 * either by Jackson through the no-argument constructor and the annotated fields, or in code
 * through the checking constructor. Results sort by rank and then by score.
 */
package com.amazon.blueshift.types.pryon;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.apache.commons.lang3.builder.CompareToBuilder;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UnknownSpeakerIdResult implements Comparable<UnknownSpeakerIdResult> {
    public static final String SIMILARITY_SCORE_KEY = "similarity-score";
    public static final String CONFIDENCE_BIN_KEY = "confidence-bin";
    public static final String RANK_KEY = "rank";
    public static final int SIMILARITY_SCORE_UPPER_BOUND = 1000;
    public static final int SIMILARITY_SCORE_LOWER_BOUND = 0;
    public static final int RANK_LOWER_BOUND = 0;

    @JsonProperty(CONFIDENCE_BIN_KEY)
    private String mConfidenceBin;
    @JsonProperty(SIMILARITY_SCORE_KEY)
    private int mSimilarityScore;
    @JsonProperty(RANK_KEY)
    private int mRank;

    @SuppressWarnings("unused")
    public UnknownSpeakerIdResult() {
    }

    /**
     * Score must lie in 0..1000 inclusive, and rank must be at least 1. The bin must be neither
     * null nor empty; the null check runs before isEmpty so a null bin fails with its own message.
     */
    public UnknownSpeakerIdResult(final int similarityScore, final String confidenceBin,
            final int rank) {
        Preconditions.checkArgument(similarityScore >= SIMILARITY_SCORE_LOWER_BOUND
                        && similarityScore <= SIMILARITY_SCORE_UPPER_BOUND,
                String.format("Similarity score must be between [%d, %d] inclusive.",
                        SIMILARITY_SCORE_LOWER_BOUND, SIMILARITY_SCORE_UPPER_BOUND));
        Preconditions.checkNotNull(confidenceBin, "Confidence bin cannot be null.");
        Preconditions.checkArgument(rank > RANK_LOWER_BOUND, String.format("Rank must be greater than [%d]",
                        RANK_LOWER_BOUND));
        Preconditions.checkArgument(!confidenceBin.isEmpty(), "Confidence bin can not be empty");

        mConfidenceBin = confidenceBin;
        mSimilarityScore = similarityScore;
        mRank = rank;
    }

    @Override
    public int compareTo(final UnknownSpeakerIdResult other) {
        // Both keys ascend, so rank 1 with score 900 sorts before rank 2 with score 100. At equal
        // rank 1, score 200 sorts before 800.
        return new CompareToBuilder().append(mRank, other.getRank()).append(mSimilarityScore,
                other.getSimilarityScore()).toComparison();
    }

    @Override
    public boolean equals(final Object o) {
        // Compares every non-transient field by reflection, matching hashCode below.
        return EqualsBuilder.reflectionEquals(this, o, false);
    }

    /**
     * Ignoring the getters keeps JSON to the field keys only.
     */
    @JsonIgnore
    public final String getConfidenceBin() {
        return mConfidenceBin;
    }

    @JsonIgnore
    public final int getRank() {
        return mRank;
    }

    @JsonIgnore
    public final int getSimilarityScore() {
        return mSimilarityScore;
    }

    @Override
    public int hashCode() {
        return HashCodeBuilder.reflectionHashCode(this, false);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add(SIMILARITY_SCORE_KEY, mSimilarityScore).add(CONFIDENCE_BIN_KEY,
                mConfidenceBin).add(RANK_KEY, mRank).toString();
    }
}
