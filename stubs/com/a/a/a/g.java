/* Adapter: Guava's com.google.common.base.Function under the letter name the code uses (apply keeps its name). */
package com.a.a.a;

public interface g<F, T> extends com.google.common.base.Function<F, T> {
}
