package com.amazon.android.stylus;

import android.content.Context;

import java.util.Locale;

/**
 * Stand-in for the device's stylus handwriting-recognition service. This machine has no stylus
 * service, so getInstance answers null, as on devices without one; the members are what the
 * keyboard calls when a service is there.
 */
public class AmazonHWRManager {
    protected AmazonHWRManager() {
    }

    /** The device's handwriting service, or null when it has none (always here). */
    public static AmazonHWRManager getInstance(Context context) {
        return null;
    }

    public void registerRecognitionCallback(HWRRecognitionCallback callback) {
    }

    public void unregisterRecognitionCallback() {
    }

    public void startTapToWrite(TapToWriteCallback callback) {
    }

    public void stopTapToWrite() {
    }

    public boolean wasLastEventFromStylus() {
        return false;
    }

    public boolean isLocaleAvailable(Locale locale) {
        return false;
    }

    /** -1: points are not streamed, the whole stroke set goes to requestRecognition. */
    public int startIncrementalPointerStream() {
        return -1;
    }

    public boolean addIncrementalPoint(HWRPoint point) {
        return false;
    }

    public boolean endIncrementalPointerStream() {
        return false;
    }

    /** A task id, or -1 when nothing can be recognised. */
    public int requestRecognition(HWRPoint[] points) {
        return -1;
    }
}
