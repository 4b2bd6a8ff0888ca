package com.amazon.bluefront.streaming.model.server;

import com.amazon.blueshift.blueplex.core.protocol.message.server.ServerDataMessage;

/**
 * The interface for the message sent by the server to the client.
 */
public interface SpeechToTextServerMessage extends ServerDataMessage {
}
