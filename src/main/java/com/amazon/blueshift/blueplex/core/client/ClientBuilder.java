package com.amazon.blueshift.blueplex.core.client;

import com.amazon.blueshift.blueplex.core.authentication.AuthenticationRequestSigner;
import com.amazon.blueshift.blueplex.core.protocol.spec.ProtocolType;

import java.util.concurrent.Executor;

/**
 * This class represents a builder object for a new BluePlex client.
 * 
 * This class is NOT THREAD-SAFE so extended configuration has to be synced.
 */
public final class ClientBuilder<T extends ProtocolType,A extends AuthenticationRequestSigner<?, ?>> {

	private String mHost;
	private short mPort;
	private ConnectionType mType = ConnectionType.SECURE;
	private ConnectionManager<T, A> mConnectionManager;
	private Executor mRequestCallbackExecutor;

	ClientBuilder() {
	}

	/**
	 * Every call builds a new Client from the current settings, so one builder can produce several
	 * clients.
	 */
	public Client<T, A> build() {
		return new Client<T, A>(mHost, mPort, mType, mConnectionManager, mRequestCallbackExecutor);
	}

	/**
	 * Uses the {@link ConnectionManager} to manage connections to remote
	 * endpoints.
	 * 
	 * @param connectionManager
	 *            connection manager to be used for connecting to remote servers
	 *            (never null).
	 */
	public ClientBuilder<T, A> setConnectionManager(
			ConnectionManager<T, A> connectionManager) {
		mConnectionManager = connectionManager;
		return this;
	}

	/**
	 * Defaults to {@link ConnectionType#SECURE}.
	 */
	public ClientBuilder<T, A> setConnectionType(ConnectionType type) {
		mType = type;
		return this;
	}
	
	/**
	 * @param executor the executor to be used to provide a thread when issuing callback invocations on the requester end.
	 * Must not be null when the client is built.
	 */
	public ClientBuilder<T, A> setExecutor(Executor executor) {
		mRequestCallbackExecutor = executor;
		return this;
	}

	/**
	 * @param host
	 *            the host that the client uses to connect to
	 * @return this builder
	 */
	public ClientBuilder<T, A> setHost(String host) {
		mHost = host;
		return this;
	}

	/**
	 * 
	 * @param port
	 *            the port that the client uses to connect to
	 * @return this builder
	 */
	public ClientBuilder<T, A> setPort(int port) {
		mPort = (short) port;
		return this;
	}
}
