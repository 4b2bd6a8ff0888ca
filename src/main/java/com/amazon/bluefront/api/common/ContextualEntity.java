package com.amazon.bluefront.api.common;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * An entity with a type, a subtype and a list of values.
 */
public class ContextualEntity {
    /**
     * Entity type.
     */
    private String mType;

    /**
     * Entity subtype.
     */
    private String mSubtype;

    /**
     * Entity values.
     */
    private List<String> mValues;

    /**
     * No-arg constructor.
     */
    ContextualEntity() {
    }

    /**
     * Creates a contextual entity.
     * @param   type    The type of the entity.
     * @param   subtype The subtype of the entity.
     * @param   values  Values of the entity.
     */
    public ContextualEntity(final String type,
            final String subtype,
            final List<String> values) {
        // Per the messages, type and subtype must be non-empty and values non-null. The
        // package-private no-arg constructor and setters skip these requirements.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(type),
                "type cannot be null or empty");
        Preconditions.checkArgument(!Strings.isNullOrEmpty(subtype),
                "subtype cannot be null or empty");
        Preconditions.checkNotNull(values, "values cannot be null");

        this.mType = type;
        this.mSubtype = subtype;
        // Stores the caller's list itself, so later changes to that list show through getValues.
        this.mValues = values;
    }

    @Override
    public boolean equals(final Object o) {
        return EqualsBuilder.reflectionEquals(this, o, false);
    }

    public String getSubtype() {
        return mSubtype;
    }

    public String getType() {
        return mType;
    }

    public List<String> getValues() {
        return mValues;
    }

    @Override
    public int hashCode() {
        return HashCodeBuilder.reflectionHashCode(this, false);
    }

    /**
     * @param   value   The subtype of the entity.
     */
    void setSubtype(final String value) {
        // Package-private and unchecked: a null or empty subtype can be set here.
        this.mSubtype = value;
    }

    /**
     * @param   value   The type of the entity.
     */
    void setType(final String value) {
        this.mType = value;
    }

    /**
     * @param   value   The values of the entity.
     */
    void setValues(final List<String> value) {
        this.mValues = value;
    }
}
