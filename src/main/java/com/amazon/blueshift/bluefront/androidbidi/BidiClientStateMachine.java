package com.amazon.blueshift.bluefront.androidbidi;

import com.amazon.bluefront.streaming.model.server.SpeechToTextServerMessage;
import com.amazon.blueshift.blueplex.core.channel.FailureReason;
import com.amazon.blueshift.blueplex.core.protocol.message.ProtocolMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.client.AbortMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.common.BinaryServerWrapperMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.common.UnknownMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.server.RequestRejectedMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.server.ServerStreamingCompletedMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.server.StreamingReadyMessage;
import com.b.a.a.ae;

/**
 * BidiClientStateMachine represents a state machine that is needed to interact with server bidirectional stream
 */
public interface BidiClientStateMachine {
    /**
     * Called when the socket is ready to start streaming data
     */
    void startStreaming(ae connection);

    /**
     * Called when socket receives confirmation from the server that it is ready to receive data
     */
    void receivedConfirmation(StreamingReadyMessage readyMessage);

    /**
     * Called for each speech-to-text result message the server sends over the socket.
     */
    void receivedServerData(SpeechToTextServerMessage serverDataMessage);

    void abort(AbortMessage abortMessage);

    void abortAfterClosed(AbortMessage abortMessage);

    /**
     * Error occurred
     */
    void error(FailureReason failureReason);

    /**
     * Called when the server reports that it has finished sending its data.
     */
    void serverDataCompleted(ServerStreamingCompletedMessage serverStreamingCompletedMessage);

    /**
     * Called for server messages the decoder could only return as UnknownMessage.
     */
    void unparseableMessageReceived(UnknownMessage unknownMessage);

    void sendStreamingData();

    void doneStreamingClientData();

    /**
     * Called for binary messages the server wraps and sends.
     */
    void receivedServerBinaryData(BinaryServerWrapperMessage serverBinaryMessage);

    /**
     * Called for decoded protocol messages that are not server messages, so none of the other
     * callbacks apply.
     */
    void unhandled(ProtocolMessage serverProtocolMessage);

    /**
     * Called when server rejects a streaming request
     */
    void requestRejected(RequestRejectedMessage serverRejectedMessage);
}
