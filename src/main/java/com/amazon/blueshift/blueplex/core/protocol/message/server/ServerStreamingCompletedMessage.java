package com.amazon.blueshift.blueplex.core.protocol.message.server;

import com.amazon.blueshift.blueplex.core.protocol.message.ServerMessage;

/*
 * Sent by the server to signal that it will send no more data.
 */
public class ServerStreamingCompletedMessage implements ServerMessage {

}
