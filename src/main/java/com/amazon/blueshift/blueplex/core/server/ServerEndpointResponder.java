package com.amazon.blueshift.blueplex.core.server;

import com.google.common.base.Optional;
import com.google.common.reflect.TypeToken;
import com.amazon.blueshift.blueplex.core.authentication.AuthenticatedIdentity;
import com.amazon.blueshift.blueplex.core.channel.AbortReason;
import com.amazon.blueshift.blueplex.core.channel.FailureReason;
import com.amazon.blueshift.blueplex.core.protocol.message.client.ClientDataMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.client.ParametersMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.server.ServerDataMessage;
import com.amazon.blueshift.blueplex.core.protocol.spec.EndpointClassInformation;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Describes the behavior of a method.  Each method is described with a tuple 
 * representing the message types.
 *
 * @param <P>	Parameter message object
 * @param <C>	Client sent data type
 * @param <S>	Server sent data type
 */
public abstract class ServerEndpointResponder<P extends ParametersMessage, C extends ClientDataMessage, S extends ServerDataMessage>
                  implements EndpointClassInformation<P, C, S> {
	private static final Logger LOG = LoggerFactory.getLogger(ServerEndpointResponder.class);

	/**
	 * The parameter and client data classes are used by ServerProtocolEndpoint to reject messages
	 * of other classes. The server data class is only reported.
	 */
	private final Class<P> mParameterCls;
	private final Class<C> mClientDataMessageCls;
	private final Class<S> mServerDataMessageCls;

	// Resolves the message types from the type arguments of the subclass
	@SuppressWarnings("unchecked")
	public ServerEndpointResponder() {
		// Each anonymous TypeToken subclass captures one type variable and resolves it against the
		// runtime class. The subclass must therefore bind P, C and S to concrete classes for the
		// later isAssignableFrom checks to be exact.
		mParameterCls = (Class<P>)((Class<?>) new TypeToken<P>(getClass()){}.getRawType());
		mClientDataMessageCls = (Class<C>)((Class<?>)new TypeToken<C>(getClass()){}.getRawType());
		mServerDataMessageCls = (Class<S>)((Class<?>)new TypeToken<S>(getClass()){}.getRawType());

		LOG.debug("Automatically resolved types as P={}, C={}, S={}", mParameterCls, mClientDataMessageCls, mServerDataMessageCls);
	}

	/**
	 * Use when the types cannot be read from the subclass. The classes are stored as given,
	 * without null checks.
	 */
	public ServerEndpointResponder(Class<P> parameterCls, Class<C> clientDataMessageCls, Class<S> serverDataMessageCls) {
		this.mParameterCls = parameterCls;
		this.mClientDataMessageCls = clientDataMessageCls;
		this.mServerDataMessageCls = serverDataMessageCls;
	}

	@Override
    public Class<C> getClientDataMessageType() {
	    return mClientDataMessageCls;
    }

	@Override
    public Class<P> getParameterMessageType() {
	    return mParameterCls;
    }

	@Override
	public Class<S> getServerDataMessageType() {
		return mServerDataMessageCls;
	}

	/**
	 * Called when the client aborts the call.
	 * 
	 * @param reason
	 *            Reason for the abort
	 */
	public abstract void onAbort(AbortReason reason);

	/**
	 * Callback when client side writes some binary to the connection. This
	 * method exposes a low level interface to the user.
	 * 
	 * @param buffer
	 *            Data sent by the client
	 */
	public abstract void onBinaryData(ByteBuffer buffer);

	/**
	 * Called on termination. Any cleanup should be done followed by the handler no longer being used.
	 */
	public abstract void onClose();

	/**
	 * Submitted to the request executor when the session opens, before the message listener is
	 * attached. The connection lets the handler abort the call.
	 */
	public abstract void onConnectionEstablished(ServerConnection connection);

	/**
	 * Callback for each piece of data sent by the client.
	 * 
	 * @param message
	 *            Client message
	 */
	public abstract void onData(C message);

	/**
	 * Called when the call has failed.
	 * @param reason
	 *            Reason for the failure
	 */
	public abstract void onFailure(FailureReason reason);

	/**
	 * Called once parameter incoming data has been deserialized. Return true
	 * once the call should go forward and a writer needs to be created.
	 * 
	 * @param identity
	 *            Wrapped in optional as authentication data may or may not
	 *            be supplied for the call.
	 * 
	 * @param parameters
	 *            Typed instance of parameters or control messages used to setup
	 *            the call
	 * 
	 * @return Return true if call is allowed to proceed, false otherwise
	 */
	public abstract boolean onParameters(Optional<AuthenticatedIdentity> identity, P parameters);

	/**
	 * Called once the client has signalled that its data stream has been completed.
	 * 
	 * @param result
	 * 			  Results object which can be used to signal the end of a data stream
	 */
	public abstract void onStreamingCompleted(SessionCompleter result);

	/**
	 * Provide callback to connection after its parameters have been accepted.
	 * 
	 * @param writer
	 * 			  Writer used to send results to the client
	 */
	public abstract void onWriterReady(ResultWriter<S> writer);
}
