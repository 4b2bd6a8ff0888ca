/* Adapter: commons-lang3's org.apache.commons.lang3.exception.ExceptionUtils under its real simple name in the letter
   package; hands on to it. */
package org.apache.commons.c.b;

public final class ExceptionUtils {
    private ExceptionUtils() {}

    public static String getStackTrace(Throwable throwable) {
        return org.apache.commons.lang3.exception.ExceptionUtils.getStackTrace(throwable);
    }
}
