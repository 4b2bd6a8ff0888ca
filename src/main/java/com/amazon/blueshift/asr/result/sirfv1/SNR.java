package com.amazon.blueshift.asr.result.sirfv1;

import com.google.common.base.Objects;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * {@link SNR} holds a signal to noise ratio measurement.
 */

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder({"db", "version"})
public class SNR {
    @JsonProperty("db")
    private final float mDb;
    @JsonProperty("version")
    private final String mVersion;

    /** All fields are final, so we pre-fill everything. */
    public SNR() {
        // Both fields are final, so the no-arg form fills in 0 dB and an empty version for
        // deserialization to overwrite.
        this(0f, "");
    }

    /**
     * @param db of SNR
     * @param version of SNR
     */
    public SNR(final float db, final String version) {
        this.mDb = db;
        this.mVersion = version;
    }

    /** {@inheritDoc} */
    @Override
    public final boolean equals(final Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof SNR))
            return false;

        // Two SNRs are equal only when both the db reading and the version string match.
        return !(!Objects.equal(mDb, ((SNR) obj).getDB())
                || !Objects.equal(mVersion, ((SNR) obj).getVersion()));
    }

    /**
     * @return SNR in db
     */
    public float getDB() {
        return mDb;
    }

    /**
     * @return SNR version
     */
    public String getVersion() {
        return mVersion;
    }

    /**
     * Get hash of this object
     * @return hash of mDb, mVersion
     */
    @Override
    public final int hashCode() {
        // Hashes the same two fields that equals compares, with the float boxed into the array.
        return Objects.hashCode(mDb, mVersion);
    }
}
