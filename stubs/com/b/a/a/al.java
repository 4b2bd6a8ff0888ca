/* Adapter: nv-websocket-client 1.31's com.neovisionaries.ws.client.WebSocketListener under the letter name the code
   implements (its 25 callbacks, typed with the letter-named adapters); ListenerBridge calls it. */
package com.b.a.a;

import java.util.List;
import java.util.Map;

public interface al {
    void onStateChanged(ae webSocket, an newState) throws Exception;

    void onConnected(ae webSocket, Map<String, List<String>> headers) throws Exception;

    void onConnectError(ae webSocket, ag exception) throws Exception;

    void onDisconnected(ae webSocket, aj serverCloseFrame, aj clientCloseFrame, boolean closedByServer) throws Exception;

    void onFrame(ae webSocket, aj frame) throws Exception;

    void onContinuationFrame(ae webSocket, aj frame) throws Exception;

    void onTextFrame(ae webSocket, aj frame) throws Exception;

    void onBinaryFrame(ae webSocket, aj frame) throws Exception;

    void onCloseFrame(ae webSocket, aj frame) throws Exception;

    void onPingFrame(ae webSocket, aj frame) throws Exception;

    void onPongFrame(ae webSocket, aj frame) throws Exception;

    void onTextMessage(ae webSocket, String text) throws Exception;

    void onBinaryMessage(ae webSocket, byte[] binary) throws Exception;

    void onSendingFrame(ae webSocket, aj frame) throws Exception;

    void onFrameSent(ae webSocket, aj frame) throws Exception;

    void onFrameUnsent(ae webSocket, aj frame) throws Exception;

    /**
     * Errors arrive as ag, an unchecked wrapper whose cause is the library's WebSocketException,
     * rather than as the checked WebSocketException that WebSocketListener passes.
     */
    void onError(ae webSocket, ag cause) throws Exception;

    void onFrameError(ae webSocket, ag cause, aj frame) throws Exception;

    void onMessageError(ae webSocket, ag cause, List<aj> frames) throws Exception;

    void onMessageDecompressionError(ae webSocket, ag cause, byte[] compressed) throws Exception;

    void onTextMessageError(ae webSocket, ag cause, byte[] data) throws Exception;

    void onSendError(ae webSocket, ag cause, aj frame) throws Exception;

    void onUnexpectedError(ae webSocket, ag cause) throws Exception;

    void handleCallbackError(ae webSocket, Throwable cause) throws Exception;

    void onSendingHandshake(ae webSocket, String requestLine, List<String[]> headers) throws Exception;
}
