/*
 * A mutable holder of service parameters. Its equals and hashCode cover all six fields, so two
 * instances whose fields compare equal are equal.
 */
package com.amazon.bluefront.api.v2;

import com.amazon.bluefront.api.common.Customer;

import java.util.Map;
import java.util.Objects;

/**
 * Service-level parameters of a request: its id, the customer it is made for, the device and
 * locale it comes from, whether the service may keep its records, and metadata values as JSON.
 */
public class ServiceParameters {
    private String mRequestId;
    private Customer mCustomer;
    private String mDeviceId;
    private String mLocale;
    private boolean mSaveRecords;
    /**
     * setMetadata stores the caller's map reference without copying or wrapping it. Later changes
     * the caller makes to that map show through getMetadata and change the results of equals and
     * hashCode.
     */
    private Map<String, String> mMetadata;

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

    public String getDeviceId() {
        return mDeviceId;
    }

    public void setDeviceId(final String deviceId) {
        mDeviceId = deviceId;
    }

    public String getLocale() {
        return mLocale;
    }

    public void setLocale(final String locale) {
        mLocale = locale;
    }

    public boolean isSaveRecords() {
        return mSaveRecords;
    }

    public void setSaveRecords(final boolean saveRecords) {
        mSaveRecords = saveRecords;
    }

    public Map<String, String> getMetadata() {
        return mMetadata;
    }

    public void setMetadata(final Map<String, String> metadata) {
        mMetadata = metadata;
    }

    @Override
    public boolean equals(final Object obj) {
        // instanceof also rejects null, so equals(null) returns false, and an instance of a
        // subclass can compare equal to a plain ServiceParameters.
        if (!(obj instanceof ServiceParameters)) {
            return false;
        }
        final ServiceParameters other = (ServiceParameters) obj;
        // mCustomer is compared with Customer's equals, which Customer does not override. Two
        // Customers with the same identifier therefore still differ unless they are the same
        // object. Objects.equals treats two null fields as equal.
        return Objects.equals(mRequestId, other.mRequestId) && Objects.equals(mCustomer, other.mCustomer)
                && Objects.equals(mDeviceId, other.mDeviceId) && Objects.equals(mLocale, other.mLocale)
                && mSaveRecords == other.mSaveRecords && Objects.equals(mMetadata, other.mMetadata);
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, so equal objects hash alike. Any setter
        // call can change the hash, so an instance should not be changed while it is a key in a
        // hash-based collection.
        return Objects.hash(mRequestId, mCustomer, mDeviceId, mLocale, mSaveRecords, mMetadata);
    }
}
