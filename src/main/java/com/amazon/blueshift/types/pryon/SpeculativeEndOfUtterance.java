package com.amazon.blueshift.types.pryon;

import com.google.common.base.Preconditions;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Speculative end of utterance object located within a recognition stream.
 */
public class SpeculativeEndOfUtterance  {
  /** Sample index of the speculative end of utterance. */
  private final long mSampleIndex;

  /** Utterance ID of the utterance that was recognized, or null if unknown. */
  private final String mUtteranceId;

  /**
   * Constructs a SpeculativeEndOfUtterance.
   *
   * @param sampleIndex the sample index of the utterance.
   * @param utteranceId the utterance ID, or null if unknown.
   */
  public SpeculativeEndOfUtterance(long sampleIndex, String utteranceId) {
    // The check allows sample index 0 and refuses negative indexes. The utterance ID is not
    // checked and may be null when unknown.
    Preconditions.checkArgument(sampleIndex >= 0, "Speculative EOU sample index cannot be negative.");
    mSampleIndex = sampleIndex;
    mUtteranceId = utteranceId;
  }

  /**
   * Gets the speculative end of utterance's sample index.
   *
   * @return the sample index.
   */
  public long getSampleIndex() {
    return mSampleIndex;
  }

  /**
   * Gets the speculative end of utterance's utterance ID.
   *
   * @return the utterance ID, or null if unknown.
   */
  public String getUtteranceId() {
    return mUtteranceId;
  }

  /**
   * Returns a string representation of this object.
   *
   * @return the string representation.
   */
  @Override
  public String toString() {
    return ToStringBuilder.reflectionToString(this);
  }
}
