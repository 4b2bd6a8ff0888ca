package com.amazon.blueshift.types.identity;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.google.common.base.Preconditions;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The {@code Account} class is data class that represents the
 * domain model behind an Amazon Account.
 *
 * An account authorizes access to some set of resources on
 * a device that is signed into one or more accounts.
 *
 * @see Identity
 * @see Unit
 */
public class Account {
    /**
     * Key names shared by the JSON fields and the toString labels. Unit uses the same two strings,
     * so accounts and units serialize to the same field names.
     */
    public static final String ID_KEY = "id";
    public static final String ACCOUNT_TYPE_KEY = "type";

    /**
     * The account ID. This id is a globally unique string that
     * maps identifies an Amazon account.
     */
    @JsonProperty(ID_KEY)
    private final String mId;

    /**
     * {@link AccountType} - The type of account this is corresponds to {@link Account#mId}
     */
    @JsonProperty(ACCOUNT_TYPE_KEY)
    private final AccountType mType;

    /**
     * This constructor is designed to work with Jackson JSON object mapper,
     * or an equivalent reflectionless instantiation tool.
     *
     * @param id - The account ID. This id is a globally string that identifies an Amazon account.
     * @param type - The type of account this is corresponds to {@code id}
     */
    @JsonCreator
    public Account(@JsonProperty(ID_KEY) final String id,
                   @JsonProperty(ACCOUNT_TYPE_KEY) final AccountType type) {
        // The id condition excludes both null and empty strings, while the type condition excludes
        // only null. Pass UNKNOWN when the type has not been determined.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(id), "Account id cannot be null or empty.");
        Preconditions.checkNotNull(type, "Account type cannot be null");
        mId = id;
        mType = type;
    }

    /**
     * Getters are kept out of JSON so the annotated fields alone define the serialized form.
     */
    @JsonIgnore
    public String getId() {
        return mId;
    }
    @JsonIgnore
    public AccountType getType() {
        return mType;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        } else if (null == other || getClass() != other.getClass()) {
            return false;
        } else {
            final Account that = (Account) other;
            // Only mId is compared. Two accounts with the same id but different types are equal
            // and occupy one slot in a Set<Account>.
            return Objects.equal(this.mId, that.mId);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // Uses only mId, matching equals. Adding mType to one method and not the other would break
        // hash-based lookups.
        return Objects.hashCode(mId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return
            MoreObjects.toStringHelper(this)
                .add(ID_KEY, mId)
                .add(ACCOUNT_TYPE_KEY, mType)
                .toString();
    }
}
