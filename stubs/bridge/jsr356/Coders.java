/* Bridge for the JSR 356 adapters in javax.b: message handlers and the code's own coders, registered with Jetty from
   outside javax.*, where Jetty's reflection can read their message types. */
package bridge.jsr356;

import com.google.common.reflect.TypeToken;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import javax.websocket.DecodeException;
import javax.websocket.Decoder;
import javax.websocket.EncodeException;
import javax.websocket.Encoder;
import javax.websocket.EndpointConfig;
import javax.websocket.MessageHandler;

public final class Coders {
    public static final String DECODERS = "bridge.jsr356.decoders";
    public static final String ENCODERS = "bridge.jsr356.encoders";

    private Coders() {}

    static Class<?> typeArg(Class<?> impl, Class<?> generic) {
        return TypeToken.of(impl).resolveType(generic.getTypeParameters()[0]).getRawType();
    }

    @SuppressWarnings("unchecked")
    public static Decoder.Text<Object> decoderFor(Map<String, Object> props, EndpointConfig config, Class<?> type) {
        List<Class<?>> classes = (List<Class<?>>) props.get(DECODERS);
        if (classes == null) {
            return null;
        }
        for (Class<?> c : classes) {
            if (Decoder.Text.class.isAssignableFrom(c) && type.isAssignableFrom(typeArg(c, Decoder.Text.class))) {
                Decoder.Text<Object> decoder = (Decoder.Text<Object>) create(c);
                decoder.init(config);
                return decoder;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static String encode(Map<String, Object> props, EndpointConfig config, Object message) throws EncodeException {
        List<Class<?>> classes = (List<Class<?>>) props.get(ENCODERS);
        if (classes != null) {
            for (Class<?> c : classes) {
                if (Encoder.Text.class.isAssignableFrom(c) && typeArg(c, Encoder.Text.class).isInstance(message)) {
                    Encoder.Text<Object> encoder = (Encoder.Text<Object>) create(c);
                    encoder.init(config);
                    try {
                        return encoder.encode(message);
                    } finally {
                        encoder.destroy();
                    }
                }
            }
        }
        return null;
    }

    private static Object create(Class<?> c) {
        try {
            return c.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create coder " + c, e);
        }
    }

    public static final class Binary implements MessageHandler.Whole<ByteBuffer> {
        private final MessageHandler.Whole<Object> target;

        public Binary(MessageHandler.Whole<Object> target) { this.target = target; }

        @Override
        public void onMessage(ByteBuffer message) { target.onMessage(message); }
    }

    public static final class Text implements MessageHandler.Whole<String> {
        private final MessageHandler.Whole<Object> target;
        private final Decoder.Text<Object> decoder;

        public Text(MessageHandler.Whole<Object> target, Decoder.Text<Object> decoder) {
            this.target = target;
            this.decoder = decoder;
        }

        @Override
        public void onMessage(String text) {
            if (decoder == null) {
                target.onMessage(text);
                return;
            }
            try {
                if (decoder.willDecode(text)) {
                    target.onMessage(decoder.decode(text));
                }
            } catch (DecodeException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
