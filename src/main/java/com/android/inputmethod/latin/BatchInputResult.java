/*
 * Holds the points of a gesture in three parallel arrays that addPointer fills at the same index,
 * counted by mSize. The getters return the backing arrays themselves, so only the first
 * getPointerSize entries hold points. Growth replaces the arrays, so arrays fetched earlier do not
 * see later points.
 */
package com.android.inputmethod.latin;

import java.util.Arrays;

/**
 * The points of a gesture across the keyboard. The arrays may be longer than the number of
 * points.
 */
public final class BatchInputResult {
    private int mSize;
    private int[] mXCoordinates;
    private int[] mYCoordinates;
    private int[] mTimes;

    public BatchInputResult(int capacity) {
        mXCoordinates = new int[capacity];
        mYCoordinates = new int[capacity];
        mTimes = new int[capacity];
    }

    public void addPointer(int x, int y, int time) {
        // When full, capacity grows to max(16, twice the size). A capacity of 0 becomes 16, and 64
        // becomes 128.
        if (mSize == mXCoordinates.length) {
            final int capacity = Math.max(16, mSize * 2);
            mXCoordinates = Arrays.copyOf(mXCoordinates, capacity);
            mYCoordinates = Arrays.copyOf(mYCoordinates, capacity);
            mTimes = Arrays.copyOf(mTimes, capacity);
        }
        mXCoordinates[mSize] = x;
        mYCoordinates[mSize] = y;
        mTimes[mSize] = time;
        mSize++;
    }

    public void reset() {
        // Keeps the arrays and their old values; only the count resets.
        mSize = 0;
    }

    public int getPointerSize() {
        return mSize;
    }

    public int[] getXCoordinates() {
        return mXCoordinates;
    }

    public int[] getYCoordinates() {
        return mYCoordinates;
    }

    public int[] getTimeStamps() {
        return mTimes;
    }
}
