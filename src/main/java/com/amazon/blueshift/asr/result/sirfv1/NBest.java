/*
 * Represents an n-best recognition result as a list of Rule entries, a status, a recognition stage
 * and an optional SNR. It is serialized in a fixed key order, with null fields left out. The
 * public constructors chain down to the four-argument one, supplying an empty rule list, the
 * FINISHED stage and a null SNR as defaults. Index-based accessors fetch the rule at a position,
 * and the stage and status predicates compare against SirfRecognitionStage and SirfStatus strings.
 */
package com.amazon.blueshift.asr.result.sirfv1;

import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder({"type", "status", "snr", "recognition_stage", "value"})
@JsonInclude(JsonInclude.Include.NON_NULL)
public class NBest implements Result {
    @JsonProperty("value")
    private List<Rule> mValue;

    @JsonProperty("status")
    private String mStatus;

    @JsonProperty("recognition_stage")
    private String mRecognitionStage;

    @JsonProperty("snr")
    private SNR mSNR;

    /** For parsing. */
    NBest() {
    }

    // Starts from a fresh ArrayList, so addNBest can append afterwards.
    public NBest(final String status) {
        this(new ArrayList<Rule>(), status);
    }

    public NBest(final List<Rule> value,
                 final String status) {
        this(value, status, SirfRecognitionStage.FINISHED.toString());
    }

    public NBest(final List<Rule> value,
                 final String status,
                 final String recognitionStage) {
        this(value, status, recognitionStage, null);
    }

    public NBest(final List<Rule> value,
                 final String status,
                 final String recognitionStage,
                 final SNR snr) {
        // Status and stage must be non-null and non-empty. The rule list must be non-null but may
        // be empty. The SNR is the only argument allowed to be null.
        Preconditions.checkNotNull(value, "Rules cannot be null");
        Preconditions.checkNotNull(status, "Status cannot be null");
        Preconditions.checkArgument(!status.isEmpty(), "Status cannot be empty");
        Preconditions.checkNotNull(recognitionStage, "RecognitionStage cannot be null");
        Preconditions.checkArgument(!recognitionStage.isEmpty(), "RecognitionStage cannot be empty");
        mValue = value;
        mStatus = status;
        mRecognitionStage = recognitionStage;
        mSNR = snr;
    }

    public final void addNBest(final Rule rule) {
        Preconditions.checkNotNull(rule, "Rule cannot be null");
        // Appends to whatever list mValue holds, so this throws NullPointerException on an
        // instance from the no-arg constructor whose list was never set.
        mValue.add(rule);
    }

    @Override
    public final boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof NBest)) {
            return false;
        }

        // Compare NBest contents.
        final NBest nBestComparedTo = (NBest) other;
        if (!Objects.equal(mValue, nBestComparedTo.getValue())) {
            return false;
        }

        if (!Objects.equal(mStatus, nBestComparedTo.getStatus())) {
            return false;
        }

        // getSNR wraps the field in an Optional, and orNull unwraps it for Objects.equal, so two
        // absent SNRs compare equal.
        if (!Objects.equal(mSNR, nBestComparedTo.getSNR().orNull())) {
            return false;
        }

        if (!Objects.equal(mRecognitionStage, nBestComparedTo.getRecognitionStage())) {
            return false;
        }

        // If we are here, all fields match - so return true.
        return true;
    }

    /** Methods to access domain or intent of this nBest. */
    @Override
    @JsonIgnore
    public final String getDomainName(final int index) {
        // With two rules, index 1 returns the second rule's name, while index 2 or -1 returns
        // null, as does a null list.
        if (mValue == null || index < 0 || mValue.size() <= index) {
            return null;
        }

        return mValue.get(index).getRuleName();
    }

    /** Methods to access attributes of this nBest. */
    @JsonIgnore
    public final String getRecognitionStage() {
        return mRecognitionStage;
    }

    @JsonIgnore
    public final Optional<SNR> getSNR() {
        return Optional.fromNullable(mSNR);
    }

    @JsonIgnore
    public final String getStatus() {
        return mStatus;
    }

    @JsonIgnore
    public final List<Rule> getValue() {
        return mValue;
    }

    @Override
    public final int hashCode() {
        return Objects.hashCode(mValue, mStatus, mSNR, mRecognitionStage);
    }

    @JsonIgnore
    public final boolean isFinished() {
        // A null stage also counts as finished; the public constructors reject null, so a null
        // stage can only come from the no-arg constructor path.
        return SirfRecognitionStage.FINISHED.toString().equals(mRecognitionStage) || mRecognitionStage == null;
    }

    @JsonIgnore
    public final boolean isMatch() {
        return SirfStatus.MATCH.toString().equals(mStatus);
    }

    @JsonIgnore
    public final boolean isNoMatch() {
        return SirfStatus.NO_MATCH.toString().equals(mStatus);
    }

    @JsonIgnore
    public final boolean isPreview() {
        return SirfRecognitionStage.PREVIEW.toString().equals(mRecognitionStage);
    }

    @Override
    @JsonIgnore
    public final boolean isResultEmpty() {
        // Walks each rule, its Value and that value's nodes, returning false at the first
        // non-empty token string. Nulls at every level are skipped, so a null or empty list, or
        // rules holding only empty tokens, count as empty.
        final List<Rule> nBestValue = getValue();
        if (nBestValue != null) {
            for (Rule rule : nBestValue) {
                Value value = rule.getValue();
                if (value != null) {
                    List<Node> contents = value.getContents();
                    if (contents != null) {
                        for (Node token : contents) {
                            String rawString = token.toTokenString();
                            if (rawString != null && !rawString.isEmpty())
                                return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    @JsonIgnore
    public final boolean isSpeculative() {
        return SirfRecognitionStage.SPECULATIVE.toString().equals(mRecognitionStage);
    }

    @Override
    @JsonIgnore
    public final String toTokenString(final int index) {
        // Uses the same bounds guard as getDomainName, but signals a bad index with "" instead of
        // null; for example, index 3 on a three-rule list gives "".
        if (mValue == null || index < 0 || mValue.size() <= index) {
            return "";
        }

        return mValue.get(index).toTokenString();
    }

    @Override
    @JsonIgnore
    public final String toWrittenString(final int index, final int writtenFormIndex) {
        if (mValue == null || index < 0 || mValue.size() <= index) {
            return "";
        }

        return mValue.get(index).toWrittenForm(writtenFormIndex);
    }
}
