package com.amazon.blueshift.stream;

import com.google.common.base.Preconditions;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Represents a blocking {@code Stream} reading interface.
 */
public class BlockingReadableStream<O> {
    /**
     * The queue is created without a bound, so pushes do not wait for a reader to make room.
     */
    private final BlockingQueue<StreamEntity<O>> mQueue = new LinkedBlockingQueue<StreamEntity<O>>();

    private final AtomicBoolean mIsClosed = new AtomicBoolean(false);

    /**
     * Creates a blocking readable stream.
     */
    BlockingReadableStream() {
    }

    /**
     * Pushes a {@code StreamEntity} to the blocking queue.
     *
     * @param entity The entity to place in the queue.
     * @throws InterruptedException if the thread is interrupted whilst waiting to push the item.
     */
    synchronized void pushToBlockingQueue(final StreamEntity<O> entity) throws InterruptedException {
        Preconditions.checkNotNull(entity, "entity cannot be null");
        // The closed flag is set before END is enqueued, and under this method's lock, so no
        // entity can be pushed after END.
        Preconditions.checkState(!mIsClosed.get(), "Cannot push item when closed");
        if (entity.isEnd()) {
            mIsClosed.set(true);
        }
        mQueue.put(entity);
    }

    /**
     * Reads a {@code StreamEntity} from the underlying blocking queue.
     *
     * @param timeout The amount of time to wait before timing out.
     * @param timeoutUnit The unit of the timeout.
     * @return The {@code StreamEntity} with which the {@code Stream} was pushed.
     * @throws InterruptedException if the thread is interrupted whilst waiting to get the item.
     * @throws TimeoutException if the wait times out.
     */
    public StreamEntity<O> read(long timeout, final TimeUnit timeoutUnit)
            throws InterruptedException, TimeoutException {
        Preconditions.checkNotNull(timeoutUnit, "timeoutUnit cannot be null");
        Preconditions.checkArgument(timeout >= 0, "timeout must be greater than or equal to 0");
        final StreamEntity<O> entity = mQueue.poll(timeout, timeoutUnit);
        // Pushes reject null, so a null from poll only means the wait elapsed. A timeout of 0
        // returns at once.
        if (entity == null) {
            throw new TimeoutException("Timed out waiting for item");
        }
        return entity;
    }

    /**
     * Blocks until the last item from the output stream has been consumed.
     *
     * @param timeout The amount of time to wait before timing out.
     * @param timeoutUnit The unit of the timeout.
     * @throws InterruptedException if the thread is interrupted whilst waiting for the last item.
     * @throws TimeoutException if the wait times out.
     */
    public void waitForEnd(long timeout, final TimeUnit timeoutUnit)
            throws InterruptedException, TimeoutException {
        Preconditions.checkNotNull(timeoutUnit, "timeoutUnit cannot be null");
        Preconditions.checkArgument(timeout >= 0, "timeout must be greater than or equal to 0");
        // An absolute deadline keeps the total wait across several reads within the timeout, e.g.
        // 2 seconds gives now + 2000 ms.
        final long endTime =
                System.currentTimeMillis() + TimeUnit.MILLISECONDS.convert(timeout, timeoutUnit);
        while (true) {
            // Closed and drained means END was already taken by an earlier read.
            if (mQueue.isEmpty() && mIsClosed.get()) {
                return;
            }
            // Remaining time is clamped at 0, so a late iteration still polls once without waiting
            // instead of passing a negative timeout.
            timeout = Math.max(0, endTime - System.currentTimeMillis());
            // Entities read here are discarded; this method drains everything up to END.
            final StreamEntity<O> entity = read(timeout, TimeUnit.MILLISECONDS);
            if (entity.isEnd()) {
                return;
            }
        }
    }

}
