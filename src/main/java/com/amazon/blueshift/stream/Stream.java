package com.amazon.blueshift.stream;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Executor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This Stream provides typed, thread-safe, access to an asynchronous stream of data.
 * There is a single producer through {@link #put(Object)}
 * Listeners are notified in order.
 *
 * @param <O> Type of the entity that will traverse the stream.
 */
public class Stream<O> implements IStream<O> {
    private static final Logger LOG = LoggerFactory.getLogger(Stream.class);

    /**
     * A mode is chosen once per stream; entities put before that wait in mInternalBuffer.
     */
    private enum ReadMode {
        BlockingReader,
        ForkedStream,
        Listener
    }

    private volatile ReadMode mReadMode;
    private volatile boolean mIsClosed = false;
    /**
     * LinkedList is not thread-safe; it is touched only while holding this stream's lock.
     */
    private final Queue<StreamEntity<O>> mInternalBuffer = new LinkedList<StreamEntity<O>>();
    private BlockingReadableStream<O> mBlockingReader;
    private ListenableReadableStream<O> mListeningSink;
    private Executor mCallbackExecutor;
    private List<Stream<O>> mForkedCopies;

    /**
     * Flush whatever remained in this stream to the current reader.
     * <p/>
     * Call while holding this stream's lock.
     */
    private void flushBufferToReader() {
        // The mode must already be set. With no mode, putUnchecked would add back into the buffer
        // being iterated.
        Preconditions.checkNotNull(mReadMode);
        for (final Iterator<StreamEntity<O>> it = mInternalBuffer.iterator(); it.hasNext();) {
            final StreamEntity<O> entity = it.next();
            putUnchecked(entity);
            it.remove();
        }
    }

    /**
     * Internal method for pushing {@code StreamEntity<O>} into this buffered stream when data can
     * be sent to the {@link #mReadMode} of this stream.
     * @param entity The entity to put.
     */
    private synchronized void putUnchecked(final StreamEntity<O> entity) {
        // With no reader yet, entities are kept in arrival order until a read mode flushes them.
        if (mReadMode == null) {
            mInternalBuffer.add(entity);
        } else {
            switch (mReadMode) {
                case BlockingReader:
                    LOG.trace("Writing entity {} to blocking reader", entity);
                    boolean interrupted = Thread.interrupted();
                    while (true) {
                        try {
                            mBlockingReader.pushToBlockingQueue(entity);
                            break;
                        } catch (final InterruptedException e) {
                            interrupted = true;
                        }
                    }
                    if (interrupted) {
                        Thread.currentThread().interrupt();
                    }
                    break;
                case Listener:
                    LOG.trace("Writing entity {} to listening callbacks", entity);
                    mCallbackExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mListeningSink.pushToListeners(entity);
                            } catch (Exception e) {
                                LOG.warn("Error calling listener callbacks for entity {}", entity, e);
                                throw e;
                            }
                        }
                    });
                    break;
                case ForkedStream:
                    LOG.trace("Writing entity {} to {} copies", entity, mForkedCopies.size());
                    for (Stream<O> copy : mForkedCopies) {
                        // Each copy is locked while this stream's lock is held, so locks are
                        // always taken parent first, then copy.
                        // END closes each copy, which sends its own END once and rejects later puts.
                        if (entity.isEnd()) {
                            copy.close();
                        } else {
                            copy.putUnchecked(entity);
                        }
                    }
                    break;
                default:
                    throw new IllegalStateException("Don't know how to push to this type of reader!");
            }
        }
    }

    /* (non-Javadoc)
     * @see com.amazon.blueshift.stream.IStream#addListener(com.amazon.blueshift.stream.StreamListener)
     */
    @Override
    public synchronized void addListener(final StreamListener<O> listener) {
        asListenableStream(listener);
    }

    /**
     * Switches this stream to blocking reads and flushes any buffered entities to the reader.
     *
     * @return The blocking reader for this stream.
     */
    public synchronized BlockingReadableStream<O> asBlockingStream() {
        // Allowed only before any read mode is set. Buffered entities, including an END from an
        // earlier close, are then queued for the reader.
        Preconditions.checkState(mReadMode == null);
        mReadMode = ReadMode.BlockingReader;
        mBlockingReader = new BlockingReadableStream<O>();
        flushBufferToReader();
        return mBlockingReader;
    }

    /**
     * This will return duplicates of this Stream, creating <code>numCopies</code>
     * duplicates
     * @param numCopies The number of duplicates to create.  Must be > 0.
     * @return the forked streams.
     */
    public synchronized List<Stream<O>> asForkedStream(final int numCopies) {
        Preconditions.checkState(mReadMode == null);
        Preconditions.checkArgument(numCopies > 0);
        mReadMode = ReadMode.ForkedStream;
        mForkedCopies = new ArrayList<Stream<O>>();

        for (int i = 0; i < numCopies; i++) {
             mForkedCopies.add(new Stream<O>());
        }
        flushBufferToReader();

        // close returns early on copies that are already closed, so this affects only copies that
        // no flushed END has closed.
        if (this.isClosed()) {
            for (Stream<O> copy : mForkedCopies) {
                copy.close();
            }
        }
        return ImmutableList.copyOf(mForkedCopies);
    }

    /**
     * Build the {@link #mListeningSink} to read from this Stream.
     *
     * Once this is set up, this stream can no longer support reading via a {@link BlockingReadableStream}.
     *
     * @param callbackExecutor The executor in which to call the listeners' callback methods.
     * @param listeners The listeners to add.
     * @return The listening Stream once the callbackExecutor has been wired up.
     */
    public synchronized ListenableReadableStream<O> asListenableStream(
            final Executor callbackExecutor, final List<StreamListener<O>> listeners) {

        // Bail out if we're not in a good state to set up a listening stream.
        Preconditions.checkState(mReadMode == null);

        // The executor is stored before flushing, so buffered entities are dispatched through it.
        mReadMode = ReadMode.Listener;
        mCallbackExecutor = callbackExecutor;
        mListeningSink = new ListenableReadableStream<O>(ImmutableList.copyOf(listeners));
        flushBufferToReader();
        return mListeningSink;
    }

    /**
     * Build the {@link #mListeningSink} to read from this Stream.
     *
     * Once this is set up, this stream can no longer support reading via a {@link BlockingReadableStream}.
     *
     * @param callbackExecutor The executor in which to call the listeners' callback methods.
     * @param listeners The listeners to add.
     * @return The listening Stream once the callbackExecutor has been wired up.
     */
    public synchronized ListenableReadableStream<O> asListenableStream(
            final Executor callbackExecutor, final StreamListener<O> ... listeners) {
        return asListenableStream(callbackExecutor, Arrays.asList(listeners));
    }

    /**
     * Build the {@link #mListeningSink} to read from this Stream. A direct executor is used
     * to call the listeners.
     *
     * Once this is set up, this stream can no longer support reading via a {@link BlockingReadableStream}.
     *
     * @param listeners Add this listener.
     * @return The listening Stream once the callbackExecutor has been wired up.
     */
    public synchronized ListenableReadableStream<O> asListenableStream(StreamListener<O> ... listeners) {
        return asListenableStream(
                MoreExecutors.directExecutor(), Arrays.asList(listeners));
    }

    /* (non-Javadoc)
     * @see com.amazon.blueshift.stream.IStream#close()
     */
    @Override
    public synchronized void close() {
        // Repeated closes do nothing, so END is sent at most once per stream.
        if (this.isClosed()) {
            return;
        }
        // Set before END is delivered, so put and putError reject new entities from here on.
        mIsClosed = true;

        final StreamEntity<O> endEntity;
        if (mReadMode != null) {
            switch (mReadMode) {
                case BlockingReader:
                    endEntity = StreamEntity.end();
                    break;
                case Listener:
                endEntity = StreamEntity.end();
                    break;
                // A forked stream sends no END itself; each copy sends its own when closed.
                case ForkedStream:
                    for (Stream<O> copy: mForkedCopies) {
                        copy.close();
                    }
                    return;
                default:
                    throw new IllegalStateException("Unknown Read Mode!");
            }
        } else {
            // With no reader yet, END is buffered and delivered once a read mode is chosen.
            endEntity = StreamEntity.end();
        }
        putUnchecked(endEntity);
    }

    /* (non-Javadoc)
     * @see com.amazon.blueshift.stream.IStream#isClosed()
     */
    @Override
    public synchronized boolean isClosed() {
        return mIsClosed;
    }

    /* (non-Javadoc)
     * @see com.amazon.blueshift.stream.IStream#put(O)
     */
    @Override
    public synchronized void put(final O item) {
        // The closed check comes first, so a put after close fails on state even when the item is
        // null.
        Preconditions.checkState(!this.isClosed(), "Cannot put item into closed stream!");
        Preconditions.checkNotNull(item, "item cannot be null");
        putUnchecked(StreamEntity.fromItem(item));
    }

    /* (non-Javadoc)
     * @see com.amazon.blueshift.stream.IStream#putError(java.lang.Throwable)
     */
    @Override
    public synchronized void putError(final Throwable error) {
        Preconditions.checkState(!this.isClosed(), "Cannot put item into closed stream!");
        Preconditions.checkNotNull(error, "error cannot be null");
        putUnchecked(StreamEntity.<O>fromError(error));
    }
}
