/* Adapter: commons-lang3's org.apache.commons.lang3.builder.ToStringBuilder under the letter name the code uses; wraps
   a real builder. */
package org.apache.commons.c.a;

import org.apache.commons.lang3.builder.ToStringBuilder;

public final class i {
    private final ToStringBuilder real;

    public i(Object object, k style) { real = new ToStringBuilder(object, style.real); }

    public i a(String fieldName, Object value) { real.append(fieldName, value); return this; }

    public String e() { return real.toString(); }

    public static String c(Object object) { return ToStringBuilder.reflectionToString(object); }
}
