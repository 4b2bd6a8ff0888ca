package com.amazon.blueshift.stream;

import com.amazon.blueshift.blueplex.core.channel.EncodeException;

/**
 * Listener for a stream.
 *
 * @param <O> Type of the entity that will traverse the stream.
 */
public interface StreamListener<O> {

    /**
     * Callback used to process an entity in a stream.
     *
     * @param item The item being pushed through the stream.
     * @throws EncodeException on errors
     */
    void onEntity(final O item) throws EncodeException;

    /**
     * Callback used to process a terminating error from the stream.
     *
     * @param error The error being pushed through the stream.
     */
    void onError(final Throwable error);

    /**
     * Callback used to cleanly close a stream.
     */
    void onClose();
}
