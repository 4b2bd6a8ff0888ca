/* Adapter: Guava's com.google.common.collect.ImmutableList under the letter name the code uses; a List that forwards
   to a real ImmutableList. */
package com.a.a.b;

import com.google.common.collect.ForwardingList;
import com.google.common.collect.ImmutableList;
import java.util.Collection;
import java.util.List;

public final class ae<E> extends ForwardingList<E> {
    private final ImmutableList<E> real;

    private ae(ImmutableList<E> real) { this.real = real; }

    public static <E> ae<E> a(E element) { return new ae<E>(ImmutableList.of(element)); }

    public static <E> ae<E> a(Collection<? extends E> elements) { return new ae<E>(ImmutableList.copyOf(elements)); }

    @Override
    protected List<E> delegate() { return real; }
}
