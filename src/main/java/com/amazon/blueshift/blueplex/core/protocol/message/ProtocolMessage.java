package com.amazon.blueshift.blueplex.core.protocol.message;

/**
 * Type signature (tagging interface) for messages exchanged on the protocol.
 */
public interface ProtocolMessage {}
