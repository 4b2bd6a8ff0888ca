/* Adapter: Guava's com.google.common.base.Preconditions under the half-renamed name the code uses (real and letter
   member names); hands on to Guava. */
package com.a.a.a;

public final class Preconditions {
    private Preconditions() {}

    public static <T> T checkNotNull(T reference) { return com.google.common.base.Preconditions.checkNotNull(reference); }

    public static <T> T checkNotNull(T reference, Object message) {
        return com.google.common.base.Preconditions.checkNotNull(reference, message);
    }

    public static void checkArgument(boolean expression, Object message) {
        com.google.common.base.Preconditions.checkArgument(expression, message);
    }

    public static void a(boolean expression) { com.google.common.base.Preconditions.checkArgument(expression); }

    public static void a(boolean expression, Object message) {
        com.google.common.base.Preconditions.checkArgument(expression, message);
    }

    public static void b(boolean expression) { com.google.common.base.Preconditions.checkState(expression); }

    public static void b(boolean expression, Object message) {
        com.google.common.base.Preconditions.checkState(expression, message);
    }
}
