/*
 * Identifies a phoneme set by a name string and an integer version, under the JSON keys name and
 * version. The default instance has an empty name and version 1. The two-argument constructor
 * needs a non-null name and a version of at least 1. equals and hashCode both use the name and the
 * version together.
 */
package com.amazon.blueshift.asr.result.sirfv1;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PhonemeType {
    @JsonProperty("name")
    private final String mName;

    @JsonProperty("version")
    private final int mVersion;

    public PhonemeType() {
        // Default phoneme type, used when none is given.
        mName = "";
        mVersion = 1;
    }

    public PhonemeType(final String name, final int version) {
        mName = Preconditions.checkNotNull(name, "name of PhonemeType cannot be null");

        // Zero fails as well as negative numbers, so 1 is the smallest version accepted.
        Preconditions.checkArgument(version > 0, "version of PhonemeType cannot be negative");
        mVersion = version;
    }

    @Override
    public final boolean equals(final Object other) {
        // A null argument fails instanceof and returns false; there is no identity shortcut, so
        // every match is decided by comparing name and version.
        if (!(other instanceof PhonemeType)) {
            return false;
        }

        final PhonemeType phonemeType = (PhonemeType) other;
        return Objects.equal(mName, phonemeType.mName)
            && Objects.equal(mVersion, phonemeType.mVersion);
    }

    @JsonIgnore
    public final String getName() {
        return mName;
    }

    @JsonIgnore
    public final int getVersion() {
        return mVersion;
    }

    @Override
    public final int hashCode() {
        return Objects.hashCode(mName, mVersion);
    }
}
