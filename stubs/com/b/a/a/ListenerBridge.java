/* Bridge for the nv-websocket-client adapters: the real WebSocketListener that ae registers; it turns each callback's
   arguments into the letter-named adapters and calls the code's al listener with the owning ae. */
package com.b.a.a;

import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFrame;
import com.neovisionaries.ws.client.WebSocketListener;
import com.neovisionaries.ws.client.WebSocketState;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Every callback ignores the ws argument that nv-websocket-client supplies, so the listener never
 * sees the library's WebSocket, only the ae wrapper this bridge was built with; null frames, frame
 * lists and exceptions are passed on as null.
 */
final class ListenerBridge implements WebSocketListener {
    private final ae socket;
    private final al target;

    ListenerBridge(ae socket, al target) {
        this.socket = socket;
        this.target = target;
    }

    private static List<aj> frames(List<WebSocketFrame> in) {
        if (in == null) {
            return null;
        }
        List<aj> out = new ArrayList<aj>(in.size());
        for (WebSocketFrame f : in) {
            out.add(aj.of(f));
        }
        return out;
    }

    @Override
    public void onStateChanged(WebSocket ws, WebSocketState newState) throws Exception {
        target.onStateChanged(socket, an.valueOf(newState.name()));
    }

    @Override
    public void onConnected(WebSocket ws, Map<String, List<String>> headers) throws Exception {
        target.onConnected(socket, headers);
    }

    @Override
    public void onConnectError(WebSocket ws, WebSocketException exception) throws Exception {
        target.onConnectError(socket, ag.of(exception));
    }

    @Override
    public void onDisconnected(WebSocket ws, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer) throws Exception {
        target.onDisconnected(socket, aj.of(serverCloseFrame), aj.of(clientCloseFrame), closedByServer);
    }

    @Override
    public void onFrame(WebSocket ws, WebSocketFrame frame) throws Exception {
        target.onFrame(socket, aj.of(frame));
    }

    @Override
    public void onContinuationFrame(WebSocket ws, WebSocketFrame frame) throws Exception {
        target.onContinuationFrame(socket, aj.of(frame));
    }

    @Override
    public void onTextFrame(WebSocket ws, WebSocketFrame frame) throws Exception {
        target.onTextFrame(socket, aj.of(frame));
    }

    @Override
    public void onBinaryFrame(WebSocket ws, WebSocketFrame frame) throws Exception {
        target.onBinaryFrame(socket, aj.of(frame));
    }

    @Override
    public void onCloseFrame(WebSocket ws, WebSocketFrame frame) throws Exception {
        target.onCloseFrame(socket, aj.of(frame));
    }

    @Override
    public void onPingFrame(WebSocket ws, WebSocketFrame frame) throws Exception {
        target.onPingFrame(socket, aj.of(frame));
    }

    @Override
    public void onPongFrame(WebSocket ws, WebSocketFrame frame) throws Exception {
        target.onPongFrame(socket, aj.of(frame));
    }

    @Override
    public void onTextMessage(WebSocket ws, String text) throws Exception {
        target.onTextMessage(socket, text);
    }

    @Override
    public void onBinaryMessage(WebSocket ws, byte[] binary) throws Exception {
        target.onBinaryMessage(socket, binary);
    }

    @Override
    public void onSendingFrame(WebSocket ws, WebSocketFrame frame) throws Exception {
        target.onSendingFrame(socket, aj.of(frame));
    }

    @Override
    public void onFrameSent(WebSocket ws, WebSocketFrame frame) throws Exception {
        target.onFrameSent(socket, aj.of(frame));
    }

    @Override
    public void onFrameUnsent(WebSocket ws, WebSocketFrame frame) throws Exception {
        target.onFrameUnsent(socket, aj.of(frame));
    }

    @Override
    public void onError(WebSocket ws, WebSocketException cause) throws Exception {
        target.onError(socket, ag.of(cause));
    }

    @Override
    public void onFrameError(WebSocket ws, WebSocketException cause, WebSocketFrame frame) throws Exception {
        target.onFrameError(socket, ag.of(cause), aj.of(frame));
    }

    @Override
    public void onMessageError(WebSocket ws, WebSocketException cause, List<WebSocketFrame> frames) throws Exception {
        target.onMessageError(socket, ag.of(cause), frames(frames));
    }

    @Override
    public void onMessageDecompressionError(WebSocket ws, WebSocketException cause, byte[] compressed) throws Exception {
        target.onMessageDecompressionError(socket, ag.of(cause), compressed);
    }

    @Override
    public void onTextMessageError(WebSocket ws, WebSocketException cause, byte[] data) throws Exception {
        target.onTextMessageError(socket, ag.of(cause), data);
    }

    @Override
    public void onSendError(WebSocket ws, WebSocketException cause, WebSocketFrame frame) throws Exception {
        target.onSendError(socket, ag.of(cause), aj.of(frame));
    }

    @Override
    public void onUnexpectedError(WebSocket ws, WebSocketException cause) throws Exception {
        target.onUnexpectedError(socket, ag.of(cause));
    }

    @Override
    public void handleCallbackError(WebSocket ws, Throwable cause) throws Exception {
        target.handleCallbackError(socket, cause);
    }

    @Override
    public void onSendingHandshake(WebSocket ws, String requestLine, List<String[]> headers) throws Exception {
        target.onSendingHandshake(socket, requestLine, headers);
    }
}
