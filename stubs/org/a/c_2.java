/* Adapter: SLF4J's org.slf4j.Logger under the letter name the code uses (a = trace, b = debug, c = warn,
   d = error); hands on to the real logger. */
package org.a;

public class c_2 {
    final org.slf4j.Logger real;

    c_2(org.slf4j.Logger real) { this.real = real; }

    public void a(String format, Object arg) { real.trace(format, arg); }

    public void a(String msg, Throwable t) { real.trace(msg, t); }

    public void a(String format, Object arg1, Object arg2) { real.trace(format, arg1, arg2); }

    public void a(String format, Object... arguments) { real.trace(format, arguments); }

    public void b(String msg) { real.debug(msg); }

    public void b(String format, Object arg) { real.debug(format, arg); }

    public void b(String msg, Throwable t) { real.debug(msg, t); }

    public void b(String format, Object arg1, Object arg2) { real.debug(format, arg1, arg2); }

    public void b(String format, Object... arguments) { real.debug(format, arguments); }

    public void c(String msg) { real.warn(msg); }

    public void c(String msg, Throwable t) { real.warn(msg, t); }

    public void c(String format, Object arg1, Object arg2) { real.warn(format, arg1, arg2); }

    public void c(String format, Object... arguments) { real.warn(format, arguments); }

    public void d(String msg) { real.error(msg); }

    public void d(String format, Object arg) { real.error(format, arg); }
}
