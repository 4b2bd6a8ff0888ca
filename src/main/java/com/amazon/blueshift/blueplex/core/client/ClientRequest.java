package com.amazon.blueshift.blueplex.core.client;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.amazon.blueshift.blueplex.core.authentication.AuthenticationRequestSigner;
import com.amazon.blueshift.blueplex.core.protocol.message.client.ClientDataMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.client.ParametersMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.server.ServerDataMessage;
import com.amazon.blueshift.blueplex.core.protocol.spec.EndpointSpec;
import com.amazon.blueshift.blueplex.core.protocol.spec.ProtocolType;

/**
 * @param <P>
 *            type of the paramaters message required to make the request.
 * @param <C>
 *            type of the ClientMessage that can be used to send data to the
 *            server's handler
 * @param <S>
 *            type of the ServerMessage that can be received from the server's
 *            handler
 * @param <T>
 *            protocol type of the endpoint to which this request is made.
 * @param <A>
 *            type of the signer used to authenticate the request.
 */
public class ClientRequest<P extends ParametersMessage, C extends ClientDataMessage, S extends ServerDataMessage, T extends ProtocolType, A extends AuthenticationRequestSigner<?, ?>> {

	private final EndpointSpec<P, C, S, T> mSpec;
	private final Optional<A> mAuthSigner;
	private final ClientEndpointResponder<P, C, S> mResponder;
	private final P mParameters;

	/**
	 * Creates a new request from the client (client request) and makes use of a
	 * signer and responder.
	 * 
	 * @param spec
	 *            the specification of the endpoint that is being contacted. cannot be null.
	 * @param signer
	 *            signer for the request. may be null.
	 * @param parameters
	 *            client request parameters. must never be null.
	 * @param responder
	 *            represents the handler of the response/responses. must never
	 *            be null.
	 */
	public ClientRequest(EndpointSpec<P, C, S, T> spec, A signer,
			P parameters, ClientEndpointResponder<P, C, S> responder) {
		// The checks run in this order, so when several arguments are null the spec is reported
		// first, then the responder, then the parameters.
		this.mSpec = Preconditions.checkNotNull(spec, "spec cannot be null");
		// The signer is optional: a null signer is allowed and kept as an absent value, not
		// rejected.
		this.mAuthSigner = Optional.fromNullable(signer);
		this.mResponder = Preconditions.checkNotNull(responder, "responder cannot be null");
		this.mParameters = Preconditions.checkNotNull(parameters, "parameters cannot be null");
	}

	public static <P extends ParametersMessage, C extends ClientDataMessage, S extends ServerDataMessage, T extends ProtocolType, A extends AuthenticationRequestSigner<?, ?>> ClientRequestBuilder<P, C, S, T, A> builder() {
		return new ClientRequestBuilder<P, C, S, T, A>();
	}

	/**
	 * 
	 * @return the signer used to authenticate the request, if one was given
	 */
	public Optional<A> getAuthenticationSigner() {
		return mAuthSigner;
	}

	/**
	 * 
	 * @return the {@link EndpointSpec} specification that defines the remote endpoint.
	 * cannot be null.
	 */
	public EndpointSpec<P, C, S, T> getEndpoint() {
		return mSpec;
	}

	/**
	 * @return parameters to be issued in this request
	 */
	public P getParameters() {
		return mParameters;
	}

	/**
	 * @return the responder handling incoming messages. never null.
	 */
	public ClientEndpointResponder<P, C, S> getResponder() {
		return mResponder;
	}
}
