/*
 * MINA state context for one protocol session: besides the current state, it holds the channel
 * that handlers use to send and close, and the output stream they fill with received messages and
 * errors.
 */
package com.amazon.blueshift.blueplex.core.protocol.machine;

import com.amazon.blueshift.blueplex.core.channel.BidirectionalChannel;
import com.amazon.blueshift.stream.Stream;

import org.apache.mina.statemachine.context.AbstractStateContext;

class BidiStateMachineContext<LOCAL, REMOTE> extends AbstractStateContext {

	private final BidirectionalChannel<LOCAL, REMOTE> mChannel;
	private final Stream<REMOTE> mStateMachineOutputStream;

	public BidiStateMachineContext(
		BidirectionalChannel<LOCAL, REMOTE> channel,
		Stream<REMOTE> stateMachineOutputStream) {
		mChannel = channel;
		mStateMachineOutputStream = stateMachineOutputStream;
	}

	public BidirectionalChannel<LOCAL, REMOTE> getChannel() {
		return mChannel;
	}
	
	public Stream<REMOTE> getStateMachineOutputStream() {
		return mStateMachineOutputStream;
	}
	
}
