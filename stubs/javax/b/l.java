/* Adapter: JSR 356 javax.websocket.MessageHandler (l.a = MessageHandler.Whole) under the letter names the code
   implements; the letter-named session registers them with the real container. */
package javax.b;

public interface l {
    interface a<T> extends l {
        void onMessage(T message);
    }
}
