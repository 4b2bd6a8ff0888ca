package com.amazon.blueshift.blueplex.jsr356.common.coder;

import com.amazon.blueshift.blueplex.core.protocol.message.ClientMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.ProtocolMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.ServerMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.client.AbortMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.client.ClientStreamingCompletedMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.server.FailureMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.server.RequestRejectedMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.server.ServerStreamingCompletedMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.server.StreamingReadyMessage;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.jsontype.BasicPolymorphicTypeValidator;
import com.fasterxml.jackson.databind.jsontype.NamedType;
import com.fasterxml.jackson.databind.jsontype.PolymorphicTypeValidator;

import java.util.Map;

/**
 * Provides the JSON based coder configuration for the jsr356 connections. This
 * allows for a shared contract between the client and the server to ensure that
 * the protocol messages are serialized/deserialized correctly.
 * 
 */
public final class JsonCoderSpecification {
    
    public static final String TYPE_PROPERTY = "__type__";
    
    private final ObjectMapper mMapper;
    
    /**
     * Construct the new Json coder configuration.
     * 
     * @param endpointSpecificMsgTypes A map that contains the endpoint
     *          specific message types for de/serialization.
     */
    public JsonCoderSpecification(Map<String, Class<? extends ProtocolMessage>> endpointSpecificMsgTypes) {
        mMapper = createObjectMapper(endpointSpecificMsgTypes);
    }
    
    /**
     * Creates a jackson json serialization object mapper for the blueplex system.
     * 
     * @param endpointspecificContractTypes Any additional subtypes that should
     *                be included as endpoint specific contracts.
     *                
     * @return The object mapper that can be used.
     */
    static ObjectMapper createObjectMapper(Map<String, Class<? extends ProtocolMessage>> endpointspecificContractTypes) {
        /* Class types for the blueplex core system; a message may name only the protocol's own types and java.util's */
        final PolymorphicTypeValidator allowedTypes = BasicPolymorphicTypeValidator.builder()
                .allowIfSubType("com.amazon.bluefront.").allowIfSubType("com.amazon.blueshift.").allowIfSubType("java.util.")
                .build();
        final ObjectMapper mapper = new ObjectMapper()
                .setPolymorphicTypeValidator(allowedTypes)
                .setSerializationInclusion(JsonInclude.Include.NON_NULL)
                .activateDefaultTyping(allowedTypes, ObjectMapper.DefaultTyping.NON_FINAL, JsonTypeInfo.As.PROPERTY)
                .disable(SerializationFeature.FAIL_ON_EMPTY_BEANS)
                .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        
        /* We register the server and client messages as their own mixin's to hint that these are framework level types */
        mapper.addMixInAnnotations(ServerMessage.class, FrameworkMessageMixin.class);
        mapper.addMixInAnnotations(ClientMessage.class, FrameworkMessageMixin.class);
        
        final NamedType abort = new NamedType(AbortMessage.class, "Abort");
        final NamedType clientCompleted = new NamedType(ClientStreamingCompletedMessage.class, "StreamingComplete");
        final NamedType serverFailure = new NamedType(FailureMessage.class, "Failure");
        final NamedType requestRejected = new NamedType(RequestRejectedMessage.class, "RejectedRequest");
        final NamedType serverCompleted = new NamedType(ServerStreamingCompletedMessage.class, "ServerStreamingCompleted");
        final NamedType streamReady = new NamedType(StreamingReadyMessage.class, "StreamingReady");
        
        /* Add core framework contract types, these contract types are connection level */
        mapper.registerSubtypes(abort, clientCompleted, serverFailure, requestRejected, serverCompleted, streamReady);
        
        /* Add the endpoint specific contracts */
        for(Map.Entry<String, Class<? extends ProtocolMessage>> curType : endpointspecificContractTypes.entrySet()) {
            final NamedType curTypeOverlay = new NamedType(curType.getValue(), curType.getKey());
            mapper.registerSubtypes(curTypeOverlay);
        }
        
        return mapper;
    }
    
    /**
     * The object mapper that can be used to serialize/deserialize objects used within
     * the framework contract.
     * 
     * @return The object mapper.
     */
    public ObjectMapper getObjectMapper() {
        return mMapper;
    }
    
    @JsonTypeInfo(include=JsonTypeInfo.As.PROPERTY, use=JsonTypeInfo.Id.NAME, property=TYPE_PROPERTY)
    public static class FrameworkMessageMixin {
        
    } 
}
