/* Adapter: nv-websocket-client's com.neovisionaries.ws.client.WebSocketFrame under the letter name the code uses;
   wraps the real frame. */
package com.b.a.a;

import com.neovisionaries.ws.client.WebSocketFrame;

public final class aj {
    private final WebSocketFrame real;

    private aj(WebSocketFrame real) { this.real = real; }

    public String n() { return real.getPayloadText(); }

    @Override
    public String toString() { return real.toString(); }

    static aj of(WebSocketFrame real) { return real == null ? null : new aj(real); }
}
