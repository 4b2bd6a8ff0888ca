package com.amazon.blueshift.types;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Represents a Contextual Entity. This is used to represent extra pieces of information corresponding to an utterance.
 */
public class ContextualEntity {
    private static final String TYPE = "type";
    private static final String SUBTYPE = "subtype";
    private static final String VALUES = "values";

    private final ContextualEntityType mType;
    private final String mSubtype;
    private final List<String> mValues;

    /**
     * Jackson builds instances through this constructor, mapping the "type", "subtype" and
     * "values" keys to the parameters.
     */
    @JsonCreator
    public ContextualEntity(@JsonProperty(TYPE) final ContextualEntityType type, @JsonProperty(SUBTYPE) final String subType,
            @JsonProperty(VALUES) final List<String> values) {
        Preconditions.checkNotNull(type,"type cannot be null");
        // The subtype is a plain string, so it is not limited to the values listed in
        // ContextualEntitySubType.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(subType),"subtype cannot be null or empty");
        // Only a null list is ruled out, and an empty list is allowed. The list is kept as passed
        // and returned as is by getValues.
        Preconditions.checkNotNull(values,"values cannot be null");

        this.mType = type;
        this.mSubtype = subType;
        this.mValues = values;
    }
    
    /**
     * @see Object#equals(Object)
     */
    @Override
    public boolean equals(final Object o) {
        return EqualsBuilder.reflectionEquals(this, o, false);
    }

    /**
     * Getting the Subtype for the contextual entity.
     *
     * @return subtype
     */
    public String getSubtype() {
        return mSubtype;
    }

    /**
     * Getting the type for the contextual entity.
     *
     * @return type
     */
    public ContextualEntityType getType() {
        return mType;
    }

    /**
     * List of string values for the contextual entity
     *
     * @return mValues
     */
    public List<String> getValues() {
        return mValues;
    }

    /**
     * @see Object#hashCode()
     */
    @Override
    public int hashCode() {
        return HashCodeBuilder.reflectionHashCode(this, false);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add(TYPE, mType).add(SUBTYPE, mSubtype)
                              .add(VALUES, mValues).toString();
    }
}
