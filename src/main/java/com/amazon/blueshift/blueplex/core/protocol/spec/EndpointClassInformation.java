/*
 * Exposes the Class objects for an endpoint's parameter, client-data and server-data message
 * types, so code can check messages at runtime, as ServerProtocolEndpoint does with
 * isAssignableFrom before casting.
 */
package com.amazon.blueshift.blueplex.core.protocol.spec;

import com.amazon.blueshift.blueplex.core.protocol.message.client.ClientDataMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.client.ParametersMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.server.ServerDataMessage;

/*
 * Describes the expected message types given by the generic type parameters.
 */
public interface EndpointClassInformation<P extends ParametersMessage, C extends ClientDataMessage, S extends ServerDataMessage> {

    Class<P> getParameterMessageType();

    Class<C> getClientDataMessageType();

    Class<S> getServerDataMessageType();

}
