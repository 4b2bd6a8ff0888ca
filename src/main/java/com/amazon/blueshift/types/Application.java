package com.amazon.blueshift.types;

import com.a.a.a.i;
import com.a.a.a.k;
import com.google.common.base.Preconditions;
import com.a.a.a.u;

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
        Preconditions.checkArgument(!u.b(id),
                "Application id cannot be null or empty.");

        mId = id;
    }

    /**
     * A subclass instance never equals an Application, even with the same id, because equals
     * compares exact classes rather than using instanceof.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }

        // Null, and objects of any other class including subclasses, are never equal.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final Application that = (Application) o;

        return k.a(mId, that.mId);
    }

    public String getId() {
        return mId;
    }

    @Override
    public int hashCode() {
        return k.a(mId);
    }

    @Override
    public String toString() {
        final i.a toStringBuilder = i.a(this);

        toStringBuilder.a(Application.ID_KEY, mId);

        return toStringBuilder.toString();
    }
}
