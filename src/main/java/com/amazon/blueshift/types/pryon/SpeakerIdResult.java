/*
 * Holds one speaker's outcome from speaker identification: the speaker, a similarity score, a
 * status, a confidence bin label, a rank and a confidence bin index. The public constructors chain
 * down to the six-argument one, which checks every value against the bounds declared here. The
 * no-argument constructor leaves the fields unset so Jackson can fill the annotated private fields
 * directly. Ordering looks only at the similarity score, whereas equals and hashCode compare every
 * field reflectively, so two results can compare as zero yet be unequal.
 */
package com.amazon.blueshift.types.pryon;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.amazon.blueshift.types.Speaker;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.apache.commons.lang3.builder.CompareToBuilder;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * <p>
 * An object representing per speaker result.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressWarnings("unused")
public class SpeakerIdResult implements Comparable<SpeakerIdResult> {

  public static final String CONFIDENCE_BIN_KEY = "confidence-bin";
  public static final String CONFIDENCE_BIN_INDEX_KEY = "confidence-bin-index";
  /**
   * Valid confidence bin indexes run from 1 to 16 inclusive; the placeholder -1 is also accepted.
   */
  public static final int CONFIDENCE_BIN_INDEX_LOWER_BOUND = 1;
  public static final int CONFIDENCE_BIN_INDEX_UPPER_BOUND = 16;
  public static final String RANK_KEY = "rank";
  /**
   * Rank must be at least -1, so -1 passes and -2 fails.
   */
  public static final int RANK_LOWER_BOUND = -1;
  public static final String SIMILARITY_SCORE_KEY = "similarity-score";
  /**
   * Similarity scores are inclusive: 0 and 1000 pass, 1001 fails; SpeakerIdResults reuses these
   * bounds for its unknown-speaker score.
   */
  public static final int SIMILARITY_SCORE_LOWER_BOUND = 0;
  public static final int SIMILARITY_SCORE_UPPER_BOUND = 1000;
  public static final String SPEAKER_KEY = "speaker";
  public static final String STATUS_KEY = "status";

  /**
   * Non-empty, so this default label passes the empty-string check in the main constructor.
   */
  private static final String CONFIDENCE_BIN_DEFAULT_PLACEHOLDER = "invalid";
  /** Default placeholder for rank. */
  private static final int RANK_DEFAULT_PLACEHOLDER = 100;
  private static final int CONFIDENCE_BIN_INDEX_DEFAULT_PLACEHOLDER = -1;

  /**
   * Creates a per speaker similarity result.
   */
  public SpeakerIdResult() {
  }

  /**
   * Construct per speaker results based on provided status
   */
  public SpeakerIdResult(
    Speaker speaker,
    int similarityScore,
    SpeakerIdResultStatus status) {
    // Fills in bin "invalid", rank 100 and bin index -1, all of which pass the main constructor's
    // checks.
    this(speaker, similarityScore, status, CONFIDENCE_BIN_DEFAULT_PLACEHOLDER, RANK_DEFAULT_PLACEHOLDER, CONFIDENCE_BIN_INDEX_DEFAULT_PLACEHOLDER);
  }

  /**
   * Constructs a confidence level per speaker result.
   */
  public SpeakerIdResult(
    Speaker speaker,
    int similarityScore,
    SpeakerIdResultStatus status,
    String confidenceBin,
    int rank) {
    this(speaker, similarityScore, status, confidenceBin, rank, CONFIDENCE_BIN_INDEX_DEFAULT_PLACEHOLDER);
  }


  /**
   * Constructs a per speaker result.
   */
  public SpeakerIdResult(
    Speaker speaker,
    int similarityScore,
    SpeakerIdResultStatus status,
    String confidenceBin,
    int rank,
    int confidenceBinIndex) {
    Preconditions.checkNotNull(speaker, "Speaker cannot be null.");
    Preconditions.checkArgument(similarityScore >= SIMILARITY_SCORE_LOWER_BOUND && similarityScore <= SIMILARITY_SCORE_UPPER_BOUND, String.format("Similarity score must be between [%d, %d] inclusive.", SIMILARITY_SCORE_LOWER_BOUND, SIMILARITY_SCORE_UPPER_BOUND));
    Preconditions.checkNotNull(status, "status cannot be null.");
    Preconditions.checkNotNull(confidenceBin, "Confidence bin cannot be null.");
    Preconditions.checkNotNull(rank, "Rank can not be null.");
    Preconditions.checkArgument(rank >= RANK_LOWER_BOUND, String.format("Rank must be greater than [%d]", RANK_LOWER_BOUND));
    Preconditions.checkArgument(!confidenceBin.isEmpty(), "Confidence bin can not be empty");
    // Upper bound first, then either the normal range or the exact placeholder: 16 and -1 pass,
    // while 0, 17 and -5 fail.
    Preconditions.checkArgument(confidenceBinIndex <= CONFIDENCE_BIN_INDEX_UPPER_BOUND &&
        (confidenceBinIndex >= CONFIDENCE_BIN_INDEX_LOWER_BOUND || confidenceBinIndex == CONFIDENCE_BIN_INDEX_DEFAULT_PLACEHOLDER),
      String.format("Confidence bin index must be an int within range of [%d, %d] or %d",
        CONFIDENCE_BIN_INDEX_LOWER_BOUND,
        CONFIDENCE_BIN_INDEX_UPPER_BOUND,
        CONFIDENCE_BIN_INDEX_DEFAULT_PLACEHOLDER));

    mConfidenceBin = confidenceBin;
    mSpeaker = speaker;
    mSimilarityScore = similarityScore;
    mStatus = status;
    mRank = rank;
    mConfidenceBinIndex = confidenceBinIndex;
  }

  @Override
  public int compareTo(SpeakerIdResult other) {
    // Ascending by similarity score alone; SpeakerIdResults sorts with the reverse order, so its
    // highest score comes first. A null argument throws a NullPointerException.
    return new CompareToBuilder()
        .append(mSimilarityScore, other.getSimilarityScore())
        .toComparison();
  }

  @Override public boolean equals(Object other) {
    return EqualsBuilder.reflectionEquals(this, other, false);
  }

  @JsonIgnore
  public final String getConfidenceBin() {
    return mConfidenceBin;
  }

  @JsonIgnore
  public final int getConfidenceBinIndex() {
    return mConfidenceBinIndex;
  }

  @JsonIgnore
  public final int getRank() {
    return mRank;
  }

  @JsonIgnore
  public final int getSimilarityScore() {
    return mSimilarityScore;
  }

  @JsonIgnore
  public final Speaker getSpeaker() {
    return mSpeaker;
  }

  @JsonIgnore
  public final SpeakerIdResultStatus getStatus() {
    return mStatus;
  }

  @Override public int hashCode() {
    return HashCodeBuilder.reflectionHashCode(this, false);
  }

  /**
   * Returns a string representation of SpeakerIdResult.
   *
   * @return a string representation.
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
      .add(SPEAKER_KEY, mSpeaker)
      .add(SIMILARITY_SCORE_KEY, mSimilarityScore)
      .add(STATUS_KEY, mStatus)
        .add(CONFIDENCE_BIN_KEY, mConfidenceBin)
        .add(CONFIDENCE_BIN_INDEX_KEY, mConfidenceBinIndex)
        .add(RANK_KEY, mRank)
      .toString();
  }

  /**
   * Jackson writes these through the no-argument constructor, so values read from JSON skip the
   * range checks in the main constructor.
   */
  @JsonProperty(STATUS_KEY)
  private SpeakerIdResultStatus mStatus;

  @JsonProperty(SPEAKER_KEY)
  private Speaker mSpeaker;

  @JsonProperty(CONFIDENCE_BIN_KEY)
  private String mConfidenceBin;

  @JsonProperty(CONFIDENCE_BIN_INDEX_KEY)
  private int mConfidenceBinIndex;

  @JsonProperty(SIMILARITY_SCORE_KEY)
  private int mSimilarityScore;

  @JsonProperty(RANK_KEY)
  private int mRank;
}
