/* Adapter: Guava's com.google.common.base.Charsets under the letter name the code uses. */
package com.a.a.a;

import java.nio.charset.Charset;

public final class e {
    public static final Charset c = com.google.common.base.Charsets.UTF_8;

    private e() {}
}
