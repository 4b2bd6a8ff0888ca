package com.amazon.blueshift.types.pryon;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.amazon.blueshift.types.Speaker;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * <p>
 * An object representing per speaker id results for a recognition request.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressWarnings("unused")
public class SpeakerIdResults {

  public static final String RESULTS_KEY = "results";
  public static final String UNKNOWN_SPEAKER_ID_RESULT = "unknown-speaker";
  public static final String UNKNOWN_SPEAKER_SIMILARITY_SCORE_KEY = "unknown-speaker-similarity-score";

  /**
   * Creates a speaker id result.
   */
  SpeakerIdResults() {
  }

  /**
   * Constructs a speaker id result based on provided results and similarity score.
   */
  public SpeakerIdResults(List<SpeakerIdResult> results, int unknownSpeakerSimilarityScore) {
    // The unknown-speaker result defaults to a new UnknownSpeakerIdResult, so it is never null on
    // this path.
    this(results, unknownSpeakerSimilarityScore, new UnknownSpeakerIdResult());
  }

  /**
   * Constructs a speaker id result based on provided results.
   */
  public SpeakerIdResults(
    List<SpeakerIdResult> results,
    int unknownSpeakerSimilarityScore,
    UnknownSpeakerIdResult unknownSpeakerResult) {
    Preconditions.checkNotNull(results, "Speaker results cannot be null.");
    Preconditions.checkArgument(unknownSpeakerSimilarityScore >= SpeakerIdResult.SIMILARITY_SCORE_LOWER_BOUND &&
      unknownSpeakerSimilarityScore <= SpeakerIdResult.SIMILARITY_SCORE_UPPER_BOUND,
      String.format("Similarity score must be between [%d, %d] inclusive.",
        SpeakerIdResult.SIMILARITY_SCORE_LOWER_BOUND,
        SpeakerIdResult.SIMILARITY_SCORE_UPPER_BOUND));
    Preconditions.checkNotNull(unknownSpeakerResult, "Unknown speaker result can not be null");

    // The caller's list is stored without copying and sorted in place below, so the caller sees
    // its own list reordered.
    mResults = results;
    mUnknownSpeakerSimilarityScore = unknownSpeakerSimilarityScore;
    mUnknownSpeakerResult = unknownSpeakerResult;
    sortAndPartitionResults();
  }

  /**
   * This sorts by descending similarity score; for example, scores 300, 800, 500 become 800, 500,
   * 300. The sort is stable, so equal scores keep their input order. The sorted list is then split
   * into success and error lists in that order. A result with a null status makes this throw.
   */
  private void sortAndPartitionResults() {
    Collections.sort(mResults, Collections.reverseOrder());
    mSuccessResults = new ArrayList<>();
    mErrorResults = new ArrayList<>();
    for (SpeakerIdResult result: mResults) {
      if (result.getStatus().isSucccess()){
        mSuccessResults.add(result);
      } else {
        mErrorResults.add(result);
      }
    }
  }

  /**
   * Equality compares the sorted results, the unknown-speaker score and the unknown-speaker
   * result. The success and error lists are derived from the results and are left out. hashCode
   * uses the same three fields.
   */
  @Override
  public boolean equals(Object other) {
    if (other == null) {
      return false;
    }
    if (other == this) {
      return true;
    }
    if (other.getClass() != this.getClass()) {
      return false;
    }

    SpeakerIdResults otherResult = (SpeakerIdResults)other;
    EqualsBuilder equalsBuilder = new EqualsBuilder()
      .append(mResults, otherResult.getResults())
      .append(mUnknownSpeakerSimilarityScore, otherResult.getUnknownSpeakerSimilarityScore())
      .append(mUnknownSpeakerResult, otherResult.getUnknownSpeaker());

    return equalsBuilder.isEquals();
  }

  /**
   * Compares the absolute difference between the top speaker's score and the score of this speaker in the provided SpeakerIdResults.
   *
   * Only works if both sets of speaker results have at least one profile.
   *
   * @param other the right-hand side of the difference operator
   * @return the difference in top speaker scores
   */
  public Integer firstSpeakerScoreDiff(SpeakerIdResults other) {
    if (mResults.isEmpty() || other.getResults().isEmpty()) {
      // empty list
      return null;
    }

    // use first result's information
    Speaker checkSpeaker = mResults.get(0).getSpeaker();
    // After sorting, the first entry is the highest-scoring speaker. Example: this top speaker
    // scores 800 and the same ID scores 650 in other, giving 150.
    int checkScore = mResults.get(0).getSimilarityScore();

    // find target speaker in other result set and return diff in scores
    for (SpeakerIdResult result : other.getResults()) {
      if (result.getSpeaker().getId().equals(checkSpeaker.getId())) {
        Integer diff = Math.abs(checkScore - result.getSimilarityScore());
        return diff;
      }
    }

    // Null is also returned when other has no result for this speaker's ID.
    return null;
  }

  /**
   * This returns the internal list itself, and every re-sort replaces it with a new one.
   */
  @JsonIgnore
  public final List<SpeakerIdResult> getErrorResults() {
    return mErrorResults;
  }

  @JsonProperty(RESULTS_KEY)
  public final List<SpeakerIdResult> getResults() {
    return mResults;
  }

  @JsonIgnore
  public final List<SpeakerIdResult> getSuccessResults() {
    return mSuccessResults;
  }

  @JsonProperty(UNKNOWN_SPEAKER_ID_RESULT)
  public final UnknownSpeakerIdResult getUnknownSpeaker() {
    return mUnknownSpeakerResult;
  }

  @JsonProperty(UNKNOWN_SPEAKER_SIMILARITY_SCORE_KEY)
  public final int getUnknownSpeakerSimilarityScore() {
    return mUnknownSpeakerSimilarityScore;
  }

  @Override public int hashCode() {
    HashCodeBuilder hashCodeBuilder = new HashCodeBuilder()
      .append(mResults)
      .append(mUnknownSpeakerSimilarityScore)
      .append(mUnknownSpeakerResult);

    return hashCodeBuilder.toHashCode();
  }

  /**
   * Compare speaker ranks of this result set with those of another
   */
  public boolean isSpeakerRankingsSame(SpeakerIdResults other) {
    // Speaker IDs are compared in order. Both lists are sorted by descending score, so this checks
    // whether both sets rank the same speakers in the same order. Lists of different lengths give
    // false.
    List<String> leftIdList = new ArrayList<>();
    List<String> rightIdList = new ArrayList<>();
    for (SpeakerIdResult i : mResults) {
      leftIdList.add(i.getSpeaker().getId());
    }
    for (SpeakerIdResult i : other.getResults()) {
      rightIdList.add(i.getSpeaker().getId());
    }
    return leftIdList.equals(rightIdList);
  }

  /**
   * Jackson uses this setter. It re-sorts the results and rebuilds the success and error lists,
   * which are null after the no-arg constructor until results are set.
   */
  @JsonProperty(RESULTS_KEY)
  void setResults(List<SpeakerIdResult> results) {
    mResults = results;
    sortAndPartitionResults();
  }
  
  /**
   * These deserialization setters skip the constructor checks, so the score is not range-checked
   * and the unknown-speaker result may be null.
   */
  @JsonProperty(UNKNOWN_SPEAKER_ID_RESULT)
  void setUnknowSpeaker(UnknownSpeakerIdResult unknownSpeakerResult) {
    mUnknownSpeakerResult = unknownSpeakerResult;
  }

  @JsonProperty(UNKNOWN_SPEAKER_SIMILARITY_SCORE_KEY)
  void setUnknownSpeakerSimilarityScore(int unknownSpeakerSimilarityScore) {
    mUnknownSpeakerSimilarityScore = unknownSpeakerSimilarityScore;
  }

  /**
   * Returns a string representation of SpeakerIdResults.
   *
   * @return a string representation.
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
      .add(RESULTS_KEY, mResults)
      .add(UNKNOWN_SPEAKER_SIMILARITY_SCORE_KEY, mUnknownSpeakerSimilarityScore)
      .add(UNKNOWN_SPEAKER_ID_RESULT, mUnknownSpeakerResult)
      .toString();
  }

  private List<SpeakerIdResult> mErrorResults;
  private List<SpeakerIdResult> mSuccessResults;
  private List<SpeakerIdResult> mResults;
  private int mUnknownSpeakerSimilarityScore;
  private UnknownSpeakerIdResult mUnknownSpeakerResult;
}
