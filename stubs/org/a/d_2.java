/* Adapter: SLF4J's org.slf4j.LoggerFactory under the letter name the code uses; hands on to SLF4J. */
package org.a;

public final class d_2 {
    private d_2() {}

    public static c_2 a(Class<?> clazz) { return new c_2(org.slf4j.LoggerFactory.getLogger(clazz)); }
}
