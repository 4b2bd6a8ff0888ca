/* Adapter: commons-lang3's org.apache.commons.lang3.StringUtils under the letter name the code uses; hands on to it. */
package org.apache.commons.c;

import org.apache.commons.lang3.StringUtils;

public final class g {
    private g() {}

    public static String a(String str) { return StringUtils.trim(str); }

    public static String a(String str, int maxWidth) { return StringUtils.abbreviate(str, maxWidth); }
}
