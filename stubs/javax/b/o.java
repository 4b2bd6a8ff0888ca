/* Adapter: JSR 356 javax.websocket.WebSocketContainer under the letter name the code uses; wraps the real container
   and, when it is a Jetty LifeCycle, is one too. */
package javax.b;

import java.io.IOException;
import java.net.URI;
import javax.websocket.DeploymentException;
import javax.websocket.WebSocketContainer;
import org.eclipse.jetty.util.component.LifeCycle;

/**
 * Of the wrapped container's own methods, only connectToServer with an endpoint instance, a config
 * and a URI is reachable here; a DeploymentException comes out as f, carrying the original as its
 * cause.
 */
public interface o {
    n a(i endpoint, a config, URI path) throws f, IOException;

    static o of(WebSocketContainer container) {
        return container instanceof LifeCycle ? new LifeCycleContainer(container) : new Plain(container);
    }

    class Plain implements o {
        final WebSocketContainer real;

        Plain(WebSocketContainer real) { this.real = real; }

        @Override
        public n a(i endpoint, a config, URI path) throws f, IOException {
            try {
                return n.of(real.connectToServer(endpoint, config.real, path));
            } catch (DeploymentException e) {
                throw new f(e.getMessage(), e);
            }
        }
    }

    final class LifeCycleContainer extends Plain implements LifeCycle {
        private final LifeCycle lc;

        LifeCycleContainer(WebSocketContainer real) {
            super(real);
            lc = (LifeCycle) real;
        }

        @Override public void start() throws Exception { lc.start(); }
        @Override public void stop() throws Exception { lc.stop(); }
        @Override public boolean isRunning() { return lc.isRunning(); }
        @Override public boolean isStarted() { return lc.isStarted(); }
        @Override public boolean isStarting() { return lc.isStarting(); }
        @Override public boolean isStopping() { return lc.isStopping(); }
        @Override public boolean isStopped() { return lc.isStopped(); }
        @Override public boolean isFailed() { return lc.isFailed(); }
        @Override public void addLifeCycleListener(LifeCycle.Listener l) { lc.addLifeCycleListener(l); }
        @Override public void removeLifeCycleListener(LifeCycle.Listener l) { lc.removeLifeCycleListener(l); }
    }
}
