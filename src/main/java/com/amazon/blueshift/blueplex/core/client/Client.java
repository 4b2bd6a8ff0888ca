package com.amazon.blueshift.blueplex.core.client;

import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.SettableFuture;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.amazon.blueshift.blueplex.core.authentication.AuthenticationRequestSigner;
import com.amazon.blueshift.blueplex.core.channel.BidirectionalChannel;
import com.amazon.blueshift.blueplex.core.protocol.message.ClientMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.ServerMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.client.ClientDataMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.client.ParametersMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.server.ServerDataMessage;
import com.amazon.blueshift.blueplex.core.protocol.spec.ProtocolType;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 
 * Client API object that has the concrete responsibility of establishing
 * connections to an BluePlex enabled server.
 * 
 *
 * @param <T>
 *            type of the protocol (e.g., http, websockets, byte buffers, etc)
 *            that this client implements the communication model over.
 * @param <A>
 *            type of the {@link AuthenticationRequestSigner} that this client
 *            uses to create signed requests.
 */
public class Client<T extends ProtocolType, A extends AuthenticationRequestSigner<?, ?>> {

	// daemon threads named "ConnectionEstablishmentThread-<n>"
	private static final ExecutorService INITIAL_CONNECTION_EXECUTOR = Executors
			.newCachedThreadPool(new ThreadFactoryBuilder().setDaemon(true)
					.setNameFormat("ConnectionEstablishmentThread-%d").build());

	private final String mHost;
	private final short mPort;
	private final ConnectionType mType;
	private final ConnectionManager<T, A> mConnectionManager;
	private final Executor mRequestCallbackExecutor;

	public Client(String host, short port, ConnectionType type,
			ConnectionManager<T, A> connManager, Executor requestCallbackExecutor) {
		Preconditions.checkArgument(port > 0, "Port must be greater than 0");
		mHost = Preconditions.checkNotNull(host, "host cannot be null");
		mPort = port;
		mType = Preconditions.checkNotNull(type, "type cannot be null");
		mConnectionManager = Preconditions.checkNotNull(connManager, "connManager cannot be null");
		mRequestCallbackExecutor = Preconditions.checkNotNull(requestCallbackExecutor, "requestCallbackExecutor cannot be null");
	}

	public static <T extends ProtocolType, A extends AuthenticationRequestSigner<?, ?>> ClientBuilder<T, A> builder() {
		return new ClientBuilder<T, A>();
	}

	/**
	 * Initiates an async connection attempt to the remote endpoint.
	 * 
	 * @param request
	 *            the request to be sent to remote as an attempt to establish a
	 *            channel. cannot be null.
	 * @param <P>
	 *            type of the parameters the request includes
	 * @return a future completing with the connection attempt, which also
	 *         allows aborting it.
	 */
	public <P extends ParametersMessage, C extends ClientDataMessage, S extends ServerDataMessage> ConnectionCompletionFuture connectAsync(
			ClientRequest<P, C, S, T, A> request) {
		Preconditions.checkNotNull(request, "request cannot be null");
		SettableFuture<Object> connectionFuture = SettableFuture
				.create();
		// The runnable receives the same future and responder that are returned below, so an abort
		// made through the returned future reaches the responder that the connection uses.
		INITIAL_CONNECTION_EXECUTOR.execute(new ConnectionEstablishingRunnable<P, C, S, T, A>(
				connectionFuture, mHost, mPort, mType,
				request.getParameters(), request.getEndpoint(),
				request.getAuthenticationSigner(), mConnectionManager,
				request.getResponder(), mRequestCallbackExecutor));
		return new ConnectionCompletionFuture(connectionFuture,
				request.getResponder());
	}
}
