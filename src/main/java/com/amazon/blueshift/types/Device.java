package com.amazon.blueshift.types;

import com.google.common.base.MoreObjects;
import com.google.common.base.MoreObjects.ToStringHelper;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Represents a device. Identified uniquely by namespace and ID if specified.
 */
public final class Device {

    /**
     * Key for device namespace attribute.
     */
    public static final String NAMESPACE_KEY = "namespace";

    /**
     * Key for device ID attribute.
     */
    public static final String ID_KEY = "id";

    /**
     * Key for deviceType attribute.
     */
    public static final String DEVICE_TYPE_KEY = "deviceType";

    private final String mNamespace;
    private final String mId;
    /**
     * The constructor requires this wrapper to be non-null. An absent device type is carried
     * inside the wrapper, not as a null reference.
     */
    private final Optional<String> mDeviceType;

    public Device(final String namespace, final String id) {
        this(namespace, id, Optional.absent());
    }

    public Device(final String namespace, final String id, final Optional<String> deviceType) {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(namespace),
                "Namespace cannot be null or empty.");
        Preconditions.checkArgument(!Strings.isNullOrEmpty(id),
                "Id cannot be null or empty.");
        Preconditions.checkNotNull(deviceType, "DeviceType optional cannot be null");

        mNamespace = namespace;
        mId = id;
        mDeviceType = deviceType;
    }

    /**
     * @see Object#equals(Object)
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }

        // The class is final, so an exact class match is the same as an instanceof test. Null
        // never equals a Device.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        return EqualsBuilder.reflectionEquals(this, o, new String[0]);
    }

    /**
     * Get the optional deviceType
     */
    public Optional<String> getDeviceType() {
        return mDeviceType;
    }

    /**
     * Get the identifier of the device.
     *
     * @return identifier for the device.
     */
    public String getIdentifier() {
        // This is named getIdentifier, not getId like the other types in this package.
        return mId;
    }

    /**
     * Get the namespace of the device.
     *
     * @return namespace of the device.
     */
    public String getNamespace() {
        return mNamespace;
    }

    /**
     * @see Object#hashCode()
     */
    @Override
    public int hashCode() {
        return HashCodeBuilder.reflectionHashCode(this, new String[0]);
    }

    @Override
    public String toString() {
        final ToStringHelper toStringBuilder = MoreObjects.toStringHelper(this);

        toStringBuilder.add(Device.NAMESPACE_KEY, mNamespace);
        toStringBuilder.add(Device.ID_KEY, mId);
        // toString is called on the wrapper itself, which relies on the constructor having
        // required it to be non-null.
        toStringBuilder.add(Device.DEVICE_TYPE_KEY, mDeviceType.toString());
        return toStringBuilder.toString();
    }
}
