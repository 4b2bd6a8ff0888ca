/*
 * Marker for server messages that carry endpoint result data.
 */
package com.amazon.blueshift.blueplex.core.protocol.message.server;

import com.amazon.blueshift.blueplex.core.protocol.message.ServerMessage;

public interface ServerDataMessage extends ServerMessage {
}
