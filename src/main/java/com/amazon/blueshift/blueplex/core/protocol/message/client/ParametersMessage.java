package com.amazon.blueshift.blueplex.core.protocol.message.client;

import com.amazon.blueshift.blueplex.core.protocol.message.ClientMessage;

/**
 * A tagging message for the different types of requests that can be sent to the server
 */
public interface ParametersMessage extends ClientMessage {
}
