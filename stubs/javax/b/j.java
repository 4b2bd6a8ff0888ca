/* Adapter: JSR 356 javax.websocket.EndpointConfig under the letter name the code uses; unwrap() gives the real one. */
package javax.b;

public interface j {
    javax.websocket.EndpointConfig unwrap();

    static j of(final javax.websocket.EndpointConfig config) { return config == null ? null : () -> config; }
}
