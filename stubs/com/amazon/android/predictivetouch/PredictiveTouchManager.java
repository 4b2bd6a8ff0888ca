package com.amazon.android.predictivetouch;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the device's predictive-touch service, which guesses where a moving finger or pen
 * will be a few frames ahead so that a stroke can be drawn without lag. The device's input system
 * hands the service the events of the current view; here the stylus surface view stand-in does
 * (onInputEvent). The guess continues the last move at its speed, one point per frame.
 */
public class PredictiveTouchManager {
    private static final long FRAME_MS = 16;
    private static PredictiveTouchManager sInstance;

    private boolean mRegistered;
    private int mPoints;
    private View mCurrentView;
    private float mPrevX, mPrevY, mLastX, mLastY;
    private long mPrevTime = -1, mLastTime = -1;

    protected PredictiveTouchManager() {
    }

    public static synchronized PredictiveTouchManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PredictiveTouchManager();
        }
        return sInstance;
    }

    /** The input system's feed: every touch event of a view, before the view handles it. */
    public static void onInputEvent(View view, MotionEvent event) {
        PredictiveTouchManager manager;
        synchronized (PredictiveTouchManager.class) {
            manager = sInstance;
        }
        if (manager != null) {
            manager.record(view, event);
        }
    }

    private synchronized void record(View view, MotionEvent event) {
        if (view != mCurrentView) {
            return;
        }
        if (event.getActionMasked() != MotionEvent.ACTION_MOVE) {
            mPrevTime = mLastTime = -1;
            return;
        }
        mPrevX = mLastX;
        mPrevY = mLastY;
        mPrevTime = mLastTime;
        mLastX = event.getX();
        mLastY = event.getY();
        mLastTime = event.getEventTime();
    }

    public synchronized void registerCallback() {
        mRegistered = true;
    }

    public synchronized void deregisterCallback() {
        mRegistered = false;
    }

    public synchronized boolean isCallbackRegistered() {
        return mRegistered;
    }

    /** How many frames ahead to predict. */
    public synchronized void invokeAfterVsyncPoints(int points) {
        mPoints = points;
    }

    public synchronized void setCurrentView(View view) {
        if (view != mCurrentView) {
            mPrevTime = mLastTime = -1;
        }
        mCurrentView = view;
    }

    /** Points after the move at eventTime; none unless registered and two moves are known. */
    public synchronized PredictedEvents getLatestPredictions(long eventTime) {
        if (!mRegistered || mLastTime != eventTime || mPrevTime < 0 || mLastTime <= mPrevTime) {
            return new PredictedEvents(new float[0], new float[0], new long[0]);
        }
        float vx = (mLastX - mPrevX) / (mLastTime - mPrevTime);
        float vy = (mLastY - mPrevY) / (mLastTime - mPrevTime);
        float[] xs = new float[mPoints];
        float[] ys = new float[mPoints];
        long[] times = new long[mPoints];
        for (int i = 0; i < mPoints; i++) {
            long dt = FRAME_MS * (i + 1);
            xs[i] = mLastX + vx * dt;
            ys[i] = mLastY + vy * dt;
            times[i] = mLastTime + dt;
        }
        return new PredictedEvents(xs, ys, times);
    }
}
