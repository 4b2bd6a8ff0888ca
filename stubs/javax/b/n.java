/* Adapter: JSR 356 javax.websocket.Session under the letter name the code uses; wraps the real session. Message
   handlers are registered through bridge.jsr356.Coders, outside javax.*, where Jetty can read their types. */
package javax.b;

import bridge.jsr356.Coders;
import com.google.common.reflect.TypeToken;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.security.Principal;
import javax.websocket.EndpointConfig;
import javax.websocket.MessageHandler;
import javax.websocket.Session;

public final class n {
    static final String CONFIG = "bridge.jsr356.config";

    private final Session real;

    n(Session real) { this.real = real; }

    EndpointConfig config() { return (EndpointConfig) real.getUserProperties().get(CONFIG); }

    Session unwrap() { return real; }

    public boolean a() { return real.isOpen(); }

    public m b() { return new m(real.getBasicRemote(), this); }

    public String c() { return real.getId(); }

    public Principal d() { return real.getUserPrincipal(); }

    /**
     * Session.close(CloseReason) throws IOException checked; here it comes out as
     * UncheckedIOException.
     */
    public void a(b reason) {
        try {
            real.close(reason.real);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void a(final l handler) {
        final l.a app = (l.a) handler;
        MessageHandler.Whole<Object> target = app::onMessage;
        Class<?> type = TypeToken.of(handler.getClass()).resolveType(l.a.class.getTypeParameters()[0]).getRawType();
        if (ByteBuffer.class.isAssignableFrom(type)) {
            real.addMessageHandler(new Coders.Binary(target));
        } else {
            real.addMessageHandler(new Coders.Text(target,
                    String.class.equals(type) ? null : Coders.decoderFor(real.getUserProperties(), config(), type)));
        }
    }

    @Override
    public String toString() { return real.toString(); }

    static n of(Session session) { return session == null ? null : new n(session); }
}
