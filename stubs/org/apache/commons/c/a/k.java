/* Adapter: commons-lang3's org.apache.commons.lang3.builder.ToStringStyle under the letter name the code uses
   (d = SHORT_PREFIX_STYLE). */
package org.apache.commons.c.a;

import org.apache.commons.lang3.builder.ToStringStyle;

public final class k {
    public static final k d = new k(ToStringStyle.SHORT_PREFIX_STYLE);

    final ToStringStyle real;

    private k(ToStringStyle real) { this.real = real; }
}
