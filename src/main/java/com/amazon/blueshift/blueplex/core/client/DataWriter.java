/*
 * Lets a client stream data messages or raw byte buffers to the server over a bidirectional
 * channel, then mark the end of its stream. sendData and doneStreaming lock on the channel and
 * share the mFinishedStreaming flag. Once doneStreaming has run, any later send or second
 * completion throws DataWriterIllegalUseException. Channel and encoding failures are rethrown as
 * checked IOExceptions, while the abort methods only log them.
 */
package com.amazon.blueshift.blueplex.core.client;

import com.google.common.base.Preconditions;
import com.amazon.blueshift.blueplex.core.channel.BidirectionalChannel;
import com.amazon.blueshift.blueplex.core.channel.EncodeException;
import com.amazon.blueshift.blueplex.core.protocol.message.ClientMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.ServerMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.client.AbortMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.client.ClientDataMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.client.ClientStreamingCompletedMessage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataWriter<D extends ClientDataMessage> implements Abortable {
	private static final Logger LOG = LoggerFactory.getLogger(DataWriter.class);
	
	private final BidirectionalChannel<ClientMessage, ServerMessage> mChannel;
	/**
	 * Read and written only under the channel's monitor. It starts false and only doneStreaming
	 * sets it, to true.
	 */
	private boolean mFinishedStreaming;

	public DataWriter(final BidirectionalChannel<ClientMessage, ServerMessage> channel) {
		mChannel = Preconditions.checkNotNull(channel, "channel cannot be null");
		mFinishedStreaming = false;
	}

	public void doneStreaming() throws IOException {
		// The lock is on the channel object, not the writer, so this also excludes any other code
		// that synchronizes on the same channel.
		synchronized (mChannel) {
			if (mFinishedStreaming) throw new DataWriterIllegalUseException("Cannot call doneStreaming() after doneStreaming() already called.");

			// Set before the completion message is sent, so even if sending fails the writer stays
			// closed and a retry throws instead of sending again.
			mFinishedStreaming = true;
			try {
				mChannel.tellRemote(new ClientStreamingCompletedMessage());
			} catch (final UncheckedIOException | EncodeException e) {
				throw new IOException("Error telling client streaming completed", e);
			}
		}
	}

	public void sendData(final D data) throws IOException {
		synchronized (mChannel) {
			if (mFinishedStreaming) throw new DataWriterIllegalUseException("Cannot call sendData() after doneStreaming() already called.");

			try {
				mChannel.tellRemote(data);
			} catch (final UncheckedIOException | EncodeException e) {
				throw new IOException("Failed to write data to remote", e);
			}
		}
	}

	/**
	 * Same rules as the message overload, but only UncheckedIOException is caught and wrapped
	 * here.
	 */
	public void sendData(final ByteBuffer data) throws IOException {
		synchronized (mChannel) {
			if (mFinishedStreaming) throw new DataWriterIllegalUseException("Cannot call sendData() after doneStreaming() already called.");

			try {
				mChannel.tellRemote(data);
			} catch (final UncheckedIOException e) {
				throw new IOException("Failed to write data to remote", e);
			}
		}
	}

	/**
	 * Sends an AbortMessage without taking the channel lock or checking mFinishedStreaming, so an
	 * abort can still go out after doneStreaming. Send failures are logged and not thrown.
	 */
	@Override
	public void tryAbort(final AbortType type, final String message) {
		try {
			this.mChannel.tellRemote(new AbortMessage(type, message));
		} catch (final UncheckedIOException|EncodeException e) {
			LOG.warn("Failed to send abort message", e);
		}
	}

	@Override
	public void tryAbort(final AbortType type, final Throwable throwable) {
		try {
			this.mChannel.tellRemote(new AbortMessage(type, throwable));
		} catch (final UncheckedIOException|EncodeException e) {
			LOG.warn("Failed to send abort message", e);
		}
	}
}
