package com.amazon.blueshift.blueplex.jsr356.client;

import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.amazon.blueshift.blueplex.jsr356.common.SslContextFactoryConfigurator;
import com.amazon.coral.metrics.MetricsFactory;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.b.o;

import org.eclipse.jetty.websocket.jsr356.ClientContainer;
import com.google.common.base.Preconditions;

/**
 * Builder for WebSocketConnectionManager instances.
 */
public class WebSocketConnectionManagerBuilder {
    // Default idle timeout for client sessions.
    private static final long DEFAULT_CLIENT_IDLE_TIMEOUT_MS = 2000;

    // 5 second default timeout for the client to time-out initial websocket connection.
    private static final long DEFAULT_CLIENT_CONNECTION_TIMEOUT_MS = 5000;

    // Default max size of websocket messages is unlimited.
    private static final int DEFAULT_MAX_MESSAGE_SIZE = Integer.MAX_VALUE;

    // Default max number of connections is unlimited.
    private static final int DEFAULT_MAX_CONNECTIONS = Integer.MAX_VALUE;

    // Default min number of threads in the client thread pool.
    private static final int MIN_CLIENT_THREADS = 50;

    // Default max number of threads in the client thread pool.
    private static final int MAX_CLIENT_THREADS = 700;

    // Handles all of the service communication for all ConnectionManager instances, so
    // the threads are shared between ConnectionManagers.
    static final ThreadPoolExecutor WS_CLIENT_EXECUTOR = new ThreadPoolExecutor(
          MIN_CLIENT_THREADS, MAX_CLIENT_THREADS, 60, TimeUnit.SECONDS,
          new SynchronousQueue<Runnable>(),
          new ThreadFactoryBuilder().setNameFormat("websocket-client-thread-%d").build());

    private long mConnectionTimeoutMs = DEFAULT_CLIENT_CONNECTION_TIMEOUT_MS;
    private long mIdleTimeoutMs = DEFAULT_CLIENT_IDLE_TIMEOUT_MS;
    private int mMaxMessageSizeBytes = DEFAULT_MAX_MESSAGE_SIZE;
    /**
     * May stay null. It is passed to the manager as is.
     */
    private MetricsFactory mMetricsFactory;
    private int mMaxConns = DEFAULT_MAX_CONNECTIONS;
    private SslContextFactoryConfigurator mSslContextFactoryConfigurator;

    // Default truststore path defined in java
    private String mTrustStorePath = System.getProperty("javax.net.ssl.trustStore");
    // Default trustore password defined in java
    private String mTrustStorePassword = System.getProperty("javax.net.ssl.trustStorePassword");

    /**
     * Instances come from WebSocketConnectionManager.builder().
     */
    WebSocketConnectionManagerBuilder() { }

    /**
     * Creates and starts a client container.
     *
     * @param connectTimeoutMs Connection timeout for new connections (in milliseconds)
     * @param idleTimeoutMs Idle timeout for new connections (in milliseconds)
     * @param maxMessageSizeBytes Maximum message size allowed for new connections
     * @param configurator Configuration for Ssl
     * @return Client for sending/receiving data through websockets for new connections
     */
    private static o getContainer(final long connectTimeoutMs, final long idleTimeoutMs,
                                           final int maxMessageSizeBytes,
                                           final SslContextFactoryConfigurator configurator) {
        final ClientContainer container = new ClientContainer();
        // Every container uses this static executor. It keeps 50 to 700 threads and hands tasks
        // off through a SynchronousQueue. Once 700 threads are busy, new tasks are rejected
        // instead of queued.
        container.getClient().setExecutor(WS_CLIENT_EXECUTOR);
        container.getClient().setConnectTimeout(connectTimeoutMs);
        container.setDefaultMaxSessionIdleTimeout(idleTimeoutMs);
        // The same limit applies to both binary and text messages.
        container.setDefaultMaxBinaryMessageBufferSize(maxMessageSizeBytes);
        container.setDefaultMaxTextMessageBufferSize(maxMessageSizeBytes);

        try {
            // SSL is configured before start so the settings are in place when the container
            // starts. Any exception here, checked or not, surfaces as a RuntimeException.
            configurator.configure(container.getClient().getSslContextFactory());
            // If the container fails to start, throw RuntimeException
            container.start();
        } catch (final Exception e) {
            throw new RuntimeException("Unable start client container", e);
        }
        return o.of(container);
    }

    /**
     * Build a connection manager with the supplied configurations.
     *
     * @return New WebSocketConnectionManager
     */
    public WebSocketConnectionManager build() {
        Preconditions.checkArgument(mConnectionTimeoutMs > 0,
                "Connection timeout must be greater than 0");
        Preconditions.checkArgument(mIdleTimeoutMs > 0,
                "Idle timeout must be greater than 0");
        // The size and connection setters do no checking, so zero or negative values are rejected
        // only here.
        Preconditions.checkArgument(mMaxMessageSizeBytes > 0,
                "Max message size must be greater than 0");
        Preconditions.checkArgument(mMaxConns > 0,
                "Maximum connections must be greater than 0");

        // if using the default SslContextFactoryConfigurator check make sure that the trustore path and password are valid values.
        if (mSslContextFactoryConfigurator == null) {
            // Without an explicit configurator, the path and password must be non-null. Their
            // defaults are read from system properties when the builder is created, so later
            // changes to those properties are not seen.
            Preconditions.checkNotNull(mTrustStorePath,
                    "Trust store path must be defined in System property javax.net.ssl.trustStore or set in builder.");
            Preconditions.checkNotNull(mTrustStorePassword,
                    "Trust store password must be defined in System property javax.net.ssl.trustStorePassword or set in builder.");

            // The configurator is stored on the builder. Later build calls reuse it and ignore
            // later trust store setter calls.
            mSslContextFactoryConfigurator = new TrustStoreSslContextFactoryConfigurator(mTrustStorePath, mTrustStorePassword);
        }

        // Each build starts a new container, but all containers share the static executor.
        return new WebSocketConnectionManager(
                WebSocketConnectionManagerBuilder.getContainer(mConnectionTimeoutMs,
                        mIdleTimeoutMs, mMaxMessageSizeBytes, mSslContextFactoryConfigurator),
                mMaxConns, mMetricsFactory);
    }

    /**
     * @param timeout Number of time units to spend connecting.
     * @param timeUnit TimeUnit for timeout.
     * @return The WebSocketConnectionManagerBuilder with connectionTimeout set
     */
    public WebSocketConnectionManagerBuilder setConnectionTimeout(
                final long timeout, final TimeUnit timeUnit) {
        // Clamped to at least 1 ms. For example, 500 microseconds converts to 0 and becomes 1, and
        // negative values also become 1.
        mConnectionTimeoutMs = Math.max(1, timeUnit.toMillis(timeout));
        return this;
    }

    /**
     * @param timeout Number of time units to allow the socket sit idle
     * @param timeUnit TimeUnit for timeout
     * @return The WebSocketConnectionManagerBuilder with idleTimeout set
     */
    public WebSocketConnectionManagerBuilder setIdleTimeout(
            final long timeout, final TimeUnit timeUnit) {
        // Same clamp as the connection timeout.
        mIdleTimeoutMs = Math.max(1, timeUnit.toMillis(timeout));
        return this;
    }

    /**
     * @param maxMessageSizeBytes Max size of websocket messages
     * @return The WebSocketConnectionManagerBuilder with maxMessageSize set
     */
    public WebSocketConnectionManagerBuilder setMaxMessageSize(final int maxMessageSizeBytes) {
        mMaxMessageSizeBytes = maxMessageSizeBytes;
        return this;
    }

    /**
     * Set the maximum concurrent connections.
     *
     * Once the max connections are open, further connection attempts fail with a
     * MaxConnectionsExceededException until a connection is closed.
     *
     * See {@link com.amazon.blueshift.blueplex.core.client.ConnectionManager#connectToServer}.
     *
     * @param maxConns Max concurrent open connections for this connection manager
     * @return The WebSocketConnectionManagerBuilder with maxConns set
     */
    public WebSocketConnectionManagerBuilder setMaximumConnections(final int maxConns) {
        mMaxConns = maxConns;
        return this;
    }

    /**
     * A metrics factory to be used.
     *
     * @param metricsFactory An instance of metrics factory.
     * @return The WebSocketConnectionManagerBuilder with metricsFactory set
     */
    public WebSocketConnectionManagerBuilder setMetricsFactory(final MetricsFactory metricsFactory) {
        mMetricsFactory = metricsFactory;
        return this;
    }

    /**
     * The SslContextFactoryConfigurator.
     *
     * @param sslContextFactoryConfigurator An instance of SslContextFactoryConfigurator.
     * @return The WebSocketConnectionManagerBuilder with SslContextFactoryConfigurator set
     */
    public WebSocketConnectionManagerBuilder setSslContextFactoryConfigurator(final SslContextFactoryConfigurator sslContextFactoryConfigurator) {
        // When set, this takes precedence over the trust store path and password.
        mSslContextFactoryConfigurator = sslContextFactoryConfigurator;
        return this;
    }

    /**
     * Set the trust store password for Ssl.
     *
     * @param trustStorePassword The trust store password.
     * @return The WebSocketConnectionManagerBuilder with trustStorePassword set
     * @deprecated use {@link #setSslContextFactoryConfigurator(SslContextFactoryConfigurator)} and a {@link TrustStoreSslContextFactoryConfigurator} instead.
     */
    @Deprecated
    public WebSocketConnectionManagerBuilder setTrustStorePassword(final String trustStorePassword) {
        mTrustStorePassword = trustStorePassword;
        return this;
    }

    /**
     * Set the trust store path for Ssl.
     *
     * @param trustStorePath The trust store path.
     * @return The WebSocketConnectionManagerBuilder with trustStorePath set.
     * @deprecated use {@link #setSslContextFactoryConfigurator(SslContextFactoryConfigurator)} and a {@link TrustStoreSslContextFactoryConfigurator} instead.
     */
    @Deprecated
    public WebSocketConnectionManagerBuilder setTrustStorePath(final String trustStorePath) {
        mTrustStorePath = trustStorePath;
        return this;
    }
}
