package com.amazon.android.stylus;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Stand-in for the device's stylus handwriting-recognition service. The service is there when the
 * device declares the feature com.fireos.sdk.amazon_stylus_service (the host declares it through
 * its package manager); elsewhere getInstance answers null. Recognition itself can't be had: the
 * text and alternates that a set of strokes gives are a setting of this stand-in
 * (setRecognitionResult). The streams, the stroke points, the task ids, tap-to-write and the
 * callbacks work: results go to the registered callback on the main thread, as the service's
 * binder calls would arrive.
 */
public class AmazonHWRManager {
    public static final String FEATURE = "com.fireos.sdk.amazon_stylus_service";
    /** onConversionFailed's error when no text is set for strokes. */
    public static final int ERROR_NOT_RECOGNIZED = 1;

    private static AmazonHWRManager sInstance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<HWRPoint> mStream = new ArrayList<>();
    private final Set<Locale> mInstalledLocales = new HashSet<>();
    private HWRRecognitionCallback mCallback;
    private TapToWriteCallback mTapToWrite;
    private boolean mStreaming;
    private boolean mIncrementalSupported = true;
    private boolean mLastEventFromStylus;
    private int mNextTaskId = 1;
    private String mResultText;
    private String[][] mResultAlternates;

    protected AmazonHWRManager() {
    }

    /** The device's handwriting service, or null when the device has none. */
    public static synchronized AmazonHWRManager getInstance(Context context) {
        if (!context.getPackageManager().hasSystemFeature(FEATURE)) {
            return null;
        }
        if (sInstance == null) {
            sInstance = new AmazonHWRManager();
        }
        return sInstance;
    }

    // Settings of the stand-in: what the device's recognizer and input system would decide.

    /** The text (and alternates, one array per word, or null) that the next strokes give. */
    public synchronized void setRecognitionResult(String text, String[][] alternates) {
        mResultText = text;
        mResultAlternates = alternates;
    }

    /** Whether the last touch came from a stylus rather than a finger. */
    public synchronized void setLastEventFromStylus(boolean fromStylus) {
        mLastEventFromStylus = fromStylus;
    }

    /** False: startIncrementalPointerStream answers -1 and strokes come in one batch. */
    public synchronized void setIncrementalSupported(boolean supported) {
        mIncrementalSupported = supported;
    }

    /** Marks a locale's handwriting language pack as installed. */
    public synchronized void installLocale(Locale locale) {
        mInstalledLocales.add(locale);
    }

    /**
     * The user writes on the text field while tap-to-write runs: a task is created for the
     * strokes and recognised. Returns the task id, or -1 when tap-to-write is off.
     */
    public synchronized int writeOnField(HWRPoint[] strokes) {
        if (mTapToWrite == null || strokes.length == 0) {
            return -1;
        }
        final TapToWriteCallback tapToWrite = mTapToWrite;
        final int taskId = mNextTaskId++;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                tapToWrite.onHwrTaskCreated(taskId);
            }
        });
        recognize(taskId, strokes, true);
        return taskId;
    }

    // The service's interface.

    public synchronized void registerRecognitionCallback(HWRRecognitionCallback callback) {
        mCallback = callback;
    }

    public synchronized void unregisterRecognitionCallback() {
        mCallback = null;
    }

    public synchronized void startTapToWrite(TapToWriteCallback callback) {
        mTapToWrite = callback;
    }

    public synchronized void stopTapToWrite() {
        mTapToWrite = null;
    }

    public synchronized boolean wasLastEventFromStylus() {
        return mLastEventFromStylus;
    }

    public synchronized boolean isLocaleAvailable(Locale locale) {
        return mInstalledLocales.contains(locale);
    }

    /** A stream id, or -1 when points are not streamed and strokes go to requestRecognition. */
    public synchronized int startIncrementalPointerStream() {
        if (!mIncrementalSupported) {
            return -1;
        }
        mStream.clear();
        mStreaming = true;
        return mNextTaskId;
    }

    public synchronized boolean addIncrementalPoint(HWRPoint point) {
        if (!mStreaming) {
            return false;
        }
        mStream.add(point);
        return true;
    }

    /** Ends the stream and recognises its strokes; false when no stream was open. */
    public synchronized boolean endIncrementalPointerStream() {
        if (!mStreaming) {
            return false;
        }
        mStreaming = false;
        HWRPoint[] points = mStream.toArray(new HWRPoint[0]);
        mStream.clear();
        if (points.length > 0) {
            recognize(mNextTaskId++, points, false);
        }
        return true;
    }

    /** Recognises a batch of strokes; the task id, or -1 when there is nothing to recognise. */
    public synchronized int requestRecognition(HWRPoint[] points) {
        if (points == null || points.length == 0) {
            return -1;
        }
        int taskId = mNextTaskId++;
        recognize(taskId, points, false);
        return taskId;
    }

    /**
     * A stroke set is recognisable when it has at least one pen-down; its result is the setting.
     * Direct writing reports an intermediate result first, as the service does while the pen
     * moves on the field.
     */
    private void recognize(final int taskId, HWRPoint[] points, final boolean onField) {
        boolean hasStroke = false;
        for (HWRPoint p : points) {
            hasStroke |= p.action == HWRPointAction.DOWN;
        }
        final HWRRecognitionCallback callback = mCallback;
        final String text = hasStroke ? mResultText : null;
        final String[][] alternates = mResultAlternates;
        if (callback == null) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (text == null) {
                    callback.onConversionFailed(ERROR_NOT_RECOGNIZED);
                    return;
                }
                if (onField) {
                    callback.onIntermediateResultGenerated(taskId, text);
                }
                callback.onStrokesConvertedToText(taskId, text);
                if (alternates != null) {
                    callback.onPredictedAlternates(taskId, 0, alternates);
                }
            }
        });
    }
}
