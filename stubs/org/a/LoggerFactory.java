/* Adapter: SLF4J's org.slf4j.LoggerFactory under its real simple name in the letter package; hands on to SLF4J. */
package org.a;

public final class LoggerFactory {
    private LoggerFactory() {}

    public static Logger getLogger(Class<?> clazz) { return new Logger(org.slf4j.LoggerFactory.getLogger(clazz)); }
}
