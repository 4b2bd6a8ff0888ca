/*
 * Holds an encryption type string and a list of data path strings, mapped to the JSON keys
 * encryption_type and critical_data_paths, with unknown keys ignored. Both constructors require
 * non-null values, and the default one supplies the text "NULL" and an empty list. equals and
 * hashCode cover both fields. The list is stored and returned without copying, so later changes to
 * it alter this object's equality and hash.
 */
package com.amazon.blueshift.asr.result.sirfv1;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CriticalDataInfo {
    @JsonProperty("encryption_type")
    private final String mEncryptionType;

    @JsonProperty("critical_data_paths")
    private final List<String> mCriticalDataPaths;

    public CriticalDataInfo() {
        // "NULL" here is an ordinary string, not a Java null, so it passes the checks in the
        // two-argument constructor.
        this("NULL", new ArrayList<String>());
    }

    public CriticalDataInfo(final String encryptionType, final List<String> criticalDataPaths) {
        mEncryptionType = Preconditions.checkNotNull(encryptionType, "Encryption type cannot be null");
        mCriticalDataPaths = Preconditions.checkNotNull(criticalDataPaths, "CriticalDataPaths cannot be null");
    }

    @Override
    public final boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CriticalDataInfo)) {
            return false;
        }

        final CriticalDataInfo criticalDataInfo = (CriticalDataInfo) other;
        // Objects.equal tolerates null on either side. List equality depends on order, so the same
        // paths listed in another order do not compare equal.
        if (!Objects.equal(mEncryptionType, criticalDataInfo.getEncryptionType())) {
            return false;
        }
        if (!Objects.equal(mCriticalDataPaths, criticalDataInfo.getCriticalDataPaths())) {
            return false;
        }
        return true;
    }

    @JsonIgnore
    public List<String> getCriticalDataPaths() {
        return mCriticalDataPaths;
    }

    @JsonIgnore
    public String getEncryptionType() {
        return mEncryptionType;
    }

    @Override
    public final int hashCode() {
        return Objects.hashCode(mEncryptionType, mCriticalDataPaths);
    }
}
