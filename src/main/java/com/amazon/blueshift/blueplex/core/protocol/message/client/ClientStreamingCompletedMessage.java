package com.amazon.blueshift.blueplex.core.protocol.message.client;

import com.amazon.blueshift.blueplex.core.protocol.message.ClientMessage;

/**
 * Sent by the client after the last `ClientDataMessage` is sent to the server.
 *
 * This message can only be sent by the client.
 */
public class ClientStreamingCompletedMessage implements ClientMessage {
}
