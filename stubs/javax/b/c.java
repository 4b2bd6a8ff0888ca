/* Adapter: JSR 356 javax.websocket.DecodeException under the letter name the code uses; extends the real one. */
package javax.b;

import javax.websocket.DecodeException;

public class c extends DecodeException {
    public c(String encodedString, String message, Throwable cause) { super(encodedString, message, cause); }
}
