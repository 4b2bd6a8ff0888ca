package com.amazon.bluefront.streaming.model;

import com.amazon.bluefront.streaming.model.client.SpeechToTextClientMessage;
import com.amazon.bluefront.streaming.model.client.message.SpeechToTextParametersMessage;
import com.amazon.bluefront.streaming.model.server.SpeechToTextServerMessage;
import com.amazon.blueshift.blueplex.core.protocol.spec.EndpointSpec;
import com.amazon.blueshift.blueplex.jsr356.common.WebSocketJsonProtocol;

/**
 * Bluefront streaming endpoint specifications.
 *
 */
public final class BluefrontStreamingEndpoints {

    /**
     * BluefrontStreamingEndpoints may not be instantiated.
     */
    private BluefrontStreamingEndpoints() {
    }

    /**
     * Speech to text (version 1) Bluefront streaming websocket endpoint. Communication is via JSON messages.
     */
    public static final EndpointSpec<SpeechToTextParametersMessage, SpeechToTextClientMessage, SpeechToTextServerMessage,
            WebSocketJsonProtocol> SPEECH_TO_TEXT_V1 = new EndpointSpec<>(SpeechToTextParametersMessage.class,
                    SpeechToTextClientMessage.class, SpeechToTextServerMessage.class,
                    SerializationConfiguration.WEBSOCKET_JSON_PROTOCOL,
                    "/speech/text/v1");
}
