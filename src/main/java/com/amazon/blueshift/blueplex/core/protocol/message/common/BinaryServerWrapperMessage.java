/*
 * Wraps a non-null byte buffer as a ServerMessage so raw binary can go wherever a server message
 * is expected; the buffer reference is stored as given.
 */
package com.amazon.blueshift.blueplex.core.protocol.message.common;

import com.google.common.base.Preconditions;
import com.amazon.blueshift.blueplex.core.protocol.message.ServerMessage;

import java.nio.ByteBuffer;

public class BinaryServerWrapperMessage implements ServerMessage {
	private final ByteBuffer mBuff;

	public BinaryServerWrapperMessage(ByteBuffer buff) {
		mBuff = Preconditions.checkNotNull(buff, "buffer cannot be null");
	}

	public ByteBuffer getBuffer() {
		return mBuff;
	}
}
