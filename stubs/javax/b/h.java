/* Adapter: JSR 356 javax.websocket.Encoder (h.a = Encoder.Text) under the letter names the code implements. */
package javax.b;

import javax.websocket.EndpointConfig;

public interface h extends javax.websocket.Encoder {
    void init(j config);

    @Override
    default void init(EndpointConfig config) { init(j.of(config)); }

    interface a<T> extends h, javax.websocket.Encoder.Text<T> {
        @Override
        String encode(T object) throws g;
    }
}
