package com.amazon.blueshift.types;

import com.google.common.base.MoreObjects;
import com.google.common.base.MoreObjects.ToStringHelper;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Represents a ResourceTag that is part of a {@link ResourceIdContext}
 */
public class ResourceTag {

    /**
     * Key for resource tag name key attribute
     */
    public static final String RESOURCE_TAG_NAME_KEY = "name";

    /**
     * Key for resource tag value key attribute
     */
    public static final String RESOURCE_TAG_VALUE_KEY = "value";

    private final String mName;
    private final String mValue;

    /**
     * Name and value must both be non-empty text.
     */
    public ResourceTag(final String name, final String value) {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(name),
                "name cannot be null or empty");
        Preconditions.checkArgument(!Strings.isNullOrEmpty(value),
                "value cannot be null or empty");

        this.mName = name;
        this.mValue = value;
    }

    /**
     * @see Object#equals(Object)
     */
    @Override
    public boolean equals(final Object o) {
        // ResourceIdContext keeps tags in a Set, so equals and hashCode must change together.
        // Unlike in ResourceIdContext, they are not final here.
        return EqualsBuilder.reflectionEquals(this, o, false);
    }

    /**
     * Get name of competing resourceTag
     *
     * @return name
     */
    public String getName() {
        return mName;
    }

    /**
     * Get value for competing resource tag
     *
     * @return value
     */
    public String getValue() {
        return mValue;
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
        final ToStringHelper builder = MoreObjects.toStringHelper(this);

        builder.add(RESOURCE_TAG_NAME_KEY, mName);
        builder.add(RESOURCE_TAG_VALUE_KEY, mValue);

        return builder.toString();
    }
}
