package com.amazon.blueshift.blueplex.core.protocol.message;

/**
 * A {@link ProtocolMessage} type (tagging interface) for messages being sent from the server to the client.
 */
public interface ServerMessage extends ProtocolMessage {}
