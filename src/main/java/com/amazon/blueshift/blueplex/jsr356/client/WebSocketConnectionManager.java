/*
 * Opens client websocket connections through a container of type o while capping how many this
 * manager has open at once. connectToServer takes a permit from a ConnectionPermitPool, encodes
 * the parameters into request headers, builds or signs the target URI and hands a
 * WebSocketClientEndpoint to the container; the permit goes back when that endpoint closes, or at
 * once if setup throws. A static counter tracks live managers, which share the builder's thread
 * pool, and stop shuts that pool down when the last one stops.
 */
package com.amazon.blueshift.blueplex.jsr356.client;

import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.amazon.blueshift.blueplex.core.channel.Endpoint;
import com.amazon.blueshift.blueplex.core.client.ConnectionEstablishmentException;
import com.amazon.blueshift.blueplex.core.client.ConnectionManager;
import com.amazon.blueshift.blueplex.core.client.ConnectionType;
import com.amazon.blueshift.blueplex.core.client.MaxConnectionsExceededException;
import com.amazon.blueshift.blueplex.core.protocol.message.ClientMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.ServerMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.client.ClientDataMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.client.ParametersMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.server.ServerDataMessage;
import com.amazon.blueshift.blueplex.core.protocol.spec.EndpointSpec;
import com.amazon.blueshift.blueplex.jsr356.client.auth.WebSocketRequestSigner;
import com.amazon.blueshift.blueplex.jsr356.common.WebSocketJsonProtocol;
import com.amazon.blueshift.blueplex.jsr356.common.coder.ParametersDecoderUtils;
import com.amazon.coral.metrics.Metrics;
import com.amazon.coral.metrics.MetricsFactory;
import com.amazon.coral.metrics.NullMetricsFactory;

import java.io.IOException;
import java.net.ConnectException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.channels.UnresolvedAddressException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.b.a;
import javax.b.f;
import javax.b.g;
import javax.b.o;
import javax.measure.unit.Unit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.eclipse.jetty.util.URIUtil;
import org.eclipse.jetty.util.component.LifeCycle;
import org.eclipse.jetty.websocket.api.UpgradeException;
import com.google.common.base.Preconditions;
import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * ConnectionManager backed by the JSR 356 websocket API.
 */
public class WebSocketConnectionManager implements ConnectionManager<WebSocketJsonProtocol, WebSocketRequestSigner> {
    // Metrics constants
    private static final String METRICS_PREFIX = "BlueplexBidiClient:";
    private static final String ACTIVE_THREAD_COUNT_METRIC = METRICS_PREFIX + "activeThreadCount";
    private static final String QUEUE_SIZE_METRIC = METRICS_PREFIX + "queueSize";
    private static final String LARGEST_POOL_SIZE_METRIC = METRICS_PREFIX + "largestPoolSize";
    private static final String POOL_SIZE_METRIC = METRICS_PREFIX + "poolSize";
    private static final String NO_PATH = "";
    private static final String NO_QUERY_PARAMS = "";

    private static final Logger LOG = LoggerFactory.getLogger(WebSocketConnectionManager.class);
    /**
     * Counts managers constructed and not yet stopped; it is static because they all share one
     * executor.
     */
    private static final AtomicInteger sActiveManagers = new AtomicInteger();
    /**
     * Set by the first stop call, so calling stop again does not decrement sActiveManagers a
     * second time.
     */
    private final AtomicBoolean mStopped = new AtomicBoolean();
    private final o mContainer;
    private final MetricsFactory mMetricsFactory;
    private final ConnectionPermitPool mConnectionPool;

    /**
     * Construct a new WebSocketConnectionManager
     *
     * @param container     ClientContainer used to create the session.
     * @param maxConns      Maximum concurrent connections allowed that pass through this connection manager.
     * @param metricsFactory MetricsFactory for sending metrics data
     */
    WebSocketConnectionManager(final o container, final int maxConns,
                               final MetricsFactory metricsFactory) {
        mContainer = Preconditions.checkNotNull(container, "container cannot be null");
        // A null metricsFactory falls back to NullMetricsFactory, so the metric writes below need
        // no null check.
        mMetricsFactory = MoreObjects.firstNonNull(metricsFactory, new NullMetricsFactory());

        // The pool rejects maxConns of zero or less with IllegalArgumentException; that happens
        // before the increment, so a failed construction is not counted as a live manager.
        mConnectionPool = new ConnectionPermitPool(maxConns, mMetricsFactory);
        sActiveManagers.incrementAndGet();
    }

    /**
     * Gets a builder configured with sensible defaults for this class.
     *
     * @return WebSocketConnectionManagerBuilder
     */
    public static WebSocketConnectionManagerBuilder builder() {
        return new WebSocketConnectionManagerBuilder();
    }

    /**
     * Converts a connection type to a websocket URI scheme.
     *
     * @param connectionType ConnectionType to convert
     * @return Scheme to use for websocket connections
     */
    private String typeToScheme(final ConnectionType connectionType) {
        // Called inside connectToServer's try block, so the IllegalArgumentException from the
        // default branch is caught there, the permit is returned, and it surfaces as an UNKNOWN
        // ConnectionEstablishmentException.
        switch (connectionType) {
            case INSECURE:
                return "ws";
            case SECURE:
                return "wss";
            default:
                throw new IllegalArgumentException("Can't handle connection type " +
                        connectionType.name());
        }
    }

    /**
     * Write a set of metrics about the thread pool for the client.
     */
    private void writeClientThreadPoolMetrics() {
        ThreadPoolExecutor clientExecutor = WebSocketConnectionManagerBuilder.WS_CLIENT_EXECUTOR;
        // Takes one snapshot of the shared executor's counters into a single Metrics object, which
        // is closed in the finally block even if a count call throws.
        Metrics metrics = mMetricsFactory.newMetrics();
        try {
            metrics.addCount(ACTIVE_THREAD_COUNT_METRIC, clientExecutor.getActiveCount(),
                    Unit.ONE);
            metrics.addCount(QUEUE_SIZE_METRIC, clientExecutor.getQueue().size(),
                    Unit.ONE);
            metrics.addCount(LARGEST_POOL_SIZE_METRIC, clientExecutor.getLargestPoolSize(),
                    Unit.ONE);
            metrics.addCount(POOL_SIZE_METRIC, clientExecutor.getPoolSize(),
                    Unit.ONE);
        } finally {
            metrics.close();
        }
    }

    @Override
    public <P extends ParametersMessage, C extends ClientDataMessage, S extends ServerDataMessage> void
    connectToServer(final P parameters, final Endpoint<ClientMessage, ServerMessage> endpoint,
                    final String host, final short port, final ConnectionType connectionType,
                    final EndpointSpec<P, C, S, WebSocketJsonProtocol> endpointSpec,
                    final Optional<WebSocketRequestSigner> maybeSigner) throws IOException {
        // These checks run before a permit is taken, so a rejected argument leaves the pool
        // untouched.
        Preconditions.checkNotNull(parameters, "parameters cannot be null");
        Preconditions.checkNotNull(endpoint, "endpoint cannot be null");
        Preconditions.checkNotNull(host, "host cannot be null");
        // port is a short, so only values 1 to 32767 can pass this check.
        Preconditions.checkArgument(port > 0, "port must be greater than 0");
        Preconditions.checkNotNull(connectionType, "type cannot be null");
        Preconditions.checkNotNull(endpointSpec, "spec cannot be null");
        Preconditions.checkNotNull(maybeSigner, "authentication cannot be null");

        // Fail fast if we can't take a permit from the pool.
        final ConnectionPermit connectionPermit = mConnectionPool.takePermit();

        // Every catch below returns the permit before wrapping the error in a
        // ConnectionEstablishmentException, so a failed attempt does not keep a slot.
        try {
            // The protocol's client encoder turns the parameters into a string, which is
            // Base64-encoded into the _PARAMS_ header, with paramEncoding naming that encoding.
            final String paramString = endpointSpec.
                    getProtocolType().
                    getClientEncoder().
                    encode(parameters);

            // The same map goes to the signer and is later copied into the outgoing headers by
            // beforeRequest.
            final Map<String, List<String>> addedHeaders = new HashMap<>();

            addedHeaders.put("_PARAMS_",
                    ImmutableList.of(ParametersDecoderUtils.encodeBase64(paramString)));
            addedHeaders.put("paramEncoding",
                    ImmutableList.of("Base64"));

            URI connectUri;
            // With a signer, the URI handed to it carries no endpoint path and the URI it returns
            // is used as is; without one, the path from endpointSpec goes straight into the URI.
            if (maybeSigner.isPresent()) {
                final URI endpointUri = new URI(URIUtil.newURI(
                        typeToScheme(connectionType),
                        host,
                        port,
                        NO_PATH,
                        NO_QUERY_PARAMS));

                connectUri = maybeSigner.get().signRequest(
                        new WebSocketRequestSigner.WebSocketAuthContext(
                                endpointUri.toString(), endpointSpec, addedHeaders));
            } else {
                connectUri = new URI(URIUtil.newURI(
                        typeToScheme(connectionType),
                        host,
                        port,
                        endpointSpec.getEndpointPath(),
                        NO_QUERY_PARAMS));
            }

            LOG.debug("Attempting connection to {}", connectUri);

            final a config =
                    a.a_2
                            .a()
                            .a(new a.b() {
                                @Override
                                public void beforeRequest(final Map<String, List<String>> headers) {
                                    // putAll replaces any header of the same name already present
                                    // with the values from addedHeaders.
                                    headers.putAll(addedHeaders);
                                }
                            })
                            .b(Arrays.asList(
                                    endpointSpec.getProtocolType().getServerDecoderClass()))
                            .a(Arrays.asList(
                                    endpointSpec.getProtocolType().getClientEncoderClass()))
                            .b();

            // The permit stays taken for the life of the connection and goes back only when the
            // wrapper's onClose runs this callback.
            final WebSocketClientEndpoint.OnCloseCallback onCloseCallback =
                    new WebSocketClientEndpoint.OnCloseCallback() {
                        @Override
                        public void onClose() {
                            mConnectionPool.returnPermit(connectionPermit);
                        }
                    };
            writeClientThreadPoolMetrics();
            mContainer.a(new WebSocketClientEndpoint(endpoint, onCloseCallback),
                    config, connectUri);
        } catch (f | URISyntaxException e) {
            // Something was wrong with our request and we were unable to connect.
            mConnectionPool.returnPermit(connectionPermit);
            // An exception of type f, or a URISyntaxException from building the URI, maps to
            // COULD_NOT_CONNECT.
            throw new ConnectionEstablishmentException(
                    ConnectionEstablishmentException.ConnectFailureCause.COULD_NOT_CONNECT, e);
        } catch (g badRequest) {
            // An exception of type g maps to BAD_REQUEST.
            mConnectionPool.returnPermit(connectionPermit);
            throw new ConnectionEstablishmentException(
                    ConnectionEstablishmentException.ConnectFailureCause.BAD_REQUEST, badRequest);
        } catch (IOException | RuntimeException e) {
            mConnectionPool.returnPermit(connectionPermit);
            // Try to find a usable response code for the exception.
            final int upgradeExceptionIndex =
                    ExceptionUtils.indexOfType(e, UpgradeException.class);
            if (upgradeExceptionIndex >= 0) {
                final UpgradeException ue = (UpgradeException)ExceptionUtils.getThrowables(e)[upgradeExceptionIndex];
                LOG.debug("UpgradeException response code is {}", ue.getResponseStatusCode());
                throw new ConnectionEstablishmentException(
                        ConnectionEstablishmentException.ConnectFailureCause.fromResponseCode(
                                ue.getResponseStatusCode()), e);
            } else if ((ExceptionUtils.indexOfThrowable(e, UnresolvedAddressException.class) >= 0)
                    || (ExceptionUtils.indexOfThrowable(e, ConnectException.class) >= 0)) {
                // indexOfThrowable matches only the exact class, so a subclass of
                // UnresolvedAddressException or ConnectException in the chain is not caught here
                // and ends up as UNKNOWN.
                throw new ConnectionEstablishmentException(
                        ConnectionEstablishmentException.ConnectFailureCause.COULD_NOT_CONNECT, e);
            } else {
                throw new ConnectionEstablishmentException(
                        ConnectionEstablishmentException.ConnectFailureCause.UNKNOWN, e);
            }
        }
    }

    /**
     * Stops the manager and the underlying container.
     */
    public void stop() {
        // Only a container implementing Jetty's LifeCycle is stopped; a failure is rethrown as
        // RuntimeException before the manager count below is touched.
        if (mContainer instanceof LifeCycle) {
            try {
                ((LifeCycle)mContainer).stop();
            } catch (Exception e) {
                throw new RuntimeException("Unable to stop client container", e);
            }
        }

        // Shut down the client executor shared through the builder once the last manager stops.
        if (!mStopped.getAndSet(true) && sActiveManagers.decrementAndGet() == 0) {
            // The executor is static in the builder, so shutting it down affects every manager
            // built from that class.
            WebSocketConnectionManagerBuilder.WS_CLIENT_EXECUTOR.shutdown();
        }
    }

    /**
     * Has no fields and keeps Object's identity equality, so each new instance is a distinct entry
     * in the pool's set.
     */
    static class ConnectionPermit {
    }

    /**
     * A class that maintains a pool of connection permits.
     */
    static class ConnectionPermitPool {

        /**
         * Recorded as the fraction of permits in use, for example 3 in use with a pool size of 10
         * gives 0.3.
         */
        static final String CONN_USED_METRIC_NAME = "BidirectionalClientPoolPercentConnectionsUsed";
        private final int mPoolSize;
        /**
         * Backed by a WeakHashMap, so a permit stays counted only while something else still
         * references it, such as the close callback in connectToServer. The set is not
         * synchronized itself, so every access locks it.
         */
        private final Set<ConnectionPermit> mOutstandingConnections;
        private final MetricsFactory mMetricsFactory;

        public ConnectionPermitPool(int maximumConnections, MetricsFactory metricsFactory) {
            Preconditions.checkArgument(maximumConnections > 0, "Maximum connections must be greater than 0");
            mPoolSize = maximumConnections;
            mOutstandingConnections = Collections.newSetFromMap(new WeakHashMap<ConnectionPermit, Boolean>());

            mMetricsFactory = Preconditions.checkNotNull(metricsFactory, "metricsFactory cannot be null");
        }

        private void writePercentConnectionsUsedMetric(final int numConnectionsInUse) {
            Metrics metrics = mMetricsFactory.newMetrics();
            try {
                // The cast to double avoids integer division, which would give 0 for any count
                // below the pool size.
                metrics.addCount(CONN_USED_METRIC_NAME, ((double)numConnectionsInUse) / mPoolSize,
                        Unit.ONE);
            } finally {
                metrics.close();
            }
        }

        /**
         * Returns a permit to the pool.
         *
         * @param permit
         *            The permit to return.
         */
        public void returnPermit(final ConnectionPermit permit) {
            final int numConnectionsInUse;
            synchronized (mOutstandingConnections) {
                // Returning a permit twice, or one already dropped after garbage collection, only
                // logs an error; the count is unchanged and the metric is still written.
                if (!mOutstandingConnections.remove(permit)) {
                    LOG.error("Attempting to remove already returned permit!");
                }
                numConnectionsInUse = mOutstandingConnections.size();
            }

            // The count is read inside the lock, but the metric and log run outside it, so a slow
            // metric write does not hold up other takes and returns.
            writePercentConnectionsUsedMetric(numConnectionsInUse);

            LOG.debug(
                    "Connection returned to pool.  Connections currently in use ({} of {})",
                    numConnectionsInUse, mPoolSize);
        }

        /**
         * Takes a permit from the pool, marking it as used.
         *
         * @return A permit.
         * @throws com.amazon.blueshift.blueplex.core.client.MaxConnectionsExceededException
         *             if no more permits are able to be taken.
         */
        public ConnectionPermit takePermit() throws MaxConnectionsExceededException {
            final ConnectionPermit permit;
            final int numConnectionsInUse;

            synchronized (mOutstandingConnections) {
                // The size check and the add share one lock, so two threads cannot both pass when
                // one slot is left; with a pool size of 2 and two permits out, a third call
                // throws.
                if (mOutstandingConnections.size() >= mPoolSize) {
                    throw new MaxConnectionsExceededException(
                            "Exceeded max number of connections, max=" + mPoolSize);
                }

                // A new object is made on each take, so a permit is never handed out again after
                // it is returned.
                permit = new ConnectionPermit();
                mOutstandingConnections.add(permit);
                numConnectionsInUse = mOutstandingConnections.size();
            }

            writePercentConnectionsUsedMetric(numConnectionsInUse);

            LOG.debug(
                    "New connection taken from pool.  Connections currently in use ({} of {})",
                    numConnectionsInUse, mPoolSize);

            return permit;
        }
    }
}
