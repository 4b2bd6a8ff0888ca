/* Adapter: JSR 356 javax.websocket.Decoder (d.a = Decoder.Text) under the letter names the code implements. */
package javax.b;

import javax.websocket.EndpointConfig;

public interface d extends javax.websocket.Decoder {
    void init(j config);

    @Override
    default void init(EndpointConfig config) { init(j.of(config)); }

    interface a<T> extends d, javax.websocket.Decoder.Text<T> {
        @Override
        T decode(String s) throws c;
    }
}
