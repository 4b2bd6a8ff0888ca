package com.amazon.blueshift.blueplex.core.concurrent;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Executor that runs all submitted Runnables sequentially, one at a time, on the wrapped executor.
 * <p>
 * {@link #execute(Runnable)} never blocks; {@link #executeBlockingOnEnqueue(Runnable)} waits for queue space.
 */
public class PerRequestSerializingExecutor implements Executor {

    private final Executor mExecutor;

    private final BlockingQueue<Runnable> mQueue;

    /**
     * Counts tasks queued but not yet finished. The worker is scheduled only when this goes from 0
     * to 1, so at most one worker runs at a time and tasks never overlap.
     */
    private final AtomicInteger mNumTasks = new AtomicInteger(0);

    private final int mMaxUnfairTasks; // Number of tasks that should be run before we hand back the worker

    private final Runnable mWorker = new Runnable() {
        @Override
        public void run() {
            boolean 	requeued 	= false;
            int 		nTasksRun 	= 0;

            try {
                // Every public path passes maxUnfairTasks of 1, so each worker run executes one
                // task. It then hands itself back to the wrapped executor if more remain, so other
                // work can share it.
                while (!requeued && nTasksRun < mMaxUnfairTasks) {
                	nTasksRun++;
                    Runnable task = mQueue.poll(); // Dequeue the next task.
                    try {
                        task.run();
                    } finally {
                        // The count drops even if the task threw. Reaching zero means nothing else
                        // is queued, so the worker stops and the next enqueue starts a new one.
                        if (mNumTasks.decrementAndGet() == 0)
                            requeued = true;
                    }
                }
            } finally {
                // If tasks remain (limit reached or a task threw), hand the worker back to the executor.
                if (!requeued)
                    mExecutor.execute(mWorker);
            }
        }
    };

    public PerRequestSerializingExecutor(Executor executor) {
        this(executor, new LinkedBlockingQueue<Runnable>());
    }

    private PerRequestSerializingExecutor(
        Executor executor,
        BlockingQueue<Runnable> queue) {
        this(executor, queue, 1);
    }

    private PerRequestSerializingExecutor(
        Executor executor,
        BlockingQueue<Runnable> queue,
        int maxUnfairTasks) {
    	
        if(maxUnfairTasks <= 0)
        	throw new IllegalArgumentException("maxUnfairTasks must be > 0, but is " + maxUnfairTasks);
        
        mExecutor = executor;
        mQueue = queue;
        mMaxUnfairTasks = maxUnfairTasks;
    }

    public void execute(Runnable task) {
        // The task is offered before the count goes up, so every counted task is already in the
        // queue when the worker polls.
        boolean added = mQueue.offer(task);

        if (added) {
	        // Only the caller that moves the count from 0 to 1 starts the worker. Later callers
	        // rely on the running worker to reach their task.
	        if (mNumTasks.getAndIncrement() == 0) { // If we were the task that sparked this into starting up, execute it.
	            mExecutor.execute(mWorker);
	        }
        } else {
        	throw new RejectedExecutionException();
        }
    }
    
    public void executeBlockingOnEnqueue(Runnable task) throws InterruptedException {
    	// The default LinkedBlockingQueue holds up to Integer.MAX_VALUE tasks, so this waits only
    	// when that many are pending.
    	mQueue.put(task);
        if (mNumTasks.getAndIncrement() == 0) { // If we were the task that sparked this into starting up, execute it.
            mExecutor.execute(mWorker);
        }
    }
}
