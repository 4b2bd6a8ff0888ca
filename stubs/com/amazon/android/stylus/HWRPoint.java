package com.amazon.android.stylus;

/**
 * Stand-in for the stylus service's point of a handwritten stroke.
 */
public final class HWRPoint {
    public final float x;
    public final float y;
    public final HWRPointAction action;

    private HWRPoint(float x, float y, HWRPointAction action) {
        this.x = x;
        this.y = y;
        this.action = action;
    }

    public static HWRPoint obtain(float x, float y, HWRPointAction action) {
        return new HWRPoint(x, y, action);
    }
}
