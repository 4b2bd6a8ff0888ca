package com.amazon.dictation;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * The MicrophoneKeepAlive class will regularly tell the system that the microphone is on.
 * This will continue until the class's stop() method is called.
 */

class MicrophoneKeepAlive {

    /**
     * The runnable posts itself again after each broadcast, so a single post repeats every
     * intervalMs (10000 ms) until removeCallbacks drops the pending post.
     */
    private final Runnable tickRunnable;
    private final Handler handler;
    private final Context context;
    private int intervalMs = 10000;
    private boolean running = false;
    private Object lock = new Object();

    public MicrophoneKeepAlive(Context context) {
        this.context = context;
        // Ticks always run on the main thread, whichever thread calls start() or stop().
        handler = new Handler(Looper.getMainLooper());

        tickRunnable = new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (!running) {
                        return;
                    }
                    // Notify the system that the microphone is on.
                    sendMicrophoneOn(MicrophoneKeepAlive.this.context);
                    // Continue regular updates.
                    handler.postDelayed(tickRunnable, intervalMs);
                }
            }
        };
    }

    private void sendMicrophoneOn(Context context) {
        // Only receivers that hold the named permission get this broadcast.
        context.sendBroadcast(new Intent("com.amazon.bluestone.keyboard.MICROPHONE_ON"), "com.amazon.bluestone.permission.MONITOR_ACTIVITY");
    }

    public void start() {
        synchronized (lock) {
            // The running flag keeps repeated start() calls from posting a second self-reposting
            // tick, which would double the broadcast rate.
            if (!running) {
                running = true;
                handler.post(tickRunnable);
            }
        }
    }

    public void stop() {
        synchronized (lock) {
            if (running) {
                running = false;
                handler.removeCallbacks(tickRunnable);
                // One more broadcast goes out after the pending tick is removed, so stop() itself
                // notifies the system once.
                sendMicrophoneOn(context);
            }
        }
    }
}
