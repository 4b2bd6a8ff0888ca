/* Adapter: JSR 356 javax.websocket.Endpoint under the letter name the code extends. Bridge: the real callbacks hand
   on to overloads with the letter-named session, config and close reason. */
package javax.b;

import javax.websocket.CloseReason;
import javax.websocket.EndpointConfig;
import javax.websocket.Session;

public abstract class i extends javax.websocket.Endpoint {
    public abstract void onOpen(n session, j config);

    public void onClose(n session, b closeReason) {}

    public void onError(n session, Throwable throwable) {}

    @Override
    public final void onOpen(Session session, EndpointConfig config) {
        session.getUserProperties().putAll(config.getUserProperties());
        session.getUserProperties().put(n.CONFIG, config);
        onOpen(n.of(session), j.of(config));
    }

    @Override
    public final void onClose(Session session, CloseReason closeReason) { onClose(n.of(session), new b(closeReason)); }

    @Override
    public final void onError(Session session, Throwable throwable) { onError(n.of(session), throwable); }
}
