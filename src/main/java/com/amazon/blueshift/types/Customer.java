package com.amazon.blueshift.types;

import com.google.common.base.MoreObjects;
import com.google.common.base.MoreObjects.ToStringHelper;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

/**
 * Represents a Customer.
 */
public final class Customer {

    /**
     * Key for customer namespace attribute.
     */
    public static final String NAMESPACE_KEY = "namespace";

    /**
     * Key for customer id attribute.
     */
    public static final String ID_KEY = "id";

    /**
     * Unlike Device, Customer does not override equals or hashCode. Two Customers with the same
     * namespace and id are therefore different keys in a map or set.
     */
    private final String mNamespace;
    private final String mId;


    /**
     * Both namespace and id must be non-empty text. The namespace comes first, matching the order
     * toString prints them in.
     */
    public Customer(final String namespace, final String id) {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(namespace),
                 "Customer namespace cannot be null or empty.");
        Preconditions.checkArgument(!Strings.isNullOrEmpty(id),
                "Customer id cannot be null or empty.");

        mNamespace = namespace;
        mId = id;
    }

    /**
     * Get the ID of this customer.
     *
     * @return ID of this customer.
     */
    public String getId() {
        return mId;
    }

    /**
     * Get the namespace of this customer.
     *
     * @return namespace of this customer.
     */
    public String getNamespace() {
        return mNamespace;
    }

    @Override
    public String toString() {
        final ToStringHelper toStringBuilder = MoreObjects.toStringHelper(this);

        toStringBuilder.add(Customer.NAMESPACE_KEY, mNamespace);
        toStringBuilder.add(Customer.ID_KEY, mId);
        return toStringBuilder.toString();
    }
}
