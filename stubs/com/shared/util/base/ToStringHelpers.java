/* Adapter: a to-string helper the code names com.shared.util.base.ToStringHelpers (no public library serves it); hands
   on to Guava's MoreObjects.toStringHelper. */
package com.shared.util.base;

import com.google.common.base.MoreObjects;

public final class ToStringHelpers {
    private ToStringHelpers() {}

    public static MoreObjects.ToStringHelper toStringHelper(Object self) { return MoreObjects.toStringHelper(self); }
}
