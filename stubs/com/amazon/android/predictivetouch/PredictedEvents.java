package com.amazon.android.predictivetouch;

/**
 * Stand-in for the predictive-touch service's predicted points; the stand-in has none.
 */
public class PredictedEvents {
    public int getNumberOfPredictions() {
        return 0;
    }

    public float getXAt(int index) {
        throw new IndexOutOfBoundsException("no predictions");
    }

    public float getYAt(int index) {
        throw new IndexOutOfBoundsException("no predictions");
    }

    public long getEventTimeAt(int index) {
        throw new IndexOutOfBoundsException("no predictions");
    }
}
