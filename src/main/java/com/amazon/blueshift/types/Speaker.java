/*
 * Identifies a speaker by a string id; ordering, equality and hashing are all driven by that id.
 */
package com.amazon.blueshift.types;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import org.apache.commons.lang3.builder.CompareToBuilder;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Represents a particular speaker, identified by an ID.
 *
 * @see Comparable
 */
public class Speaker implements Comparable<Speaker> {

    /**
     * Key for id attribute.
     */
    public static final String ID_KEY = "id";

    private String mId;

    /**
     * Package-private path that leaves mId null until setId assigns it; setId applies no check.
     */
    Speaker() {}

    public Speaker(final String id) {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(id),
                "Speaker identifier cannot be null or empty");
        mId = id;
    }

    /**
     * @see Comparable#compareTo(Object)
     */
    @Override
    public int compareTo(final Speaker o) {
        // Orders by id in natural String order, so alice sorts before bob. A null o throws when
        // o.getId() is called, and CompareToBuilder ranks a null id below any non-null id.
        return new CompareToBuilder()
                .append(mId, o
                .getId())
                .toComparison();
    }

    /**
     * @see Object#equals(Object)
     */
    @Override
    public boolean equals(final Object o) {
        // Compares mId by reflection, skipping transient fields, so equals agrees with compareTo
        // returning zero.
        return EqualsBuilder.reflectionEquals(this, o, false);
    }

    /**
     * Get the id for this Speaker.
     *
     * @return id for this Speaker.
     */
    public String getId() {
        return mId;
    }

    /**
     * @see Object#hashCode()
     */
    @Override
    public int hashCode() {
        return HashCodeBuilder.reflectionHashCode(this, false);
    }

    void setId(final String id) {
        mId = id;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add(ID_KEY, mId)
                .toString();
    }
}
