package com.amazon.android.predictivetouch;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the device's predictive-touch service (touch points predicted ahead of the
 * panel). This machine predicts nothing: every prediction set is empty.
 */
public class PredictiveTouchManager {
    private boolean mRegistered;

    protected PredictiveTouchManager() {
    }

    public static PredictiveTouchManager getInstance(Context context) {
        return new PredictiveTouchManager();
    }

    public void registerCallback() {
        mRegistered = true;
    }

    public void deregisterCallback() {
        mRegistered = false;
    }

    public boolean isCallbackRegistered() {
        return mRegistered;
    }

    public void invokeAfterVsyncPoints(int points) {
    }

    public void setCurrentView(View view) {
    }

    public PredictedEvents getLatestPredictions(long eventTime) {
        return new PredictedEvents();
    }
}
