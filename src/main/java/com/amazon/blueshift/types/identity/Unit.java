package com.amazon.blueshift.types.identity;

import com.google.common.base.MoreObjects;
import com.google.common.base.MoreObjects.ToStringHelper;
import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.google.common.base.Preconditions;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The {@code Unit} class is data class that represents the
 * domain model behind a device that is associated with
 * a user. When a user signifies that they own a device.
 * A unit will be added to their identity.
 *
 * @see Identity
 */
public class Unit {
    /**
     * Same key strings as Account, so both types serialize to the same field names.
     */
    public static final String ID_KEY = "id";
    public static final String UNIT_TYPE_KEY = "type";

    /**
     * A unit id that corresponds to a compatible device.
     */
    @JsonProperty(ID_KEY)
    private final String mId;

    /**
     * {@link UnitType} - Describes what type of unit this object corresponds to.
     */
    @JsonProperty(UNIT_TYPE_KEY)
    private final UnitType mType;

    /**
     * This constructor is designed to work with Jackson JSON object mapper,
     * or an equivalent reflectionless instantiation tool.
     *
     * @param id - Globally unique string that maps to an unit.
     * @param type - What type of unit(device) is this.
     */
    @JsonCreator
    public Unit(@JsonProperty(ID_KEY) final String id,
                @JsonProperty(UNIT_TYPE_KEY) final UnitType type) {
        // Null and empty ids fail the condition; for the type only null does. UNKNOWN is the value
        // to pass when the unit type is unclear.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(id), "Unit id cannot be null or empty.");
        Preconditions.checkNotNull(type, "Unit type cannot be null");

        mId = id;
        mType = type;
    }

    /**
     * Excluded from JSON; the annotated fields define the serialized form.
     */
    @JsonIgnore
    public String getId() {
        return mId;
    }

    @JsonIgnore
    public UnitType getType() {
        return mType;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(final Object rhs) {
        if (this == rhs) {
            return true;
        } else if (null == rhs || getClass() != rhs.getClass()) {
            return false;
        } else {
            final Unit unit = (Unit) rhs;
            // Only mId is compared. Units with the same id and different types are equal and
            // collapse into one entry of a Set<Unit>.
            return Objects.equal(this.mId, unit.mId);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // Hashes only mId, the field used by equals.
        return Objects.hashCode(mId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        final ToStringHelper toStringHelper = MoreObjects.toStringHelper(this);
        toStringHelper.add(ID_KEY, mId);
        toStringHelper.add(UNIT_TYPE_KEY, mType);

        return toStringHelper.toString();
    }
}
