/* Adapter: nv-websocket-client's com.neovisionaries.ws.client.WebSocketFactory under the letter name the code uses;
   hands on to the real factory. */
package com.b.a.a;

import com.neovisionaries.ws.client.WebSocketFactory;
import java.io.IOException;

public final class ai {
    private final WebSocketFactory real = new WebSocketFactory();

    public ae a(String uri) throws IOException { return new ae(real.createSocket(uri)); }
}
