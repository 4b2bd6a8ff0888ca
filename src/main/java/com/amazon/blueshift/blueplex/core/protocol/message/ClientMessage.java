package com.amazon.blueshift.blueplex.core.protocol.message;

/**
 * A {@link ProtocolMessage} type (tagging interface) for messages being sent from the client to the server.
 */
public interface ClientMessage extends ProtocolMessage {}
