package com.amazon.blueshift.blueplex.core.protocol.message.common;

import com.google.common.base.Preconditions;
import com.amazon.blueshift.blueplex.core.protocol.message.ClientMessage;

import java.nio.ByteBuffer;

/*
 * This class wraps binary data into a message for the internal pipeline.
 */
public class BinaryClientWrapperMessage implements ClientMessage {
	private final ByteBuffer mBuff;

	/**
	 * Fails at construction on a null buffer; the same buffer object is stored and returned, not a
	 * copy.
	 */
	public BinaryClientWrapperMessage(ByteBuffer buff) {
		mBuff = Preconditions.checkNotNull(buff, "buffer cannot be null");
	}

	public ByteBuffer getBuffer() {
		return mBuff;
	}
}
