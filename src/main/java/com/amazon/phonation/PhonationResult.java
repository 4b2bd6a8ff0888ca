/*
 * Immutable-style value holding a detected phonation mode plus a list of raw scores, mapped to
 * JSON with Jackson. Unknown JSON properties are ignored on read, null fields are left out on
 * write, and properties are written in alphabetic order. The public constructors reject a null
 * mode or list, and equals and hashCode cover both fields.
 */
package com.amazon.phonation;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.Collections;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder(alphabetic = true)
public class PhonationResult {

    @JsonProperty("phonation_mode")
    private PhonationMode phonationMode;

    @JsonProperty("phonation_mode_scores")
    private List<Object> phonationModeScores;

    /**
     * Package-private default of NORMAL with an empty score list, giving a deserializer an
     * instance to fill.
     */
    PhonationResult() {
        this(PhonationMode.NORMAL);
    }

    public PhonationResult(final PhonationMode phonationMode) {
        // Collections.emptyList is immutable, so scores from this constructor cannot be added to
        // later.
        this(phonationMode, Collections.emptyList());
    }

    public PhonationResult(final PhonationMode phonationMode,
                           final List<Object> phonationModeScores) {
        this.phonationMode = Preconditions.checkNotNull(phonationMode, "phonationMode must not be null");
        this.phonationModeScores = Preconditions.checkNotNull(phonationModeScores, "phonationModeScores must not be null");
    }

    @Override
    public boolean equals(final Object object) {
        if (this == object) {
            return true;
        } else if (!(object instanceof PhonationResult)) {
            return false;
        }
        PhonationResult that = (PhonationResult) object;
        // Enum constants are singletons, so identity comparison is enough for the mode. For
        // example, two WHISPERED results with empty lists are equal and hash alike.
        return phonationMode == that.phonationMode &&
                Objects.equal(phonationModeScores, that.phonationModeScores);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(phonationMode, phonationModeScores);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("phonationMode", phonationMode)
                .add("phonationModeScores", phonationModeScores)
                .toString();
    }
}
