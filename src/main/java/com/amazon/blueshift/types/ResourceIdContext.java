/*
 * Wraps a non-empty set of resource tags as one context whose equality and hash code follow the
 * set's contents.
 */
package com.amazon.blueshift.types;

import com.google.common.base.MoreObjects;
import com.google.common.base.MoreObjects.ToStringHelper;
import com.google.common.base.Preconditions;

import java.util.Set;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Represents a ResourceIdContext, a group of resource tags.
 */
public class ResourceIdContext {

    /**
     * Key for resource tag group key attribute
     */
    public static final String RESOURCE_TAG_GROUP_KEY = "resourceTagGroup";

    private final Set<ResourceTag> resourceTagGroup;

    public ResourceIdContext(final Set<ResourceTag> resourceTagGroup) {
        Preconditions.checkNotNull(resourceTagGroup,
                "resourceTagGroup cannot be null");
        // Empty sets are refused, so every context has at least one tag.
        Preconditions.checkArgument(!resourceTagGroup.isEmpty(),
                "resourceTagGroup cannot be empty");

        this.resourceTagGroup = resourceTagGroup;
    }

    /**
     * @see Object#equals(Object)
     */
    @Override
    public final boolean equals(final Object o) {
        // Declared final, like hashCode, so subclasses cannot change the reflection-based equality
        // that CompetingResourceIdContext relies on when it checks set membership.
        return EqualsBuilder.reflectionEquals(this, o, false);
    }


    /**
     * Get resource tag group
     *
     * @return resourceTagGroup instance
     */
    public final Set<ResourceTag> getResourceTagGroup() {
        return resourceTagGroup;
    }

    /**
     * @see Object#hashCode()
     */
    @Override
    public final int hashCode() {
        // Derived from the stored set's hash code, so changing that set after the context is
        // placed in a hash-based collection changes its hash and can hide it from lookups.
        return HashCodeBuilder.reflectionHashCode(this, false);
    }

    @Override
    public String toString() {
        final ToStringHelper builder = MoreObjects.toStringHelper(this);

        builder.add(RESOURCE_TAG_GROUP_KEY, resourceTagGroup);

        return builder.toString();
    }
}
