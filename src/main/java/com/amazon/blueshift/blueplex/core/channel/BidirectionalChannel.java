package com.amazon.blueshift.blueplex.core.channel;

import com.amazon.blueshift.stream.Stream;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class represents a bi-directional communication channel in the BluePLEX
 * domain.
 * 
 * Specifically it implements an channel in the BluePlex domain over an actual
 * {@link Session} communication.
 * 
 * This class therefore is produced in {@link Endpoint} implementations.
 * 
 * @param <LOCAL>
 *            type of local messages that we write to remote.
 * @param <REMOTE>
 *            type of remote messages that we read from remote.
 */
public class BidirectionalChannel<LOCAL, REMOTE> {

	private static final Logger LOG = LoggerFactory.getLogger(BidirectionalChannel.class);

	private final Stream<REMOTE> mRemoteStream;
	private final Session<LOCAL, REMOTE> mSession;

	public BidirectionalChannel(Stream<REMOTE> remoteStream,
			Session<LOCAL, REMOTE> session) {
		this.mRemoteStream = remoteStream;
		this.mSession = session;
	}

	/**
	 * @return a stream representing all remote messages received on the
	 *         underlying channel session
	 */
	public Stream<REMOTE> getRemoteStream() {
		return mRemoteStream;
	}

	/**
	 * @return the underlying {@link Session} that connects both local and remote messages.
	 */
	public Session<LOCAL, REMOTE> getSession() {
		return mSession;
	}

	/**
	 * 
	 * @return if this channel is currently opened and can be "sent" messages.
	 */
	public boolean isOpen() {
		return mSession.isOpen();
	}

	/**
	 * Sends a message to remote caller. The type of the message is determined
	 * by the underlying context of this channel.
	 * 
	 * The method may throw an exception if the message cannot be encoded.
	 * 
	 * @param message
	 *            message of type LOCAL (compatible with Session encoders) to be
	 *            transmitted over the channel. cannot be null.
	 * @throws EncodeException
	 *             if message cannot be encoded
	 */
	public void tellRemote(LOCAL message) throws EncodeException {
		mSession.sendObject(message);
	}

	/**
	 * Sends binary data to the remote caller
	 * 
	 * @param buffer
	 *            data to be sent to the remote caller.
	 */
	public void tellRemote(ByteBuffer buffer) {
		mSession.sendBytes(buffer);
	}
}
