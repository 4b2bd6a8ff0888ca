/* Adapter: Guava's com.google.common.net.MediaType under the letter name the code uses (plus the real names parse,
   withParameter and is that WavFormat calls); wraps a real MediaType. */
package com.a.a.d;

import com.a.a.b.al;
import com.google.common.net.MediaType;

public final class a {
    public static final a I = new a(MediaType.OGG_AUDIO);

    private final MediaType real;

    private a(MediaType real) { this.real = real; }

    public static a a(String input) { return new a(MediaType.parse(input)); }

    public static a parse(String input) { return a(input); }

    public static a b(String type, String subtype) { return new a(MediaType.create(type, subtype)); }

    public al<String, String> a() { return new al<String, String>(real.parameters()); }

    public a b() { return new a(real.withoutParameters()); }

    public boolean a(a range) { return real.is(range.real); }

    public boolean is(a range) { return a(range); }

    public a a(String attribute, String value) { return new a(real.withParameter(attribute, value)); }

    public a withParameter(String attribute, String value) { return a(attribute, value); }

    @Override
    public boolean equals(Object other) { return other instanceof a && real.equals(((a) other).real); }

    @Override
    public int hashCode() { return real.hashCode(); }

    @Override
    public String toString() { return real.toString(); }
}
