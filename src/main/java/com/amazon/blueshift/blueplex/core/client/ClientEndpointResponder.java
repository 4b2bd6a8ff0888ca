package com.amazon.blueshift.blueplex.core.client;

import com.google.common.base.MoreObjects;
import com.google.common.reflect.TypeToken;
import com.amazon.blueshift.blueplex.core.channel.BidirectionalChannel;
import com.amazon.blueshift.blueplex.core.channel.EncodeException;
import com.amazon.blueshift.blueplex.core.channel.FailureReason;
import com.amazon.blueshift.blueplex.core.protocol.message.ClientMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.ServerMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.client.AbortMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.client.ClientDataMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.client.ParametersMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.server.ServerDataMessage;
import com.amazon.blueshift.blueplex.core.protocol.spec.EndpointClassInformation;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the responder object that represents a server endpoint being called by a client.
 * 
 * An implementation of this class outside this framework should be instantiated and passed
 * as a parameter in a {@link ClientRequest}.
 * 
 * Generally this class is considered an end point for callbacks issued by the server side, so this is
 * where logic for message processing is implemented (i.e., onResult(), onBinaryResult(), etc.)
 * 
 *
 * @param <P>
 *            type of the ParametersMessage that are used to connect to the
 *            server
 * @param <C>
 *            type of the ClientDataMessage that can be sent to the server
 * @param <S>
 *            type of the ServerDataMessage that can be received from the server
 */
public abstract class ClientEndpointResponder<P extends ParametersMessage, C extends ClientDataMessage, S extends ServerDataMessage>
		implements Abortable, EndpointClassInformation<P,C,S> {

	private static final Logger LOG = LoggerFactory
			.getLogger(ClientEndpointResponder.class);
	
	private final Class<P> mParameterCls;
	private final Class<C> mClientMessageCls;
	private final Class<S> mServerMessageCls;
	private final AtomicBoolean mIsAborted;
	
	private AbortType mAbortType;
	private String mAbortedReason;
	private Throwable mAbortedThrowable;
	
	/**
	 * Set in onConnectionEstablished and null until then.
	 */
	protected String mSessionId;

	/**
	 * Channel to the remote, set once the connection is established. Accessed
	 * while holding this object's lock, so that a pending abort is sent as soon
	 * as the channel is available.
	 */
	private BidirectionalChannel<ClientMessage, ServerMessage> mChannel;
	
	/**
	 * For use by subclasses that fix P, C and S; other subclasses should pass the classes to the
	 * other constructor.
	 */
	@SuppressWarnings("unchecked")
	public ClientEndpointResponder() {

		// resolve the corresponding endpoint classes from this responder
		mParameterCls = (Class<P>) new TypeToken<P>(getClass()) {
		}.getRawType();
		mClientMessageCls = (Class<C>) new TypeToken<C>(getClass()) {
		}.getRawType();
		mServerMessageCls = (Class<S>) new TypeToken<S>(getClass()) {
		}.getRawType();
		LOG.debug("Automatically resolved types as P={}, C={}, S={}",
				mParameterCls, mClientMessageCls, mServerMessageCls);
		mIsAborted = new AtomicBoolean();
	}

	/**
	 * @param parameterCls
	 *            class of the {@link ParametersMessage} that is used when
	 *            connecting to the server
	 * @param clientMessageCls
	 *            class of the {@link ClientDataMessage} that this client can
	 *            send to the server.
	 * @param serverMessageCls
	 *            class of the {@link ServerDataMessage} that this client can
	 *            receive from the server.
	 */
	public ClientEndpointResponder(Class<P> parameterCls,
			Class<C> clientMessageCls, Class<S> serverMessageCls) {
		this.mParameterCls = parameterCls;
		this.mClientMessageCls = clientMessageCls;
		this.mServerMessageCls = serverMessageCls;
		mIsAborted = new AtomicBoolean();
	}
	
	/**
	 * 
	 * Sends an abort session to remote with the given information
	 * 
	 * Called by {@link #tryAbort(AbortType, String)}
	 * and {@link #onConnectionEstablished(BidirectionalChannel)} while holding this object's lock.
	 * 
	 * @param abortType
	 * @param abortedReason
	 */
	private void tryAbortConnection(AbortType abortType, String abortedReason){
		try{
			mChannel.tellRemote(new AbortMessage(abortType, abortedReason));
		}catch(EncodeException e){
			LOG.warn("Failed to send abort message", e);
		}
	}
	
	/**
	 * 
	 * Sends an abort session to remote with the given information
	 * 
	 * Called by {@link #tryAbort(AbortType, Throwable)}
	 * and {@link #onConnectionEstablished(BidirectionalChannel)} while holding this object's lock.
	 * 
	 * @param abortType
	 * @param abortedReason
	 */
	private void tryAbortConnection(AbortType abortType, Throwable abortedReason){
		try{
			mChannel.tellRemote(new AbortMessage(abortType, abortedReason));
		}catch(EncodeException e){
			LOG.warn("Failed to send abort message", e);
		}
	}
	
	
	@Override
	public Class<C> getClientDataMessageType() {
		return mClientMessageCls;
	}
	
	@Override
	public Class<P> getParameterMessageType() {
		return mParameterCls;
	}
	
	
	@Override
	public Class<S> getServerDataMessageType() {
		return mServerMessageCls;
	}
	
	protected String getSessionId() {
		return mSessionId;
	}
	
	public abstract void onBinaryResult(ByteBuffer buffer);
	
	public abstract void onClose();
	
	/**
	 * Sets up the channel once the connection is established and sends any
	 * abort that was requested before.
	 */
	public final void onConnectionEstablished(BidirectionalChannel<ClientMessage, ServerMessage> channel){
		// Set before the success hook runs, so getSessionId already works inside
		// onConnectionEstablishmentSuccess.
		this.mSessionId = channel.getSession().getId();
		// Runs outside the lock and before any pending abort is sent, so the hook still fires for
		// a request that has already been aborted.
		onConnectionEstablishmentSuccess();
		// Shares the lock with tryAbort, so an abort either sees mChannel and sends at once, or is
		// recorded first and sent here; it is never lost and never sent twice.
		synchronized(this){
			mChannel = channel;
			if(mIsAborted.get()){
				// A recorded Throwable wins; otherwise the String reason is sent, with a default
				// text when no reason was given.
				if(mAbortedThrowable!=null){
					tryAbortConnection(mAbortType, mAbortedThrowable);
				}else{
					tryAbortConnection(mAbortType, MoreObjects.firstNonNull(mAbortedReason, "No reason given"));
				}
			}
		}
	}

	/**
	 * Empty default hook; subclasses override it to react to a failed connection attempt.
	 */
	public void onConnectionEstablishmentFailure(FailureReason reason) {
		
	}
	
	public void onConnectionEstablishmentSuccess(){
		
	}

	public abstract void onFailure(FailureReason reason);

	public abstract void onReady(DataWriter<C> writer);

	public abstract void onRequestRejection(String reason);

	public abstract void onResult(S result);
	
	@Override
	public void tryAbort(AbortType abortType, String abortedReason){
		synchronized(this){
			if(mIsAborted.get()){
				LOG.debug("Already aborted, ignoring.");
				return;
			}
			mIsAborted.set(true);
			
			mAbortedReason=abortedReason;
			mAbortType = abortType;
			
			// If the connection is already established the abort is sent right away,
			// otherwise the abort state is kept and sent once the connection is established.
			try{
				if(mChannel!=null){
					LOG.debug("Connection already established, trying to abort...");
					tryAbortConnection(abortType,abortedReason);
				}else{
					LOG.debug("Connection not established yet, marked for abort");
				}
			}catch(Exception e){
				LOG.warn("Error aborting...", e);
			}
		}
	}
	
	
	@Override
	public void tryAbort(AbortType abortType, Throwable abortedThrowable){
		synchronized(this){
			if(mIsAborted.get()){
				LOG.debug("Already aborted, ignoring.");
				return;
			}
			mIsAborted.set(true);
			
			mAbortedThrowable = abortedThrowable;
			mAbortType = abortType;
			
			try{
				if(mChannel!=null){
					LOG.debug("Connection already established, trying to abort...");
					tryAbortConnection(abortType, abortedThrowable);
				}else{
					LOG.debug("Connection not established yet, marked for abort");
				}
			}catch(Exception e){
				LOG.warn("Error aborting...", e);
			}
		}
	}
	
}
