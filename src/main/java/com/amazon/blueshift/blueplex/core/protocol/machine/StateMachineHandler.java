/*
 * Single-method contract for feeding a protocol message into a bidirectional state machine
 * session.
 */
package com.amazon.blueshift.blueplex.core.protocol.machine;

import com.amazon.blueshift.blueplex.core.protocol.message.ProtocolMessage;

public interface StateMachineHandler<LOCAL extends ProtocolMessage, REMOTE extends ProtocolMessage> {
    void transition(BidiStateMachineSession<LOCAL, REMOTE> session, ProtocolMessage msg);
}
