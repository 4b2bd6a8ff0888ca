/* Adapter: JSR 356 javax.websocket.ClientEndpointConfig (a.a_2 = its Builder, a.b = its Configurator) under the letter
   names the code uses. The code's coder classes are kept in the config's user properties for bridge.jsr356.Coders
   rather than handed to Jetty, which cannot read their types through javax.* names. */
package javax.b;

import bridge.jsr356.Coders;
import java.util.ArrayList;
import java.util.List;
import javax.websocket.ClientEndpointConfig;

public final class a implements j {
    final ClientEndpointConfig real;

    a(ClientEndpointConfig real) { this.real = real; }

    @Override
    public ClientEndpointConfig unwrap() { return real; }

    public static class b extends ClientEndpointConfig.Configurator {
    }

    public static final class a_2 {
        private final ClientEndpointConfig.Builder real;
        private List<Class<?>> decoders = new ArrayList<Class<?>>();
        private List<Class<?>> encoders = new ArrayList<Class<?>>();

        private a_2(ClientEndpointConfig.Builder real) { this.real = real; }

        public static a_2 a() { return new a_2(ClientEndpointConfig.Builder.create()); }

        public a_2 a(b configurator) { real.configurator(configurator); return this; }

        public a_2 b(List<Class<? extends d>> decoders) { this.decoders = new ArrayList<Class<?>>(decoders); return this; }

        public a_2 a(List<Class<? extends h>> encoders) { this.encoders = new ArrayList<Class<?>>(encoders); return this; }

        public a b() {
            ClientEndpointConfig config = real.build();
            config.getUserProperties().put(Coders.DECODERS, decoders);
            config.getUserProperties().put(Coders.ENCODERS, encoders);
            return new a(config);
        }
    }
}
