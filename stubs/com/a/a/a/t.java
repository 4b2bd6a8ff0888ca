/* Adapter: Guava's com.google.common.base.Splitter under the letter name the code uses; hands on to Guava. */
package com.a.a.a;

import com.google.common.base.CharMatcher;
import com.google.common.base.Splitter;
import java.util.List;

public final class t {
    private final Splitter real;

    private t(Splitter real) { this.real = real; }

    public static t a(String separator) { return new t(Splitter.on(separator)); }

    public static t a(CharMatcher separatorMatcher) { return new t(Splitter.on(separatorMatcher)); }

    public t a() { return new t(real.omitEmptyStrings()); }

    public Iterable<String> a(CharSequence sequence) { return real.split(sequence); }

    public List<String> b(CharSequence sequence) { return real.splitToList(sequence); }
}
