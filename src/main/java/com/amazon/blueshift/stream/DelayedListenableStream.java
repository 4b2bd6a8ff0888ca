package com.amazon.blueshift.stream;

import com.google.common.base.Preconditions;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents a stream where a {@link com.amazon.blueshift.stream.StreamListener} can be
 * added after the first item has already been written.
 */
public class DelayedListenableStream<T> implements IStream<T> {

    private static final Logger LOG = LoggerFactory.getLogger(DelayedListenableStream.class);

    /** The stream which doesn't have a listener yet .*/
    private final Stream<T> mSourceStream;

    /** A pool of streams where listeners can be added.  Consider increasing pool size if you get
     * an IllegalStateException when adding a listener.
     */
    private final Queue<Stream<T>> mAvailableListenableStreams;

    /**
     * A stream which can have a listener added to it after data has been written to it.
     * @param poolSize The number of streams that can be made available for listener attachment.
     *                 Once this number of listeners have been added, you will have to increase
     *                 your pool size.
     */
    public DelayedListenableStream(final int poolSize) {
        Preconditions.checkArgument(poolSize > 0, "Pool size must be > 0.");
        // The capacity equals poolSize, matching exactly the number of forked copies added below.
        mAvailableListenableStreams = new LinkedBlockingQueue<Stream<T>>(poolSize);
        mSourceStream = new Stream<T>();

        // The source is forked once up front. Each copy buffers everything written until its
        // listener arrives, so a late listener still receives every entity from the start.
        mAvailableListenableStreams.addAll(mSourceStream.asForkedStream(poolSize));

        LOG.debug("Created DelayedListenableStream with [{}] streams.",
                mAvailableListenableStreams.size());
    }

    @Override
    public void addListener(final StreamListener<T> listener) {
        Preconditions.checkNotNull(listener, "listener cannot be null.");
        LOG.debug("Adding a dedicated listener [{}] to this buffered stream.", listener);
        // Each listener takes one copy for good; after poolSize listeners the queue is empty.
        // Copies never taken keep buffering entities.
        final Stream<T> stream = mAvailableListenableStreams.poll();
        if (stream == null) {
            throw new IllegalStateException("No Streams available to add a new listener. "
                    + "Consider increasing the pool size.");
        }
        stream.asListenableStream(listener);
        LOG.debug("Done adding listener [{}] to this stream.", listener);
    }

    @Override
    public void close() {
        // Closing the source closes every copy, including those still waiting for a listener.
        mSourceStream.close();
    }

    /**
     * Package-private accessor for the streams that are left.
     * @return The listenable streams available for listener attachement.
     */
    Queue<Stream<T>> getAvailableStreams() {
        // Returns the live queue, so removing from it reduces the streams left for listeners.
        return mAvailableListenableStreams;
    }


    @Override
    public boolean isClosed() {
        return mSourceStream.isClosed();
    }

    @Override
    public void put(final T item) {
        mSourceStream.put(item);
    }

    @Override
    public void putError(final Throwable error) {
        mSourceStream.putError(error);
    }
}
