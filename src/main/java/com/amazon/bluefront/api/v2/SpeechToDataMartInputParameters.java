package com.amazon.bluefront.api.v2;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * Contains input parameters of a call to SpeechToDataMart operation of the Bluefront service.
 *
 */
public class SpeechToDataMartInputParameters implements RequestParams, Comparable<SpeechToDataMartInputParameters> {
    private ServiceParameters mServiceParams;

    /**
     * {@inheritDoc}
     *
     * @see Comparable#compareTo(Object)
     */
    @Override
    public int compareTo(final SpeechToDataMartInputParameters other) {
        if (other == null) {
            // sort instances with value over null instances;
            return -1;
        }

        if (other == this) {
            // exact match
            return 0;
        }

        // ServiceParameters
        {
            final ServiceParameters thisSvcPrms = this.getServiceParams();
            final ServiceParameters otherSvcPrms = other.getServiceParams();

            if (thisSvcPrms != otherSvcPrms) {
                if (thisSvcPrms == null) {
                    // NULL < instances with value
                    return -1;
                }

                if (otherSvcPrms == null) {
                    // instances with value > NULL
                    return 1;
                }

                if (thisSvcPrms instanceof Comparable) {
                    final Comparable<ServiceParameters> c = (Comparable<ServiceParameters>) thisSvcPrms;
                    final int r = c.compareTo(otherSvcPrms);
                    if (r != 0) {
                        return r;
                    }
                } else {
                    if (!thisSvcPrms.equals(otherSvcPrms)) {
                        final int thisHc = thisSvcPrms.hashCode();
                        final int otherHc = otherSvcPrms.hashCode();
                        if (thisHc < otherHc) {
                            return -1;
                        }
                        if (thisHc > otherHc) {
                            return 1;
                        }
                    }
                }
            }
        }

        // exact match
        return 0;
    }

    /**
     * {@inheritDoc}
     *
     * @see Object#equals(Object)
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            // Instances are identical
            return true;
        }

        if (obj instanceof SpeechToDataMartInputParameters) {
            final SpeechToDataMartInputParameters other = (SpeechToDataMartInputParameters) obj;
            return (this.compareTo(other) == 0);
        }

        return false;
    }

    /**
     * Gets the customer id associated with the request.
     *
     * @return The customer id associated with the request.
     */
    @JsonIgnore
    @Override
    public String getCustomerId() {
        return mServiceParams != null && mServiceParams.getCustomer() != null ? mServiceParams.getCustomer().getIdentifier() : null;
    }

    /**
     * Get the caller-provided client request identifier.
     *
     * @return The caller-provided client request identifier.
     */
    @JsonIgnore
    @Override
    public String getRequestId() {
        return mServiceParams != null ? mServiceParams.getRequestId() : null;
    }

    /**
     * Subcontainer of optional service parameters.
     *
     * @return Subcontainer of optional service parameters.
     */
    public ServiceParameters getServiceParams() {
        return mServiceParams;
    }

    /**
     * {@inheritDoc}
     *
     * @see Object#hashCode()
     */
    @Override
    public int hashCode() {
        int hash = 0;

        hash += (getServiceParams() == null) ? 0 : getServiceParams().hashCode();
        hash++;

        return hash;
    }

    /**
     * Sets Subcontainer of every optional service parameters.
     *
     * @param serviceParams Subcontainer of optional service parameters.
     */
    public void setServiceParams(final ServiceParameters serviceParams) {
        mServiceParams = serviceParams;
    }
}
