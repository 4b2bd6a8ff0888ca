package com.amazon.blueshift.bluefront.androidbidi.connection.AWSV4Auth;

/**
 * Constants used in request signing and request validation
 */
public final class AuthConstants {

    /**
     * The private constructor makes this a holder of constants that cannot be instantiated.
     */
    private AuthConstants() {}

    public static final String IS_ANONYMOUS_KEY = "isAnonymous";
}
