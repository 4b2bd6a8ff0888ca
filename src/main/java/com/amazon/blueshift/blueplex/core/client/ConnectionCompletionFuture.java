/*
 * Lets a caller wait for a client connection to finish and abort it through its responder. Both
 * tryAbort overloads forward unchanged to the responder. waitOrAbortOnTimeout combines the two: it
 * blocks on the closed future and aborts when the wait runs out.
 */
package com.amazon.blueshift.blueplex.core.client;

import com.google.common.base.Preconditions;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectionCompletionFuture implements Abortable {
	private static final Logger LOG = LoggerFactory.getLogger(ConnectionCompletionFuture.class);
	private final Future<?> mClosedFuture;
	private final ClientEndpointResponder<?, ?, ?> mResponder;
	
	ConnectionCompletionFuture(Future<?> closedFuture, ClientEndpointResponder<?, ?, ?> responder) {
		mClosedFuture = Preconditions.checkNotNull(closedFuture, "closedFuture cannot be null");
		mResponder = Preconditions.checkNotNull(responder, "responder cannot be null");
	}

	@Override
	public void tryAbort(AbortType type, String message) {
		mResponder.tryAbort(type, message);
	}

	@Override
	public void tryAbort(AbortType type, Throwable e) {
		mResponder.tryAbort(type, e);
	}	
	
	/**
	 * Returns true only if the future completes normally within the limit. On timeout it aborts
	 * with TIMEOUT and gives the limit in milliseconds, e.g. 5 SECONDS gives "5000(ms)". An
	 * interrupt or a failed future, such as one failed by ConnectionEstablishingRunnable, is
	 * logged, any other exception is swallowed, and each of these returns false.
	 */
	public boolean waitOrAbortOnTimeout(long timeout, TimeUnit unit) {
		try {
			mClosedFuture.get(timeout, unit);
			return true;
		} catch (final TimeoutException timeoutException) {
			tryAbort(AbortType.TIMEOUT, "Client request timeout of " + unit.toMillis(timeout) + "(ms) exceeded");
		} catch (final InterruptedException | ExecutionException e) {
			LOG.warn("Error waiting on connection completion future", e);
		} catch (Exception ex) {
			//empty
		}
		
		return false;
	}
}
