package com.amazon.blueshift.blueplex.jsr356.common.coder;

import javax.b.d;
import javax.b.h;

/**
 * Interface that provides a way to get to the raw encoder/decoder
 * classes for use in the configurators.
 * 
 */
public interface WebSocketCoder {

    /**
     * @return The class that is used to decode a client message.
     */
    Class<? extends d> getClientDecoderClass();
    
    /**
     * @return The class that is used to encode a client message.
     */
    Class<? extends h> getClientEncoderClass();
    
    /**
     * @return The class that is used to decode a server message.
     */
    Class<? extends d> getServerDecoderClass();
    
    /**
     * @return The class that is used to encode a server message.
     */
    Class<? extends h> getServerEncoderClass();
}
