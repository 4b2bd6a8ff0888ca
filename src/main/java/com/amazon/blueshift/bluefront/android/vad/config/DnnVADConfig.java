/*
 * Holds start- and endpointing thresholds in the VADConfig base plus an optional detection
 * threshold, which stays absent unless a non-null value is given to the three-argument
 * constructor.
 */
package com.amazon.blueshift.bluefront.android.vad.config;

import com.google.common.base.Optional;

/**
 * Detection and endpointing config with an optional DNN threshold.
 */
public final class DnnVADConfig extends VADConfig {
    private Optional<Float> mThreshold = Optional.absent();

    public static final int DEFAULT_STARTPOINTING_THRESHOLD = 15;
    public static final int DEFAULT_ENDPOINTING_THRESHOLD = 60;

    public DnnVADConfig() {
        super(DEFAULT_STARTPOINTING_THRESHOLD, DEFAULT_ENDPOINTING_THRESHOLD);
    }

    public DnnVADConfig(Float threshold, int startpointingThreshold, int endpointingThreshold) {
        super(startpointingThreshold, endpointingThreshold);
        // A null threshold becomes Optional.absent(), so getThreshold never returns null.
        mThreshold = Optional.fromNullable(threshold);
    }

    /**
     * The optional detection threshold
     */
    public Optional<Float> getThreshold() {
        return mThreshold;
    }
}
