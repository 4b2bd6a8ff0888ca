package com.amazon.blueshift.bluefront.android.vad.config;

/**
 * Start- and end-pointing settings of a voice activity detector, both in milliseconds: speech
 * must last startpointingThreshold ms before it counts as begun, and silence must last
 * endpointingThreshold ms after speech before it counts as ended.
 */
public class VADConfig {

    private final int mStartpointingThreshold;
    private final int mEndpointingThreshold;

    public VADConfig(final int startpointingThreshold, final int endpointingThreshold) {
        mStartpointingThreshold = startpointingThreshold;
        mEndpointingThreshold = endpointingThreshold;
    }

    public int getStartpointingThreshold() {
        return mStartpointingThreshold;
    }

    public int getEndpointingThreshold() {
        return mEndpointingThreshold;
    }
}
