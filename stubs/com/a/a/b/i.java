/* Adapter: a Guava Multimap factory (com.google.common.collect.ArrayListMultimap) under the letter name the code
   uses; hands on to Guava. */
package com.a.a.b;

import com.google.common.collect.ArrayListMultimap;

public final class i {
    private i() {}

    public static <K, V> aw<K, V> n() { return new aw<K, V>(ArrayListMultimap.<K, V>create()); }
}
