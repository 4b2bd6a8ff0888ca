/*
 * Collects an endpoint spec, request parameters, a responder and an authentication signer through
 * chained setters, then passes them to a new ClientRequest in build(). Each setter overwrites the
 * earlier value and returns this same builder, and no value is checked here, so any field left
 * unset reaches the ClientRequest constructor as null.
 */
package com.amazon.blueshift.blueplex.core.client;

import com.amazon.blueshift.blueplex.core.authentication.AuthenticationRequestSigner;
import com.amazon.blueshift.blueplex.core.protocol.message.client.ClientDataMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.client.ParametersMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.server.ServerDataMessage;
import com.amazon.blueshift.blueplex.core.protocol.spec.EndpointSpec;
import com.amazon.blueshift.blueplex.core.protocol.spec.ProtocolType;

public class ClientRequestBuilder<P extends ParametersMessage, C extends ClientDataMessage, S extends ServerDataMessage, T extends ProtocolType, A extends AuthenticationRequestSigner<?, ?>> {
	private EndpointSpec<P, C, S, T> mSpec;
	private P mParameters;
	private ClientEndpointResponder<P, C, S> mHandler;
	private A mAuthSigner;
	
	/**
	 * Package-private, so builders can only be created from inside this package.
	 */
	ClientRequestBuilder() {
		
	}
	
	/**
	 * Can be called more than once; each call makes a new ClientRequest from the field values as
	 * they stand at that moment.
	 */
	public ClientRequest<P, C, S, T, A> build() {
		return new ClientRequest<>(mSpec, mAuthSigner, mParameters, mHandler);
	}
	
	public ClientRequestBuilder<P, C, S, T, A> setAuthenticationSigner(A authSigner) {
		mAuthSigner = authSigner;
		return this;
	}
	
	public ClientRequestBuilder<P, C, S, T, A> setEndpoint(EndpointSpec<P, C, S, T> spec) {
		mSpec = spec;
		return this;
	}
	
	public ClientRequestBuilder<P, C, S, T, A> setRequestParameters(P parameters) {
		mParameters = parameters;
		return this;
	}
	
	public ClientRequestBuilder<P, C, S, T, A> setResponder(ClientEndpointResponder<P, C, S> handler) {
		mHandler = handler;
		return this;
		
	}
}
