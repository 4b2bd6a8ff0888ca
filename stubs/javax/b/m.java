/* Adapter: JSR 356 javax.websocket.RemoteEndpoint.Basic as the letter-named session hands it out; objects are written
   with the code's own encoders (bridge.jsr356.Coders). */
package javax.b;

import bridge.jsr356.Coders;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import javax.websocket.EncodeException;
import javax.websocket.RemoteEndpoint;

/**
 * An IOException from sending comes out as UncheckedIOException, where RemoteEndpoint.Basic throws
 * it checked; a container EncodeException is rethrown as g.
 */
public final class m {
    private final RemoteEndpoint.Basic real;
    private final n session;

    m(RemoteEndpoint.Basic real, n session) {
        this.real = real;
        this.session = session;
    }

    public void a(ByteBuffer data) {
        try {
            real.sendBinary(data);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void a(Object data) throws g {
        try {
            String text = Coders.encode(session.unwrap().getUserProperties(), session.config(), data);
            if (text != null) {
                real.sendText(text);
            } else {
                real.sendObject(data);
            }
        } catch (g e) {
            throw e;
        } catch (EncodeException e) {
            throw new g(e.getObject(), e.getMessage(), e.getCause() != null ? e.getCause() : e);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
