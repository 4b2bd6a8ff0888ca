package com.amazon.blueshift.blueplex.core.protocol.message.common;

import com.amazon.blueshift.blueplex.core.protocol.message.ClientMessage;
import com.amazon.blueshift.blueplex.core.protocol.message.ServerMessage;

/**
 * A special message class which indicates the message is of an unknown
 * format and wraps its actual text.
 */
public class UnknownMessage implements ClientMessage, ServerMessage {
	/**
	 * Implements both message directions so either side can carry it; content is not checked and
	 * may be null.
	 */
	private final String mContent;

	public UnknownMessage(String content) {
		mContent = content;
	}

	public String getContent() {
		return mContent;
	}
}
