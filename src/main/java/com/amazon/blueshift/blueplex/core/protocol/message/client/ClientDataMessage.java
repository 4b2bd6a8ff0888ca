package com.amazon.blueshift.blueplex.core.protocol.message.client;

import com.amazon.blueshift.blueplex.core.protocol.message.ClientMessage;

/**
 * A tagging interface for data messages sent from the client to the server.
 */
public interface ClientDataMessage extends ClientMessage {
}
