/* Adapter: Guava's com.google.common.collect.ImmutableListMultimap (MediaType.parameters()) under the letter name the
   code uses; hands on to Guava. */
package com.a.a.b;

import com.google.common.collect.ImmutableListMultimap;
import java.util.List;

public final class al<K, V> {
    private final ImmutableListMultimap<K, V> real;

    public al(ImmutableListMultimap<K, V> real) { this.real = real; }

    public List<V> c(K key) { return real.get(key); }

    public List<V> d(K key) { return real.get(key); }

    public boolean e(Object key) { return real.containsKey(key); }

    @Override
    public String toString() { return real.toString(); }
}
