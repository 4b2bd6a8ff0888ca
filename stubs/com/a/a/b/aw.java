/* Adapter: Guava's com.google.common.collect.Multimap under the letter name the code uses; wraps a real Multimap. */
package com.a.a.b;

import com.google.common.collect.Multimap;
import java.util.Collection;
import java.util.Set;

public final class aw<K, V> {
    private final Multimap<K, V> real;

    aw(Multimap<K, V> real) { this.real = real; }

    public boolean a(K key, V value) { return real.put(key, value); }

    @SuppressWarnings("unchecked")
    public Collection<V> a(Object key) { return real.get((K) key); }

    public Set<K> m() { return real.keySet(); }
}
