package com.amazon.bluefront.streaming.model.client;

import com.amazon.blueshift.blueplex.core.protocol.message.client.ClientDataMessage;

/**
 * Parent marker interface for all messages that the Speech to Text bluefront streaming client can send.
 *
 */
public interface SpeechToTextClientMessage extends ClientDataMessage {
}
