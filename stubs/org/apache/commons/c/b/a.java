/* Adapter: commons-lang3's org.apache.commons.lang3.exception.ExceptionUtils under the letter name the code uses;
   hands on to it. */
package org.apache.commons.c.b;

import org.apache.commons.lang3.exception.ExceptionUtils;

public final class a {
    private a() {}

    public static String a(Throwable throwable) { return ExceptionUtils.getStackTrace(throwable); }

    public static int a(Throwable throwable, Class<? extends Throwable> clazz) { return ExceptionUtils.indexOfThrowable(throwable, clazz); }

    public static int b(Throwable throwable, Class<? extends Throwable> type) { return ExceptionUtils.indexOfType(throwable, type); }

    public static Throwable[] c(Throwable throwable) { return ExceptionUtils.getThrowables(throwable); }
}
