/*
 * Pairs one resource ID context with the full set of contexts that requested something. The
 * constructor checks that the current context is one of at least two requesters. Equality and
 * hashing are computed by reflection over both fields, and toString labels the fields with the two
 * public key constants.
 */
package com.amazon.blueshift.types;

import com.google.common.base.MoreObjects;
import com.google.common.base.MoreObjects.ToStringHelper;
import com.google.common.base.Preconditions;

import java.util.Set;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Represents the current resource ID context together with all requested resource ID contexts.
 */
public class CompetingResourceIdContext {

    /**
     * Key for current resource ID context attribute
     */
    public static final String CURRENT_RESOURCE_ID_CONTEXT_KEY = "currentResourceIdContext";

    /**
     * Key for all requested resource ID context attribute
     */
    public static final String ALL_REQUESTED_RESOURCE_ID_CONTEXTS_KEY = "allRequestedResourceIdContexts";

    private ResourceIdContext mCurrentResourceIdContext;

    private Set<ResourceIdContext> mAllRequestedResourceIdContexts;

    public CompetingResourceIdContext(final ResourceIdContext currResourceIdContext, 
                                      final Set<ResourceIdContext> allRequestedResourceIdContexts) {

        // The null checks run first so that the contains and size calls below never dereference
        // null.
        Preconditions.checkNotNull(currResourceIdContext,
                 "currentResourceIdContext cannot be null");
        Preconditions.checkNotNull(allRequestedResourceIdContexts,
                 "allRequestedResourceIdContexts cannot be null");
        // Example: current A with set {B, C} fails here. Current A with set {A} passes this check
        // but fails the size check below, so there is always at least one context besides the
        // current one.
        Preconditions.checkArgument(allRequestedResourceIdContexts.contains(currResourceIdContext),
                "allRequestedResourceIdContexts must contain the current currentResourceIdContext"); 
        Preconditions.checkArgument(allRequestedResourceIdContexts.size() > 1,
                "allRequestedResourceIdContexts size must be greater than 1");

        mCurrentResourceIdContext = currResourceIdContext;
        // The caller's set is stored as given, and getAllRequestedResourceIdContexts returns that
        // same set.
        mAllRequestedResourceIdContexts = allRequestedResourceIdContexts;
    }


    /**
     * @see Object#equals(Object)
     */
    @Override
    public boolean equals(final Object o) {
        // Compares both fields by reflection, skipping transient ones; the set comparison relies
        // on ResourceIdContext's own equals.
        return EqualsBuilder.reflectionEquals(this, o, false);
    }

    /**
     * Get all the requested resourceIdContexts
     *
     * @return set of ResourceIdContext instances
     */
    public Set<ResourceIdContext> getAllRequestedResourceIdContexts() {
        return mAllRequestedResourceIdContexts;
    }

    /**
     * Get current resourceIdContext
     *
     * @return mCurrentResourceIdContext ResourceIdContext instance
     */
    public ResourceIdContext getCurrentResourceIdContext() {
        return mCurrentResourceIdContext;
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

        builder.add(CURRENT_RESOURCE_ID_CONTEXT_KEY, mCurrentResourceIdContext);
        builder.add(ALL_REQUESTED_RESOURCE_ID_CONTEXTS_KEY, mAllRequestedResourceIdContexts);

        return builder.toString();
    }
}
