/*
 * Parallel arrays of predicted points; the count is the times' length.
 */
package com.amazon.android.predictivetouch;

/**
 * Stand-in for the predictive-touch service's predicted points, oldest first.
 */
public class PredictedEvents {
    private final float[] mX;
    private final float[] mY;
    private final long[] mTimes;

    PredictedEvents(float[] x, float[] y, long[] times) {
        mX = x;
        mY = y;
        mTimes = times;
    }

    public int getNumberOfPredictions() {
        return mTimes.length;
    }

    public float getXAt(int index) {
        return mX[index];
    }

    public float getYAt(int index) {
        return mY[index];
    }

    public long getEventTimeAt(int index) {
        return mTimes[index];
    }
}
