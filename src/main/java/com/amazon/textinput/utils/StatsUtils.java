package com.amazon.textinput.utils;

import java.util.concurrent.TimeUnit;

/**
 * Small statistics kept about typing between two reports.
 */
public final class StatsUtils {
    private StatsUtils() {
    }

    /** Average, maximum, total and count of added values; the average of nothing is NaN. */
    public static class AvgMaxAggregator {
        private long mTotal;
        private long mMax;
        private long mCounts;

        public synchronized void add(long value) {
            mTotal += value;
            mMax = mCounts == 0 ? value : Math.max(mMax, value);
            mCounts++;
        }

        public synchronized double getAverage() {
            return mCounts == 0 ? Double.NaN : (double) mTotal / mCounts;
        }

        public synchronized long getMax() {
            return mMax;
        }

        public synchronized long getCounts() {
            return mCounts;
        }

        public synchronized long getTotal() {
            return mTotal;
        }

        public synchronized void reset() {
            mTotal = 0;
            mMax = 0;
            mCounts = 0;
        }
    }

    /** Counts ticks and how fast they came since the first. */
    public static class Ticker {
        private long mFirstTickNanos;
        private long mLastTickNanos;
        private long mCounts;

        public synchronized void tick() {
            final long now = System.nanoTime();
            if (mCounts == 0) {
                mFirstTickNanos = now;
            }
            mLastTickNanos = now;
            mCounts++;
        }

        /** Ticks per unit between the first and the last tick; 0 with fewer than two ticks. */
        public synchronized double getVelocity(TimeUnit unit) {
            final long span = mLastTickNanos - mFirstTickNanos;
            if (mCounts < 2 || span <= 0) {
                return 0;
            }
            return (mCounts - 1) * (double) unit.toNanos(1) / span;
        }

        public synchronized long getCounts() {
            return mCounts;
        }

        public synchronized void reset() {
            mCounts = 0;
        }
    }

    /** A plain counter. */
    public static class Counter {
        private long mCounts;

        public synchronized void increase() {
            mCounts++;
        }

        public synchronized long getCounts() {
            return mCounts;
        }

        public synchronized void reset() {
            mCounts = 0;
        }
    }
}
