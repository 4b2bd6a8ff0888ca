package com.amazon.bluefront.api.common;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Request Source Metadata: information describing where a particular request or
 * response should be serviced.
 */
public class RequestSourceMetadata {

    /**
     * The region service keyword.
     */
    public static final String REGION_KEY = "region";

    /**
     * The information representing which region a request should be serviced
     * from.
     */
    @JsonProperty(REGION_KEY)
    private String mRegion;

    /**
     * Constructor.
     *
     * @param region
     *            the region to set
     */
    @JsonCreator
    public RequestSourceMetadata(@JsonProperty(REGION_KEY)
            final String region) {
        // JSON without "region" reaches this constructor with a null region. The message states
        // that null is not allowed.
        Preconditions.checkNotNull(region, "Region cannot be null.");
        this.mRegion = region;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(final Object object) {
        if (this == object) {
            return true;
        }
        // Requires an exact class match, so subclass instances never compare equal.
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        RequestSourceMetadata that = (RequestSourceMetadata) object;
        EqualsBuilder equalsBuilder = new EqualsBuilder();
        equalsBuilder.append(mRegion, that.getRegion());
        return equalsBuilder.isEquals();
    }

    /**
     * Gets the region to service requests from.
     *
     * @return the region
     */
    @JsonIgnore
    public String getRegion() {
        return mRegion;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder();
        // Hashes the same single field that equals compares.
        hashCodeBuilder.append(getRegion());
        return hashCodeBuilder.toHashCode();
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Labels the value with REGION_KEY, the same name used in the JSON property.
        return MoreObjects.toStringHelper(this)
                          .add(REGION_KEY, mRegion)
                          .toString();
    }
}
