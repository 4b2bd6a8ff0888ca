package com.amazon.blueshift.blueplex.jsr356.common.coder;

import com.google.common.base.Preconditions;
import com.amazon.blueshift.blueplex.core.protocol.message.ClientMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.ServerMessage;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import javax.b.g;
import javax.b.h;
import javax.b.j;

/**
 * Provides an implementation for our encoder so that we can send
 * messages over the wire in JSON.
 * 
 * @param <E> The type of message that can be encoded.
 * 
 */
public class JsonEncoder<E> implements h.a<E> {

    private final ObjectMapper mMapper;
    
    /**
     * Create a new json encoder.
     * 
     * @param mapper The mapper that should be used to serialize messages to json.
     */
    protected JsonEncoder(ObjectMapper mapper) {
        mMapper = Preconditions.checkNotNull(mapper, "mapper cannot be null");
    }
    
    public void destroy() {
        //No-op
    }

    @Override
    public String encode(E object) throws g {
        try {
            return mMapper.writeValueAsString(object);
        } catch (JsonProcessingException jpe) {
            throw new g(object, "Could not encode protocol message as json", jpe);
        }
    }

    public void init(j config) {
        //No-op
    }
    
    public static class JsonClientEncoder extends JsonEncoder<ClientMessage> {
        public JsonClientEncoder(JsonCoderSpecification spec) {
            super(spec.getObjectMapper());
        }
    }
    
    public static class JsonServerEncoder extends JsonEncoder<ServerMessage> {
        public JsonServerEncoder(JsonCoderSpecification spec) {
            super(spec.getObjectMapper());
        }
    }
}
