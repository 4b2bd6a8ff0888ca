package com.amazon.blueshift.blueplex.jsr356.common.coder;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.amazon.blueshift.blueplex.core.protocol.message.ClientMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.ServerMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.common.UnknownMessage;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import javax.b.c;
import javax.b.d;
import javax.b.j;

import org.apache.commons.lang3.StringUtils;

/**
 * Implements a decoder that can de-serialize string json messages
 * into the supplied message type.
 *
 * @param <E> The message type that is being decoded.
 * 
 */
public class JsonDecoder<E> implements d.a<E> {

    private final Class<E> mSerializationCls;
    private final ObjectMapper mMapper;
    private final Optional<UnknownMessageFactory<E>> mUnknownMessageFactory;
    
    protected JsonDecoder(Class<E> serializationCls, ObjectMapper mapper, Optional<UnknownMessageFactory<E>> unknownMsgFactory) {
        mSerializationCls = Preconditions.checkNotNull(serializationCls, "serializationCls cannot be null");
        mMapper = Preconditions.checkNotNull(mapper, "mapper cannot be null");
        mUnknownMessageFactory = Preconditions.checkNotNull(unknownMsgFactory, "unknownMsgFactory cannot be null");
    }
    
    @Override
    public E decode(String s) throws c {
        try {
            return mMapper.readValue(s, mSerializationCls);
        } catch (IOException ioe) {
            if (mUnknownMessageFactory.isPresent()) {
                return mUnknownMessageFactory.get().createUnknownMessage(s);
            }
            
            /* If we cannot de-serialize as the expected type and no
                unknown message factory is provided, then we will
                throw an exception to notify the caller.
            */
            throw new c(s, "Could not decode message into protocol message", ioe);
        }
    }

    public void destroy() {
        //No-op.
    }

    public void init(j config) {
        //No-op.
    }

    public boolean willDecode(String s) {
        /* null?  We won't try to decode */
        if (s == null) {
            return false;
        }
        
        /* Trim whitespace from the string, then two simple json checks */
        final String trim = StringUtils.trim(s);
        return (trim.startsWith("{") || trim.startsWith("["));
    }

    private static interface UnknownMessageFactory<E> {
        E createUnknownMessage(String message);
    }
    
    /**
     * Text decoder that can be used to decode json client
     * protocol messages
     */
    public static class JsonClientDecoder extends JsonDecoder<ClientMessage> {

        public JsonClientDecoder(JsonCoderSpecification spec) {
            super(ClientMessage.class,
                    spec.getObjectMapper(), 
                    Optional.of(new UnknownMessageFactory<ClientMessage>() {
                        @Override
                        public ClientMessage createUnknownMessage(String message) {
                            return new UnknownMessage(message);
                        }
            }));
        }
    }
    
    /**
     * Text decoder that can be used to decode json server
     * protocol messages
     */
    public static class JsonServerDecoder extends JsonDecoder<ServerMessage> {

        public JsonServerDecoder(JsonCoderSpecification spec) {
            super(ServerMessage.class, 
                    spec.getObjectMapper(), 
                    Optional.of(new UnknownMessageFactory<ServerMessage>() {
                        @Override
                        public ServerMessage createUnknownMessage(String message) {
                            return new UnknownMessage(message);
                        }
            }));
        }
    }
}
