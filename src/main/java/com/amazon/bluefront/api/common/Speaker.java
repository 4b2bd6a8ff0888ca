/*
 * Wraps a single speaker id, which the public constructor checks is non-empty, and bases ordering,
 * equality, hashing and toString on that id alone. The package-private no-arg constructor and
 * setId can leave or set any id, including null.
 */
package com.amazon.bluefront.api.common;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import org.apache.commons.lang3.builder.CompareToBuilder;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Represents a speaker.
 */
public class Speaker implements Comparable<Speaker> {
    /**
     * Speaker ID property.
     */
    public static final String ID_KEY = "id";

    /**
     * The speaker identifier.
     */
    private String mId;

    /**
     * Default no-arg constructor.
     */
    Speaker() {

    }

    /**
     * Constructor.
     * 
     * @param   id  The speaker identifier.
     */
    public Speaker(final String id) {
        // Rejects both null and empty ids with IllegalArgumentException, whereas setId performs no
        // check.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(id),
                "Speaker identifier cannot be null or empty");

        this.mId = id;
    }

    @Override
    public int compareTo(final Speaker that) {
        CompareToBuilder builder = new CompareToBuilder();
        // CompareToBuilder places a null id before any non-null id.
        builder.append(this.mId, that.getId());

        return builder.toComparison();
    }

    @Override
    public boolean equals(final Object that) {
        if (that == null) {
            return false;
        }

        if (that == this) {
            return true;
        }

        // The classes must match exactly, so subclass instances never equal a Speaker.
        if (that.getClass() != this.getClass()) {
            return false;
        }

        Speaker thatSpeaker = (Speaker) that;

        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.mId, thatSpeaker.getId());

        return builder.isEquals();
    }

    public String getId() {
        return mId;
    }

    @Override
    public int hashCode() {
        // Seeds 17 with multiplier 37: a null id hashes to 17*37 = 629, and any other id hashes to
        // 629 plus the id's String hash.
        return new HashCodeBuilder().append(mId).toHashCode();
    }

    void setId(final String id) {
        this.mId = id;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add(ID_KEY, mId)
                .toString();
    }
}
