/* Adapter: JSR 356 javax.websocket.EncodeException under the letter name the code uses; extends the real one. */
package javax.b;

import javax.websocket.EncodeException;

public class g extends EncodeException {
    public g(Object object, String message, Throwable cause) { super(object, message, cause); }
}
