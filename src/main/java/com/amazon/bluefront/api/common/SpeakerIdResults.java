/*
 * Collects the SpeakerIdResult entries for one request along with the similarity score given to an
 * unknown speaker. Both the constructor and setResults pass the list through
 * sortAndPartitionResults, which orders it best score first, freezes it into an immutable copy and
 * splits it into success and error lists by each entry's status. The two derived lists are rebuilt
 * whenever the results change and are left out of JSON, equality and hashing, which look only at
 * the full list and the unknown-speaker score.
 */
package com.amazon.bluefront.api.common;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableList.Builder;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class SpeakerIdResults {

    public static final String RESULTS_KEY = "results";
    public static final String UNKNOWN_SPEAKER_SIMILARITY_SCORE_KEY =
            "unknown-speaker-similarity-score";
    private List<SpeakerIdResult> mResults;
    private int mUnkownSpeakerSimilarityScore;
    private List<SpeakerIdResult> mSuccessResults;
    private List<SpeakerIdResult> mErrorResults;

    /**
     * Leaves every list null until setResults runs, so the getters return null before then.
     */
    SpeakerIdResults() {

    }

    /**
     * @param results
     * @param unkownSpeakerSimilarityScore
     */
    public SpeakerIdResults(final List<SpeakerIdResult> results,
            final int unkownSpeakerSimilarityScore) {

        checkNotNull(results, "result list cannot be null");
        // Uses the same inclusive 0 to 1000 bounds as the score of a single result.
        checkArgument(unkownSpeakerSimilarityScore >= SpeakerIdResult.SIMILARITY_SCORE_LOWER_BOUND &&
                unkownSpeakerSimilarityScore <= SpeakerIdResult.SIMILARITY_SCORE_UPPER_BOUND,
                String.format("Similarity score must be between [%d, %d] inclusive.",
                        SpeakerIdResult.SIMILARITY_SCORE_LOWER_BOUND,
                        SpeakerIdResult.SIMILARITY_SCORE_UPPER_BOUND));

        this.mResults = results;
        this.mUnkownSpeakerSimilarityScore = unkownSpeakerSimilarityScore;
        sortAndPartitionResults();
    }

    private void sortAndPartitionResults() {
        // Taking the reverse of the natural order puts the highest score first, so scores 300,
        // 900, 500 become 900, 500, 300; the sort happens in place on the list the caller passed.
        Collections.sort(this.mResults, Collections.reverseOrder());
        // The copy taken after sorting is what getResults returns, so later changes to the
        // caller's list do not reach it.
        this.mResults = ImmutableList.copyOf(this.mResults);

        Builder<SpeakerIdResult> successResultsBuilder = new ImmutableList.Builder<SpeakerIdResult>();

        Builder<SpeakerIdResult> errorResultsBuilder = new ImmutableList.Builder<SpeakerIdResult>();

        // Iterates the sorted list, so both partitions keep the best-first order.
        for (SpeakerIdResult result : this.mResults) {

            // Success means a status code from 1000 up to but not including 2000, and every other
            // code goes to the error list.
            if (result.getStatus().isSucccess()) {
                successResultsBuilder.add(result);

            } else {
                errorResultsBuilder.add(result);
            }
        }

        this.mSuccessResults = successResultsBuilder.build();
        this.mErrorResults = errorResultsBuilder.build();

    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(final Object obj) {

        /**
         * Short circuit the equals method.
         */
        if (obj == null) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        if (obj.getClass() != getClass()) {
            return false;
        }

        final SpeakerIdResults rhs = (SpeakerIdResults) obj;
        return new EqualsBuilder()
                .append(this.mResults, rhs.getResults())
                .append(this.mUnkownSpeakerSimilarityScore,
                        rhs.getUnknownSpeakerSimilarityScore())
                .isEquals();
    }

    @JsonIgnore
    public List<SpeakerIdResult> getErrorResults() {
        return this.mErrorResults;
    }

    /**
     * @return the results
     */
    public List<SpeakerIdResult> getResults() {
        return this.mResults;
    }

    @JsonIgnore
    public List<SpeakerIdResult> getSuccessResults() {
        return this.mSuccessResults;
    }

    @JsonProperty(UNKNOWN_SPEAKER_SIMILARITY_SCORE_KEY)
    public int getUnknownSpeakerSimilarityScore() {
        return this.mUnkownSpeakerSimilarityScore;
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().
                append(mResults).
                append(mUnkownSpeakerSimilarityScore).
                toHashCode();
    }

    /**
     * @param results
     *            the results to set
     */
    void setResults(final List<SpeakerIdResult> results) {
        // Repartitions right away so the success and error lists never lag behind a newly set
        // list.
        this.mResults = results;
        sortAndPartitionResults();
    }

    @JsonProperty(UNKNOWN_SPEAKER_SIMILARITY_SCORE_KEY)
    void setUnknownSpeakerSimilarityScore(final int unkownSpeakerSimilarityScore) {
        this.mUnkownSpeakerSimilarityScore = unkownSpeakerSimilarityScore;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).
          add(RESULTS_KEY, this.mResults).
          add(UNKNOWN_SPEAKER_SIMILARITY_SCORE_KEY, this.mUnkownSpeakerSimilarityScore).
          toString();
    }
}
