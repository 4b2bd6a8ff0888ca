/*
 * Holds one speaker-identification outcome: a Speaker, a similarity score in the inclusive range 0
 * to 1000, and a SpeakerIdResultStatus. The public constructor checks all three before storing
 * them, while the package-private no-argument constructor and setters fill the fields without
 * checks, the score setter being mapped to the similarity-score JSON key. Results order first by
 * score, which lets SpeakerIdResults sort a list from best match to worst, and equality and
 * hashing cover the same three fields.
 */
package com.amazon.bluefront.api.common;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.MoreObjects;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.apache.commons.lang3.builder.CompareToBuilder;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class SpeakerIdResult implements Comparable<SpeakerIdResult> {

    public static final int SIMILARITY_SCORE_LOWER_BOUND = 0;
    public static final int SIMILARITY_SCORE_UPPER_BOUND = 1000;
    public static final String SPEAKER_KEY = "speaker";
    public static final String STATUS_KEY = "status";
    public static final String SIMILARITY_SCORE_KEY = "similarity-score";
    private Speaker mSpeaker;
    private int mSimilarityScore;
    private SpeakerIdResultStatus mStatus;

    /**
     * Leaves the speaker and status null and the score 0 until the package-private setters fill
     * them.
     */
    SpeakerIdResult() {

    }

    /**
     * @param speaker
     * @param similarityScore
     * @param status
     */
    public SpeakerIdResult(final Speaker speaker, final int similarityScore,
            final SpeakerIdResultStatus status) {

        checkNotNull(speaker, "Speaker cannot be null.");
        // Both bounds are inclusive, so 0 and 1000 pass while -1 or 1001 throw
        // IllegalArgumentException.
        checkArgument(similarityScore >= SIMILARITY_SCORE_LOWER_BOUND &&
                similarityScore <= SIMILARITY_SCORE_UPPER_BOUND,
                String.format("similarity score must be with in range "
                        + "[%d, %d]", SIMILARITY_SCORE_LOWER_BOUND,
                        SIMILARITY_SCORE_UPPER_BOUND));
        checkNotNull(status, "Status cannot be null or empty.");

        this.mSpeaker = speaker;
        this.mSimilarityScore = similarityScore;
        this.mStatus = status;
    }

    @Override
    public int compareTo(final SpeakerIdResult o) {
        // Score decides first, and speaker and then status are compared only when scores tie, so a
        // result scoring 800 sorts after one scoring 400 in natural order.
        return new CompareToBuilder()
                .append(this.mSimilarityScore, o.getSimilarityScore()).
                append(this.mSpeaker, o.getSpeaker()).
                append(this.mStatus, o.getStatus()).
                toComparison();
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

        // This is an exact class match rather than instanceof, so an instance of a subclass is
        // never equal to a plain SpeakerIdResult.
        if (obj.getClass() != getClass()) {
            return false;
        }

        final SpeakerIdResult rhs = (SpeakerIdResult) obj;
        return new EqualsBuilder()
                .append(this.mSpeaker, rhs.getSpeaker())
                .append(this.mSimilarityScore, rhs.getSimilarityScore())
                .append(this.mStatus, rhs.getStatus())
                .isEquals();
    }

    @JsonProperty(SIMILARITY_SCORE_KEY)
    public int getSimilarityScore() {
        return this.mSimilarityScore;
    }

    /**
     * @return the speaker
     */
    public Speaker getSpeaker() {
        return this.mSpeaker;
    }

    /**
     * @return the status
     */
    public SpeakerIdResultStatus getStatus() {
        return this.mStatus;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal results give equal hash
        // codes.
        return new HashCodeBuilder().
          append(this.mSpeaker).
          append(this.mSimilarityScore).
          append(this.mStatus).
          toHashCode();
    }

    /**
     * Shares the similarity-score key with the getter so the score is read and written under one
     * JSON name, and the Integer value is unboxed into the int field.
     */
    @JsonProperty(SIMILARITY_SCORE_KEY)
    void setSimilarityScore(final Integer similarityScore) {
        this.mSimilarityScore = similarityScore;
    }

    /**
     * @param speaker the speaker to set
     */
    void setSpeaker(final Speaker speaker) {
        this.mSpeaker = speaker;
    }

    /**
     * @param status the status to set
     */
    void setStatus(final SpeakerIdResultStatus status) {
        this.mStatus = status;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).
          add(SPEAKER_KEY, this.mSpeaker).
          add(SIMILARITY_SCORE_KEY, this.mSimilarityScore).
          add(STATUS_KEY, this.mStatus).
          toString();
    }
}
