/*
 * Gives default handling for the callbacks of al. Most callbacks do nothing, while connection,
 * handshake and error events write a fixed line to the Android log under the tag
 * "WebSocketListener". No state is kept between calls, so the callbacks may arrive in any order.
 * The class is public and not final, so a subclass can override just the callbacks it needs.
 */
package com.amazon.blueshift.bluefront.androidbidi.connection;

import android.util.Log;

import com.b.a.a.ae;
import com.b.a.a.ag;
import com.b.a.a.aj;
import com.b.a.a.al;
import com.b.a.a.an;

import java.util.List;
import java.util.Map;

import javax.b.c;

/**
 * Single location for WebSocketListener callbacks.
 */

public class SocketAdapter implements al {

    private static final boolean DEBUG = false ;

    /**
     * Left empty, like the frame, message and most error callbacks, so nothing happens for this
     * event unless a subclass overrides it.
     */
    @Override
    public void onStateChanged(ae webSocket, an newState) {
    }

    @Override
    public void onConnected(ae webSocket, Map<String, List<String>> headers) {
        Log.i("WebSocketListener", "Connection Established.");
    }

    /**
     * Logs only a fixed warning, so the exception detail is not written out, unlike in onError.
     */
    public void onConnectError(ae webSocket, ag exception) {
        Log.w("WebSocketListener", "Connection Error Occurred.");
    }

    @Override
    public void onDisconnected(ae webSocket, aj serverCloseFrame,
                               aj clientCloseFrame, boolean closedByServer) {
    }

    @Override
    public void onFrame(ae webSocket, aj frame) throws c {
    }

    @Override
    public void onContinuationFrame(ae webSocket, aj frame) {
    }

    @Override
    public void onTextFrame(ae webSocket, aj frame) {
    }

    @Override
    public void onBinaryFrame(ae webSocket, aj frame) {
    }

    @Override
    public void onCloseFrame(ae webSocket, aj frame) {
    }

    @Override
    public void onPingFrame(ae webSocket, aj frame) {
    }

    @Override
    public void onPongFrame(ae webSocket, aj frame) {
    }

    @Override
    public void onTextMessage(ae webSocket, String text) {
    }

    @Override
    public void onBinaryMessage(ae webSocket, byte[] binary) {
    }

    @Override
    public void onSendingFrame(ae webSocket, aj frame) {
    }

    @Override
    public void onFrameSent(ae webSocket, aj frame) {
    }

    @Override
    public void onFrameUnsent(ae webSocket, aj frame) {
    }

    @Override
    public void onError(ae webSocket, ag cause) {
        // Two log lines are written, and toString is called on cause directly, so cause must not
        // be null here.
        Log.w("WebSocketListener", "Error Occurred. (Method called before onXXX is called)");
        Log.w("WebSocketListener", cause.toString());
    }

    @Override
    public void onFrameError(ae webSocket, ag cause, aj frame) {
    }

    @Override
    public void onMessageError(
            ae webSocket, ag cause, List<aj> frames) {
    }

    @Override
    public void onMessageDecompressionError(
            ae webSocket, ag cause, byte[] compressed) {
    }

    @Override
    public void onTextMessageError(
            ae webSocket, ag cause, byte[] data) {
    }

    @Override
    public void onSendError(
            ae webSocket, ag cause, aj frame) {
        // Only a fixed message is logged, and neither cause nor the frame is written out.
        Log.w("WebSocketListener", "Send Error is caught by WebSocket.");
    }

    @Override
    public void onUnexpectedError(ae webSocket, ag cause) {
        Log.w("WebSocketListener", "Error occurred when a frame was tried to be sent.");
    }

    @Override
    public void handleCallbackError(
            ae webSocket, Throwable cause) {
        // The thrown cause is dropped, and only the fixed text reaches the log.
        Log.w("WebSocketListener", "Handle Callback Error. onXXX method throws an Exception");
    }

    @Override
    public void onSendingHandshake(
            ae webSocket,
            String requestLine, List<String[]> headers) {
        // Only the fact that a handshake is being sent is logged, not the request line or the
        // headers.
        Log.i("WebSocketListener", "Sending Handshake");
    }
}
