package com.amazon.blueshift.blueplex.core.channel;

/**
 * 
 * Callback for Endpoints when a connection has been successfully established to
 * the remote.
 * 
 * It serves to provide the endpoint implementation a mechanism to issue messages to remote.
 * 
 * @param <LOCAL> type of messages local endpoint can emit
 * @param <REMOTE> type of messages remote endpoint can emit
 */
public interface ConnectionCallback<LOCAL,REMOTE> {
	
	public void onChannelEstablished(BidirectionalChannel<LOCAL,REMOTE> channel);

}
