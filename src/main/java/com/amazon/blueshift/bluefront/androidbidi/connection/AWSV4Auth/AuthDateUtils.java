package com.amazon.blueshift.bluefront.androidbidi.connection.AWSV4Auth;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The UTC date forms that AWS V4 signing uses: yyyyMMdd in the credential scope and
 * yyyyMMdd'T'HHmmss'Z' in X-Amz-Date.
 */
public final class AuthDateUtils {

    private AuthDateUtils() {}

    public static String getDateStamp(final Date date) {
        return format("yyyyMMdd", date);
    }

    public static String getTimeStamp(final Date date) {
        return format("yyyyMMdd'T'HHmmss'Z'", date);
    }

    private static String format(final String pattern, final Date date) {
        // SimpleDateFormat is not thread-safe, so each call makes its own.
        final SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
}
