/*
 * Builds one JSON coder specification that maps message type names to streaming message classes,
 * then tunes its Jackson ObjectMapper in a static initializer and wraps it in a
 * WebSocketJsonProtocol. Static fields and the static block run in textual order, so JSON_SPEC
 * exists before the block configures its mapper, and the mapper is configured before
 * WEBSOCKET_JSON_PROTOCOL is created. Every nested encoder and decoder passes the same JSON_SPEC
 * to its parent, so all four share these names and mapper settings.
 */
package com.amazon.bluefront.streaming.model;

import com.google.common.collect.ImmutableMap;
import com.amazon.bluefront.streaming.model.client.message.SpeechToTextParametersMessage;
import com.amazon.bluefront.streaming.model.server.message.AudioLocation;
import com.amazon.bluefront.streaming.model.server.message.PreviewRecognitionDataMessage;
import com.amazon.bluefront.streaming.model.server.message.RecognitionDataMessage;
import com.amazon.bluefront.streaming.model.server.message.SpeculativeRecognitionDataMessage;
import com.amazon.bluefront.streaming.model.server.message.TimeoutMessage;
import com.amazon.bluefront.streaming.model.server.message.detailed.AudioSignalStrengthMessage;
import com.amazon.bluefront.streaming.model.server.message.detailed.EndOfSpeechMessage;
import com.amazon.bluefront.streaming.model.server.message.detailed.FalseWakeUpMessage;
import com.amazon.bluefront.streaming.model.server.message.detailed.FalseWakeUpWithFlagMessage;
import com.amazon.bluefront.streaming.model.server.message.detailed.RecognitionMetricsMessage;
import com.amazon.bluefront.streaming.model.server.message.detailed.StartOfSpeechMessage;
import com.amazon.bluefront.streaming.model.server.message.detailed.StreamIdMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.ProtocolMessage;
import com.amazon.blueshift.blueplex.jsr356.common.WebSocketJsonProtocol;
import com.amazon.blueshift.blueplex.jsr356.common.coder.JsonCoderSpecification;
import com.amazon.blueshift.blueplex.jsr356.common.coder.JsonDecoder;
import com.amazon.blueshift.blueplex.jsr356.common.coder.JsonEncoder;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.jsontype.NamedType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serialization configuration for Bluefront streaming endpoints.
 *
 */
final class SerializationConfiguration {
    /**
     * Each key is the name that stands for its message class. ImmutableMap.Builder.build() throws
     * IllegalArgumentException on a repeated key, which would fail class initialization. A new
     * message type must be added here before the coders can handle it.
     */
    private static final JsonCoderSpecification JSON_SPEC = new JsonCoderSpecification(ImmutableMap.<String, Class<? extends ProtocolMessage>>builder()
            .put("RecognitionData", RecognitionDataMessage.class)
            .put("PreviewRecognitionData", PreviewRecognitionDataMessage.class)
            .put("SpeculativeRecognitionData", SpeculativeRecognitionDataMessage.class)
            .put("TimeoutData", TimeoutMessage.class)
            .put("StreamId", StreamIdMessage.class)
            .put("RecognitionMetrics", RecognitionMetricsMessage.class)
            .put("StartOfSpeech", StartOfSpeechMessage.class)
            .put("EndOfSpeech", EndOfSpeechMessage.class)
            .put("FalseWakeUp", FalseWakeUpMessage.class)
            .put("FalseWakeUpWithFlag", FalseWakeUpWithFlagMessage.class)
            .put("AudioSignalStrength", AudioSignalStrengthMessage.class)
            .put("SpeechToTextParams", SpeechToTextParametersMessage.class)
            .build());
    /**
     * Assigned only at the end of the static block, after the mapper is configured, so the final
     * field is never read half-built.
     */
    static final WebSocketJsonProtocol WEBSOCKET_JSON_PROTOCOL;

    static {
        // For declared types that are abstract, interfaces or arrays, the concrete type id is
        // written into a "__type__" property and read back from it. The mapper's own polymorphic
        // type validator decides which ids are accepted.
        JSON_SPEC.getObjectMapper().activateDefaultTypingAsProperty(JSON_SPEC.getObjectMapper().getPolymorphicTypeValidator(),
                ObjectMapper.DefaultTyping.NON_CONCRETE_AND_ARRAYS, "__type__");

        // Without this mixin, default typing would add "__type__" to Map-typed fields. Id.NONE
        // keeps maps as plain JSON objects, and they are read back as HashMap.
        JSON_SPEC.getObjectMapper().addMixInAnnotations(Map.class, MapMixin.class);
        // Does the same for lists: they stay plain JSON arrays and are read back as ArrayList.
        JSON_SPEC.getObjectMapper().addMixInAnnotations(List.class, ListMixin.class);

        // Registers AudioLocation under the logical name "AudioLocation" for name-based type
        // resolution.
        JSON_SPEC.getObjectMapper().registerSubtypes(new NamedType((AudioLocation.class), "AudioLocation"));
        // Arguments run server encoder, client encoder, server decoder, client decoder. A swapped
        // class would put a coder in the wrong slot.
        WEBSOCKET_JSON_PROTOCOL = new WebSocketJsonProtocol(JsonServerMessageEncoder.class, JsonClientMessageEncoder.class,
                JsonServerMessageDecoder.class, JsonClientMessageDecoder.class);
    }

    /**
     * Serialization configuration instances may not be created.
     */
    private SerializationConfiguration() {
    }

    /**
     * Json encoder for client messages.
     */
    public static class JsonClientMessageEncoder extends JsonEncoder.JsonClientEncoder {

        /**
         * Constructs a json client message encoder.
         */
        public JsonClientMessageEncoder() {
            // Hands the shared spec to the client encoder base class.
            super(JSON_SPEC);
        }
    }

    /**
     * Json decoder for client messages.
     */
    public static class JsonClientMessageDecoder extends JsonDecoder.JsonClientDecoder {

        /**
         * Constructs a json client message decoder.
         */
        public JsonClientMessageDecoder() {
            // Shares the spec, so decoding resolves names through the map above.
            super(JSON_SPEC);
        }
    }

    /**
     * Json decoder for server messages.
     */
    public static class JsonServerMessageDecoder extends JsonDecoder.JsonServerDecoder {

        /**
         * Constructs a JsonServerDecoder.
         */
        public JsonServerMessageDecoder() {
            // The server decoder uses the same mapper settings, including the "__type__" property.
            super(JSON_SPEC);
        }
    }

    /**
     * Json encoder for server messages.
     */
    public static class JsonServerMessageEncoder extends JsonEncoder.JsonServerEncoder {

        /**
         * Constructs a JsonServerEncoder.
         */
        public JsonServerMessageEncoder() {
            // Shares the spec with the other three coders, so server output follows the same type
            // naming.
            super(JSON_SPEC);
        }
    }

    /**
     * Mixin for maps.
     */
    @JsonTypeInfo(use = JsonTypeInfo.Id.NONE, defaultImpl = HashMap.class)
    public static class MapMixin {
    }

    /**
     * Mixin for lists.
     */
    @JsonTypeInfo(use = JsonTypeInfo.Id.NONE, defaultImpl = ArrayList.class)
    public static class ListMixin {
    }

    /**
     * Mixin for interpretations.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public interface InterpretationsMixin {
    }
}
