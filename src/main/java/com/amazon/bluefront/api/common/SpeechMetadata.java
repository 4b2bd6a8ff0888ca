/*
 * Describes one piece of speech by version, speech ID, AWS region and scope, validated once in the
 * constructor that Jackson also uses to build instances from JSON. The fields carry the JSON keys
 * and the getters are marked JsonIgnore. Equality, hashing and the string form all cover the same
 * four fields.
 */
package com.amazon.bluefront.api.common;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.amazonaws.regions.Regions;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class SpeechMetadata {

    public static final String REGION_KEY = "region";
    public static final String SCOPE_KEY = "scope";
    public static final String SPEECH_ID_KEY = "speechId";
    public static final String VERSION_KEY = "version";

    @JsonProperty(VERSION_KEY)
    private String mVersion;

    @JsonProperty(SPEECH_ID_KEY)
    private String mSpeechId;

    @JsonProperty(REGION_KEY)
    private Regions mRegion;

    @JsonProperty(SCOPE_KEY)
    private String mScope;

    /**
     * Jackson calls this constructor with the value under each key, so JSON input goes through the
     * same checks as direct calls.
     */
    @JsonCreator
    public SpeechMetadata(@JsonProperty(VERSION_KEY) final String version,
            @JsonProperty(SPEECH_ID_KEY) final String speechId,
            @JsonProperty(REGION_KEY) final Regions region,
            @JsonProperty(SCOPE_KEY) final String scope) {

        // The speech ID must be non-empty, while the region and scope need only be non-null, so an
        // empty scope passes; the version is not checked at all and may be null.
        checkArgument(!Strings.isNullOrEmpty(speechId), "Speech ID cannot be null or empty.");
        checkNotNull(region, "Region cannot be null.");
        checkNotNull(scope, "Scope cannot be null.");

        this.mVersion = version;
        this.mSpeechId = speechId;
        this.mRegion = region;
        this.mScope = scope;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (null == obj || getClass() != obj.getClass()) {
            return false;
        }
        SpeechMetadata rhs = (SpeechMetadata) obj;
        // EqualsBuilder treats two null versions as equal, so metadata without a version still
        // compares by the other fields.
        return new EqualsBuilder()
                .append(mVersion, rhs.getVersion())
                .append(mSpeechId, rhs.getSpeechId())
                .append(mRegion, rhs.getRegion())
                .append(mScope, rhs.getScope())
                .isEquals();
    }

    @JsonIgnore
    public Regions getRegion() {
        return mRegion;
    }

    @JsonIgnore
    public String getScope() {
        return mScope;
    }

    @JsonIgnore
    public String getSpeechId() {
        return mSpeechId;
    }

    @JsonIgnore
    public String getVersion() {
        return mVersion;
    }

    @Override
    public int hashCode() {
        // Goes through the getters but hashes the same four values that equals compares, so equal
        // objects keep equal hash codes.
        return new HashCodeBuilder()
                .append(getVersion())
                .append(getSpeechId())
                .append(getRegion())
                .append(getScope())
                .toHashCode();
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add(VERSION_KEY, mVersion)
            .add(SPEECH_ID_KEY, mSpeechId)
            .add(REGION_KEY, mRegion)
            .add(SCOPE_KEY, mScope)
            .toString();
    }
}
