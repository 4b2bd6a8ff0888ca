package com.amazon.blueshift.blueplex.core.protocol.machine;

import com.google.common.base.Preconditions;
import com.amazon.blueshift.blueplex.core.channel.Session;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Passed to every transition. The context is stored here on the first transition and stays for the
 * life of the channel.
 */
class BidiStateMachineSession<LOCAL, REMOTE> {
	
	private static final Logger LOG = LoggerFactory.getLogger(BidiStateMachineSession.class);

	private BidiStateMachineContext<LOCAL, REMOTE> mContext;

	public BidiStateMachineSession() {
	}

	void closeConnection(Session.ClosureCode code, String cause) {
		// The context must be set before the connection can be closed or written to.
		Preconditions.checkState(mContext != null, "Context is null and setter wasn't called.");
		
		mContext.getChannel().getSession().close(code, cause);
	}

	/**
	 * Retrieves the user data or <code>null</code> if it has not yet been set.
	 *
	 * @return the user data or <code>null</code> if it has not yet been set.
	 */
	BidiStateMachineContext<LOCAL, REMOTE> getContext() {
		return mContext;
	}

	/**
	 * Sets the user data.
	 *
	 * @param context
	 *            the user data, not <code>null</code>.
	 */
	void setContext(BidiStateMachineContext<LOCAL, REMOTE> context) {
		mContext = Preconditions.checkNotNull(context, "context cannot be null");
	}

	void tellRemote(LOCAL message) throws IOException {
		Preconditions.checkState(mContext != null, "Context is null and setter wasn't called.");
		try {
			mContext.getChannel().getSession().sendObject(message);
		} catch (Exception e) {
			// Any failure while sending, including runtime exceptions, is rethrown as an
			// IOException naming the message.
			throw new IOException("Error sending data to remote, message: " + message, e);
		}
	}

	public void tellRemote(ByteBuffer buffer) throws IOException {
		Preconditions.checkState(mContext != null, "Context is null and setter wasn't called.");
		try {
			mContext.getChannel().getSession().sendBytes(buffer);
		} catch (Exception e) {
			throw new IOException("Error sending binary data to remote", e);
		}
	}
}
