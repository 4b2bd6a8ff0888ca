package com.amazon.bluefront.api.v2;

import com.amazon.bluefront.api.common.Customer;

import java.util.Objects;

/**
 * Service-level parameters of a request: its id and the customer it is made for.
 */
public class ServiceParameters {
    private String mRequestId;
    private Customer mCustomer;

    public String getRequestId() {
        return mRequestId;
    }

    public void setRequestId(final String requestId) {
        mRequestId = requestId;
    }

    public Customer getCustomer() {
        return mCustomer;
    }

    public void setCustomer(final Customer customer) {
        mCustomer = customer;
    }

    @Override
    public boolean equals(final Object obj) {
        if (!(obj instanceof ServiceParameters)) {
            return false;
        }
        final ServiceParameters other = (ServiceParameters) obj;
        return Objects.equals(mRequestId, other.mRequestId) && Objects.equals(mCustomer, other.mCustomer);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mRequestId, mCustomer);
    }
}
