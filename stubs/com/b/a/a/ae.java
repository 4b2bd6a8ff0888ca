/* Adapter: nv-websocket-client's com.neovisionaries.ws.client.WebSocket under the letter name the code uses; wraps the
   real socket. Listeners are registered through ListenerBridge, which hands this same adapter back. */
package com.b.a.a;

import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketException;

public final class ae {
    private final WebSocket real;

    ae(WebSocket real) { this.real = real; }

    public ae a(int frameQueueSize) { real.setFrameQueueSize(frameQueueSize); return this; }

    public ae a(al listener) { real.addListener(new ListenerBridge(this, listener)); return this; }

    public ae a(String name, String value) { real.addHeader(name, value); return this; }

    public ae a(byte[] payload) { real.sendBinary(payload); return this; }

    public ae a(String text) { real.sendText(text); return this; }

    public an a() { return an.valueOf(real.getState().name()); }

    public ae f() throws ag {
        try {
            real.connect();
            return this;
        } catch (WebSocketException e) {
            throw new ag(e);
        }
    }

    public ae g() { real.disconnect(); return this; }

    @Override
    public String toString() { return real.toString(); }
}
