package com.amazon.blueshift.blueplex.jsr356.common;

import com.google.common.base.Preconditions;
import com.amazon.blueshift.blueplex.core.protocol.message.ClientMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.ServerMessage;
import com.amazon.blueshift.blueplex.core.protocol.spec.ProtocolType;
import com.amazon.blueshift.blueplex.jsr356.common.coder.JsonDecoder;
import com.amazon.blueshift.blueplex.jsr356.common.coder.JsonEncoder;
import com.amazon.blueshift.blueplex.jsr356.common.coder.WebSocketCoder;

import javax.b.d;
import javax.b.h;

/**
 * Defines an implementation of the protocol type for a JSR356 protocol that
 * is interacting with a server that is also using JSON messages.
 * 
 */
public class WebSocketJsonProtocol implements ProtocolType, WebSocketCoder {

    private final Class<? extends JsonEncoder.JsonServerEncoder> mServerMsgEncoder;
    private final Class<? extends JsonDecoder.JsonServerDecoder> mServerMsgDecoder;
    private final Class<? extends JsonEncoder.JsonClientEncoder> mClientMsgEncoder;
    private final Class<? extends JsonDecoder.JsonClientDecoder> mClientMsgDecoder;
    
    /**
     * Create a new websocket protocol that uses json as the coded messages to
     * successfully serialize/deserialize types on both sides of the client
     * connection.
     * 
     * @param serverEncoder The class that will be used to encode server messages.
     * @param clientEncoder The class that will be used to encode client messages.
     * @param serverDecoder The class that will be used to decode server messages.
     * @param clientDecoder The class that will be used to decode client messages.
     */
    public WebSocketJsonProtocol(Class<? extends JsonEncoder.JsonServerEncoder> serverEncoder,
            Class<? extends JsonEncoder.JsonClientEncoder> clientEncoder,
            Class<? extends JsonDecoder.JsonServerDecoder> serverDecoder,
            Class<? extends JsonDecoder.JsonClientDecoder> clientDecoder) {
        
        mServerMsgEncoder = Preconditions.checkNotNull(serverEncoder, "serverMessageEncoder cannot be null");
        mServerMsgDecoder = Preconditions.checkNotNull(serverDecoder, "serverMessageDecoder cannot be null");
        mClientMsgEncoder = Preconditions.checkNotNull(clientEncoder, "clientMessageEncoder cannot be null");
        mClientMsgDecoder = Preconditions.checkNotNull(clientDecoder, "clientMessageDecoder cannot be null");
        
        /* Ensure that we can create the types */
        try {
            mServerMsgEncoder.newInstance();
            mServerMsgDecoder.newInstance();
            mClientMsgEncoder.newInstance();
            mClientMsgDecoder.newInstance();
        } catch(Exception e) {
            throw new IllegalArgumentException("Cannot create one of the encoders or decoders", e);
        }
    }

    public d.a<ClientMessage> getClientDecoder() {
        try {
            return mClientMsgDecoder.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
    
    @Override
    public Class<? extends d> getClientDecoderClass() {
        return mClientMsgDecoder;
    }

    public h.a<ClientMessage> getClientEncoder() {
        try {
            return mClientMsgEncoder.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
    
    @Override
    public Class<? extends h> getClientEncoderClass() {
        return mClientMsgEncoder;
    }
    
    public d.a<ServerMessage> getServerDecoder() {
        try {
            return mServerMsgDecoder.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
    
    @Override
    public Class<? extends d> getServerDecoderClass() {
        return mServerMsgDecoder;
    }

    public h.a<ServerMessage> getServerEncoder() {
        try {
            return mServerMsgEncoder.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public Class<? extends h> getServerEncoderClass() {
        return mServerMsgEncoder;
    }
}
