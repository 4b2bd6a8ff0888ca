package com.amazon.blueshift.blueplex.jsr356.common.coder;

import java.nio.charset.Charset;

import org.apache.commons.codec.binary.Base64;

/**
 * Util class that contains methods for encoding and decoding
 * parameters in base64.
 * 
 */
public final class ParametersDecoderUtils {
    
    private final static Charset UTF_8 = Charset.forName("UTF-8");
    
    private ParametersDecoderUtils() {
        /* Do not construct me! */
    }
    
    public static String decodeBase64(String input) {
        return new String(Base64.decodeBase64(input), UTF_8);
    }
    
    public static String encodeBase64(String input) {
        return Base64.encodeBase64String(input.getBytes(UTF_8));
    }

}
