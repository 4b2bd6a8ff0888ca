package com.amazon.blueshift.blueplex.core.client;

import com.google.common.base.Optional;
import com.amazon.blueshift.blueplex.core.authentication.AuthenticationRequestSigner;
import com.amazon.blueshift.blueplex.core.channel.Endpoint;
import com.amazon.blueshift.blueplex.core.protocol.message.ClientMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.ServerMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.client.ClientDataMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.client.ParametersMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.server.ServerDataMessage;
import com.amazon.blueshift.blueplex.core.protocol.spec.EndpointSpec;
import com.amazon.blueshift.blueplex.core.protocol.spec.ProtocolType;

import java.io.IOException;

/**
 * Manage creating a connection to the remote service and pass the resulting connection
 * to the given endpoint.
 */
public interface ConnectionManager<T extends ProtocolType, A extends AuthenticationRequestSigner<?, ?>> {
	<P extends ParametersMessage, C extends ClientDataMessage, S extends ServerDataMessage> void connectToServer(final P parameters, Endpoint<ClientMessage, ServerMessage> endpoint, final String host, final short port, final ConnectionType connectionType, EndpointSpec<P, C, S, T> spec, Optional<A> signer) throws IOException;
}
