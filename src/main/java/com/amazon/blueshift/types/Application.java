/*
 * Holds one application id that cannot be null or empty, as an immutable value. Its equality, hash
 * code and string form all come from that id alone.
 */
package com.amazon.blueshift.types;

import com.google.common.base.MoreObjects;
import com.google.common.base.MoreObjects.ToStringHelper;
import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.google.common.base.Preconditions;

/**
 * Represents an application.
 */
public class Application {

    /**
     * Key for application id attribute.
     */
    public static final String ID_KEY = "id";

    private final String mId;


    public Application(final String id) {
        // Null and empty ids are refused here, so mId is never null and equals, hashCode and
        // toString need no null handling.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(id),
                "Application id cannot be null or empty.");

        mId = id;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }

        // Comparing getClass() rather than using instanceof means a subclass instance never equals
        // a plain Application with the same id.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final Application that = (Application) o;

        return Objects.equal(mId, that.mId);
    }

    public String getId() {
        return mId;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mId);
    }

    @Override
    public String toString() {
        // Produces text such as Application{id=a1}, with the simple class name and ID_KEY as the
        // label.
        final ToStringHelper toStringBuilder = MoreObjects.toStringHelper(this);

        toStringBuilder.add(Application.ID_KEY, mId);

        return toStringBuilder.toString();
    }
}
