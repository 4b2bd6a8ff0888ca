/*
 * Empty server message; ServerProtocolEndpoint sends it once parameters are accepted.
 */
package com.amazon.blueshift.blueplex.core.protocol.message.server;

import com.amazon.blueshift.blueplex.core.protocol.message.ServerMessage;

public class StreamingReadyMessage implements ServerMessage {

}
