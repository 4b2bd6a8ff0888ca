package com.amazon.blueshift.types.identity;

import com.google.common.base.MoreObjects;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Set;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * The {@code Identity} class is data class that conveys
 * users data model associated with a request.
 *
 * An Identity has 2 components: A set of accounts, and a set of units.
 *
 * Only {@link Account} data is required although {@code units} is usually included.
 */
public class Identity {
    /**
     * JSON keys. toString spells out the same strings as literals, so a rename here must be
     * repeated there.
     */
    public static final String ACCOUNTS_KEY = "accounts";
    public static final String UNITS_KEY = "units";

    /** A set of {@link Account} */
    @JsonProperty(ACCOUNTS_KEY)
    private final Set<Account> mAccounts;
    /** A set of {@link Unit} */
    @JsonProperty(UNITS_KEY)
    private final Set<Unit> mUnits;

    /**
     * This constructor is designed to work with Jackson JSON object mapper,
     * or an equivalent reflectionless instantiation tool.
     *
     * @param accounts - {@code Set<Account>} - at least one account with that authorizes access
     *                 to the device.
     * @param units - {@code Set<Unit>} - a set of units that correspond to devices associated
     *               with a user corresponding to {@code accounts}
     */
    @JsonCreator
    public Identity (@JsonProperty(ACCOUNTS_KEY) final Set<Account> accounts,
                     @JsonProperty(UNITS_KEY) final Set<Unit> units) {
        // The sets are stored as passed in: no copy, and either may be null. Later changes the
        // caller makes to them show through here and change equals and hashCode.
        mAccounts = accounts;
        mUnits = units;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(final Object rhs) {
        boolean isEqual = false;
        // Null is tested before rhs.getClass() so that call never runs on a null reference.
        if (null == rhs) {
            isEqual = false;
        } else if (rhs == this) {
            isEqual = true;
        } else if (rhs.getClass() != this.getClass()) {
            isEqual = false;
        } else {
            final Identity that = (Identity) rhs;
            // Both sets take part in equality. Their elements compare by id alone, so sets that
            // differ only in account or unit types still match.
            isEqual = new EqualsBuilder()
                    .append(this.mAccounts, that.getAccounts())
                    .append(this.mUnits, that.getUnits())
                    .isEquals();
        }
        return isEqual;
    }

    /**
     * Returns the set of accounts associated with this identity.
     */
    @JsonIgnore
    public Set<Account> getAccounts() {
        return mAccounts;
    }

    /**
     * Returns the set of units associated with this identity.
     */
    @JsonIgnore
    public Set<Unit> getUnits() {
        return mUnits;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares. The two methods must be kept in step.
        return new HashCodeBuilder()
                .append(mAccounts)
                .append(mUnits)
                .toHashCode();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final String toString() {
        // Final, so subclasses cannot change the string form.
        return
            MoreObjects.toStringHelper(this)
                .add("accounts", mAccounts)
                .add("units", mUnits)
                .toString();
    }
}
