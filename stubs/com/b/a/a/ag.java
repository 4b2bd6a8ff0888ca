/* Adapter: nv-websocket-client's com.neovisionaries.ws.client.WebSocketException under the letter name the code uses;
   unchecked, carrying the real exception as its cause. */
package com.b.a.a;

import com.neovisionaries.ws.client.WebSocketException;

public class ag extends RuntimeException {
    public ag(WebSocketException real) { super(real.getMessage(), real); }

    static ag of(WebSocketException real) { return real == null ? null : new ag(real); }
}
