/* Adapter: SLF4J's org.slf4j.Logger under its real simple name in the letter package; the code calls both the real
   and the letter-named methods on it. Hands on to the real logger. */
package org.a;

public final class Logger extends c_2 {
    Logger(org.slf4j.Logger real) { super(real); }

    public void debug(String format, Object arg) { real.debug(format, arg); }

    public void debug(String format, Object... arguments) { real.debug(format, arguments); }

    public void warn(String msg) { real.warn(msg); }

    public void warn(String format, Object arg) { real.warn(format, arg); }

    public void warn(String msg, Throwable t) { real.warn(msg, t); }

    public void error(String format, Object arg) { real.error(format, arg); }
}
