/*
 * Holds an id and a list of NBestResult values as a mutable bean that Jackson reads and writes
 * through its getters and setters, ignoring unknown input properties and omitting null ones on
 * output. Ordering, equality and hashing all use the same two fields in the same order, id first,
 * so two instances that agree on id and utterances are equal and hash alike.
 */
package com.amazon.bluefront.api.common;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

import org.apache.commons.lang3.builder.CompareToBuilder;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * An identified collection of n-best utterance results.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class Arrf implements Comparable<Arrf> {
    /**
     * Internal identifier.
     */
    private String mId;

    /**
     * Collection of alternate utterance interpretations.
     */
    private List<NBestResult> mUtterances;

    @Override
    public int compareTo(final Arrf that) {
        // Id decides the order, and utterances are consulted only when the ids compare as equal.
        CompareToBuilder builder = new CompareToBuilder();
        builder.append(this.mId, that.getId());
        builder.append(this.mUtterances, that.getUtterances());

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

        // The classes must match exactly, so an instance of a subclass never equals an Arrf, even
        // with the same fields.
        if (that.getClass() != this.getClass()) {
            return false;
        }

        Arrf thatArrf = (Arrf) that;

        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.mId, thatArrf.getId());
        builder.append(this.mUtterances, thatArrf.getUtterances());

        return builder.isEquals();
    }

    public String getId() {
        return mId;
    }

    public List<NBestResult> getUtterances() {
        return mUtterances;
    }

    @Override
    public int hashCode() {
        // The default builder seeds 17 with multiplier 37, so with both fields null the result is
        // 17*37*37 = 23273.
        HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(this.mId);
        builder.append(this.mUtterances);

        return builder.hashCode();
    }

    public void setId(final String id) {
        this.mId = id;
    }

    public void setUtterances(final List<NBestResult> utterances) {
        this.mUtterances = utterances;
    }
}
