/* Adapter: Guava's com.google.common.collect.ImmutableMap (ag.a = its Builder) under the letter names the code uses;
   hands on to Guava. */
package com.a.a.b;

import com.google.common.collect.ImmutableMap;

public final class ag {
    private ag() {}

    public static <K, V> ImmutableMap<K, V> b(K k1, V v1) { return ImmutableMap.of(k1, v1); }

    public static <K, V> ImmutableMap<K, V> a(K k1, V v1, K k2, V v2, K k3, V v3) { return ImmutableMap.of(k1, v1, k2, v2, k3, v3); }

    public static <K, V> a<K, V> h() { return new a<K, V>(); }

    public static final class a<K, V> {
        private final ImmutableMap.Builder<K, V> real = ImmutableMap.builder();

        public a<K, V> a(K key, V value) { real.put(key, value); return this; }

        /** Raw, as the callers' type witnesses differ from the parameter they hand the map to. */
        @SuppressWarnings("rawtypes")
        public ImmutableMap a() { return real.build(); }
    }
}
