package com.amazon.blueshift.stream;

import java.io.Closeable;

/**
 * A {@code Stream} pushes data from a single input source to potentially multiple output sources.
 * </br> {@code Stream} tends to be a low-level primitive from which data pipeline are built.
 * Since it's lower-level it has a variety of ways to listen to the stream.  It is important to not
 * mix these methods of consuming the stream.
 *
 * @param <O> Type of the entity that will traverse the stream.
 */
public interface IStream<O> extends Closeable {

    /**
     * Adds a listener to this Stream.
     * <p/>
     * Have your classes register a listener if you want asynchronous onEntity/onError/onClose
     * functionality.
     *
     * Registering a listener flushes all locally buffered data to it.
     *
     * @param listener The listener to add.
     * @throws NullPointerException if {@code listener} is null.
     * @throws IllegalStateException if a reader has already been set up for this stream.
     */
    void addListener(final StreamListener<O> listener);

    /**
     * Closes this {@code Stream}.
     */
    @Override
    void close();

    /**
     * @return {@code true} if this Stream is closed, {@code false} otherwise.
     */
    boolean isClosed();

    /**
     * Push an item into this Stream.
     *
     * @param item The item to push.
     * @throws NullPointerException if {@code item} is null.
     * @throws IllegalStateException if this stream is closed.
     */
    void put(final O item);

    /**
     * Push an error into this Stream.
     *
     * @param error The Throwable to push.
     * @throws NullPointerException if {@code error} is null.
     * @throws IllegalStateException if this stream is closed.
     */
    void putError(final Throwable error);
}
