/*
 * Holds a list of phoneme strings under the JSON key phonemes; the list must be non-null and
 * defaults to an empty one. equals and hashCode use the list directly, so order matters. Because
 * the list is stored without copying, changes the caller makes afterwards alter both results.
 */
package com.amazon.blueshift.asr.result.sirfv1;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PhonemeResult {
    @JsonProperty("phonemes")
    private final List<String> mPhonemes;

    public PhonemeResult() {
        this(new ArrayList<>());
    }

    public PhonemeResult(final List<String> phonemes) {
        mPhonemes = Preconditions.checkNotNull(phonemes, "Phonemes cannot be null");
    }

    @Override
    public final boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PhonemeResult)) {
            return false;
        }

        final PhonemeResult phonemeResult = (PhonemeResult) other;
        // getPhonemes returns the field, so this compares the two lists element by element in
        // order, and [a, b] differs from [b, a].
        if (!Objects.equal(mPhonemes, phonemeResult.getPhonemes())) {
            return false;
        }

        return true;
    }

    @JsonIgnore
    public final List<String> getPhonemes() {
        return mPhonemes;
    }

    @Override
    public final int hashCode() {
        return Objects.hashCode(mPhonemes);
    }
}
