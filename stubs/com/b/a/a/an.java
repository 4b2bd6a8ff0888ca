/* Adapter: nv-websocket-client's com.neovisionaries.ws.client.WebSocketState under the letter name the code uses; the
   same constants, mapped by name. */
package com.b.a.a;

public enum an {
    CREATED, CONNECTING, OPEN, CLOSING, CLOSED
}
