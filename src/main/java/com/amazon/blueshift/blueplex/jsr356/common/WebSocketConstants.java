package com.amazon.blueshift.blueplex.jsr356.common;

/**
 * Defines constants that are used across client and server.
 * 
 */
public final class WebSocketConstants {

    public static final String BASE64 = "Base64";
    
    /** User properties used to pass blueplex information to clients on the other side */
    public static final String PARAM_ENCODING_KEY = "paramEncoding";
    public static final String USER_PARAMS_KEY = "_PARAMS_";
    
    private WebSocketConstants() { }
}
