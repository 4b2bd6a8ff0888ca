/*
 * Wraps a non-null label string as an immutable value, with shared HIGH, MEDIUM and LOW instances,
 * though the public constructor also accepts any other label. Equality and hashing use only the
 * label, so new ConfidenceScore("HIGH") equals HIGH, and the field is serialized under the JSON
 * name ConfidenceScore.
 */
package com.amazon.sentiment.metrics;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
@JsonPropertyOrder(alphabetic = true)
public final class ConfidenceScore {

	public final static ConfidenceScore HIGH = new ConfidenceScore("HIGH");
	public final static ConfidenceScore MEDIUM = new ConfidenceScore("MEDIUM");
	public final static ConfidenceScore LOW = new ConfidenceScore("LOW");
	
	@JsonProperty("ConfidenceScore")
	private final String confidenceScore;
	
	/**
	 * The private no-arg constructor falls back to the label "LOW".
	 */
	private ConfidenceScore() {
		this("LOW");
	}
	
	@JsonCreator
	public ConfidenceScore(final String confidenceScoreString) {
		Preconditions.checkArgument(confidenceScoreString != null, "confidenceScoreString cannot be null");
		this.confidenceScore = confidenceScoreString;
	}
	
	@Override
	public boolean equals(final Object other) {
		if (this == other) {
			return true;
		}
 
		if (!(other instanceof ConfidenceScore)) {
    		return false;
		}
 
		ConfidenceScore that = (ConfidenceScore) other;
	    // The comparison is case-sensitive, so a label of "high" does not equal HIGH.
	    return this.confidenceScore.equals(that.confidenceScore);
	}
	
	@Override
	public int hashCode(){
		return Objects.hashCode(confidenceScore);
	}

	@Override
	public String toString() {
		// Returns the bare label, such as HIGH, with nothing around it.
		return confidenceScore;
	}
}
