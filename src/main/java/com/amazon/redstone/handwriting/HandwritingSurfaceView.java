/*
 * Captures touch or stylus strokes, draws them as smoothed curves with an optional predicted tail,
 * and streams each point to a handwriting recognizer on a background handler thread. onTouch
 * copies each event into mStrokeBuffer under mUiSyncLock, and streamToHWR posts start, add and end
 * messages that HwrHandler runs in order on its own looper. invalidateCanvas redraws an off-screen
 * bitmap and posts it to the surface. After a pen-up, a Timer waits mDelayMS before ending the
 * stream and clearing the drawing; a pen-down before then cancels the wait, so consecutive strokes
 * join one recognition request. setHWRManager must be called before touches are handled.
 */
package com.amazon.redstone.handwriting;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Trace;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.StylusSurfaceView;
import android.view.View;

import com.amazon.android.predictivetouch.PredictedEvents;
import com.amazon.android.predictivetouch.PredictiveTouchManager;
import com.amazon.android.stylus.HWRPoint;
import com.amazon.android.stylus.HWRPointAction;
import com.amazon.inputmethod.keyboard.AuxiliaryKeyboardSwitcher;
import com.amazon.redstone.FireKeyboardService;
import com.amazon.redstone.R;
import com.android.inputmethod.latin.RuntimeSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public final class HandwritingSurfaceView extends StylusSurfaceView
        implements View.OnTouchListener {
    private static final String TAG = "Redstone_hwr_SurfaceView";
    // Debugging
    static final String TRACE_SOFT_DRAW = TAG + ".softDraw";
    private static final String TRACE_MOTION_EVENT = TAG + ".processMotionEvent";
    private static final String TRACE_APPEND_TO_ACTIVE_PATH = TAG + ".appendToActiveStroke";
    private static final String TRACE_APPEND_TO_PREDICTIVE_PATH = TAG + ".appendToPredictivePath";
    static final String TRACE_DRAW_ON_CANVAS = TAG + ".drawOnCanvas";
    private static final String TRACE_HWR_ADD_TO_POINTER_STREAM = TAG + ".hwrAddToPointerStream";
    private static final String TRACE_HWR_START_POINTER_STREAM = TAG + ".hwrStartPointerStream";
    private static final String TRACE_HWR_END_POINTER_STREAM = TAG + ".hwrEndPointerStream";

    /**
     * Read from a resource; every Trace section in this class is gated on it.
     */
    private boolean mEnableTracing;

    /**
     * True once a start message has been posted for the current session; it is reset only when the
     * stream is ended by the timer or by a detach, so the next touch opens a new stream.
     */
    private boolean mIncrementModeStarted = false;
    /**
     * Chosen on the recognizer thread by startStreamInternal and read there by addPointInternal
     * and endStreamInternal.
     */
    private boolean mIncrementMode = true;
    /**
     * Holds points for one batch recognition request when incremental mode is off.
     */
    private List<HWRPoint> mHWRPointList;
    private Timer mTimer;
    private Context mContext;
    /**
     * Set on pen-up and cleared on pen-down or detach; it tells those paths that a recognition
     * timer may still be pending.
     */
    private boolean mScheduling;
    /**
     * Idle time after a pen-up before recognition is requested; the secure setting in the
     * constructor or setTimeout can change it.
     */
    private int mDelayMS;
    private int mDelayForInitMsgMS;
    private String mInitialHint;
    private final Paint mTextPaint;
    private final Paint mStrokePaint;
    /**
     * The midpoint of the last two move points, which is where the smoothed path ends and the
     * predicted tail starts.
     */
    private float mLatestX;
    private float mLatestY;
    private int mForegroundColor;
    // keeps track of the last move time for predictive path rendering
    private long mCurrentMoveTime = -1;
    /**
     * Counts measured redraws; after MEASUREMENT_WINDOW of them, the per-threshold counts in
     * mPredictiveUsageRateMap are logged as rates and reset.
     */
    private int mMeasurementCtr = 0;
    private final int MEASUREMENT_WINDOW = 120;
    private final int[] SAVINGS_RATE_ARRAY =  {4, 8, 10, 14, 18};
    private HashMap mPredictiveUsageRateMap = new HashMap();

    /**
     * Copies of every event since the last clear. It is guarded by mUiSyncLock because redraws can
     * also run on Timer threads.
     */
    private List<MotionEvent> mStrokeBuffer = new ArrayList<>();
    private Bitmap mBitmap;
    private Canvas mCanvas;
    /**
     * True while no stroke is shown; performSoftDraw then draws the hint text.
     */
    private boolean mClean;
    private PredictiveTouchManager mPTManager;

    private HWRManagerWrapper mHWRManager;
    private Handler mHwrHandler;
    private Handler mUiHandler;
    private Object mUiSyncLock = new Object();

    public HandwritingSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.keyboardViewStyle);
    }

    public HandwritingSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // This must run before getHWRInitMsg below, which reads the mContext that init sets; it
        // also starts the recognizer thread.
        init(context);
        setOnTouchListener(this);
        mHWRPointList = new ArrayList<HWRPoint>();

        Resources res = context.getResources();
        mTimer = new Timer();
        mIncrementModeStarted = false;
        mScheduling = false;
        // The secure setting overrides the resource default when it is present.
        int delay = Settings.Secure.getInt(context.getContentResolver(),
                "stylus_hwr_timeout",
                res.getInteger(R.integer.config_hwr_delay_ms));
        mDelayMS = delay;
        mInitialHint = getHWRInitMsg();

        mTextPaint = new Paint();
        mTextPaint.setTextSize(res.getDimension(R.dimen.config_hwr_hint_text_size));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setAntiAlias(true);
        mStrokePaint = obtainDefaultPaint(context);
        mClean = true;
        mDelayForInitMsgMS = res.getInteger(R.integer.config_hwr_init_msg_delay_ms);

        // Seeds a zero count for each savings threshold.
        for (int i = 0; i < SAVINGS_RATE_ARRAY.length; i++) {
            mPredictiveUsageRateMap.put(SAVINGS_RATE_ARRAY[i], 0);
        }
        mEnableTracing = res.getBoolean(R.bool.config_hwr_tracing);
    }

    /**
     * Runs on the recognizer thread. In incremental mode each point goes straight to the manager;
     * otherwise it waits in mHWRPointList until the stream ends.
     */
    private void addPointInternal(HWRPoint p) {
        if (isTracingEnabled()) Trace.beginSection(TRACE_HWR_ADD_TO_POINTER_STREAM);
        if (mIncrementMode) {
            mHWRManager.addIncrementalPoint(p);
        } else {
            mHWRPointList.add(p);
        }
        if (isTracingEnabled()) Trace.endSection();
    }

    /**
     * Rebuilds the whole path on every redraw using midpoint smoothing. Each move curves from the
     * previous midpoint, with the previous raw point as the control point, to the midpoint of the
     * previous and current points. For example, with previous (0,0) and current (10,20), quadTo
     * uses control (0,0) and ends at (5,10). As a side effect it updates mLatestX and mLatestY.
     */
    private Path computePathFromBuffer(List<MotionEvent> e) {
        Path path = new Path();
        if (e == null || e.isEmpty()) {
            return path;
        }
        MotionEvent previousEvent;
        previousEvent = e.get(0);
        path.moveTo(previousEvent.getX(), previousEvent.getY());
        for (int i = 1; i < e.size(); i++) {
            if (isTracingEnabled()) Trace.beginSection(TRACE_APPEND_TO_ACTIVE_PATH);
            MotionEvent currentEvent = e.get(i);
            float px = previousEvent.getX();
            float py = previousEvent.getY();
            float cx = currentEvent.getX();
            float cy = currentEvent.getY();

            // The action is unmasked, so pointer-down, pointer-up and cancel actions match no case
            // and add no segment.
            switch (currentEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A down later in the buffer belongs to a further stroke written before the
                    // timer cleared the drawing, and it starts a new subpath.
                    path.moveTo(cx, cy);
                    break;
                case MotionEvent.ACTION_MOVE:
                    mLatestX = (cx + px) / 2f;
                    mLatestY = (cy + py) / 2f;
                    cx = mLatestX;
                    cy = mLatestY;
                // Move falls through on purpose so that it ends at the midpoint, while up ends the
                // curve at the raw lift-off point.
                case MotionEvent.ACTION_UP:
                    path.quadTo(px, py, cx, cy);
                    break;
            }
            previousEvent = currentEvent;
            if (isTracingEnabled()) Trace.endSection();
        }
        return path;
    }

    /**
     * Runs on the recognizer thread. In batch mode it copies the collected points into an array,
     * requests recognition and empties the list for the next stream.
     */
    private void endStreamInternal() {
        if (isTracingEnabled()) Trace.beginSection(TRACE_HWR_END_POINTER_STREAM);
        if (mIncrementMode) {
            mHWRManager.endIncrementalPointerStream();
        } else {
            HWRPoint[] pts = {};
            pts = mHWRPointList.toArray(pts);
            mHWRManager.requestRecognition(pts);
            mHWRPointList.clear();
        }
        mClean = true;
        if (isTracingEnabled()) Trace.endSection();
    }

    private String getHWRInitMsg() {
        return FireKeyboardService.getStringForLocale(mContext.getResources(),
                R.string.hwr_initial_hint, RuntimeSettings.getInstance().getCurrentLocale());
    }

    /**
     * Returns early until onSizeChanged has created the bitmap and whenever handwriting input is
     * not active. Otherwise it clears the surface, re-renders the bitmap and copies it onto the
     * surface; the finally block posts the canvas even if drawing throws.
     */
    private void invalidateCanvas() {
        if (mBitmap == null) {
            Log.e(TAG, "Canvas bitmap is null. Cannot invalidate");
            return;
        }

        if (!AuxiliaryKeyboardSwitcher.getInstance().isHandwritingActive()) {
            return;
        }

        if (isTracingEnabled()) Trace.beginSection(TRACE_DRAW_ON_CANVAS);

        Canvas canvas = null;

        try {
            canvas = getHolder().lockHardwareCanvas();
            if (canvas != null) {
                canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                performSoftDraw();
                canvas.drawBitmap(mBitmap, 0, 0, null);
            }
        } finally {
            if (canvas != null) {
                getHolder().unlockCanvasAndPost(canvas);
            }
        }
        if (isTracingEnabled()) Trace.endSection();
    }

    private boolean isTracingEnabled() {
        return mEnableTracing;
    }

    /**
     * Records how far ahead of the latest move the last prediction reaches. Counts are cumulative:
     * a 15 ms saving gives index 3, and the loop increments the 14, 10, 8 and 4 ms entries. Every
     * call with a real move time advances the counter, including calls with no predictions. The
     * call after the 120th logs each count divided by 120 (for example, 60 gives 0.5) and resets,
     * without counting itself.
     */
    private void measurePredictiveUsageRate(PredictedEvents predictions, long moveTime) {
        if (moveTime == -1) {
            return;
        }
        mMeasurementCtr++;
        if (mMeasurementCtr <= MEASUREMENT_WINDOW) {
            int numPredictions = predictions.getNumberOfPredictions();

            if (numPredictions > 0) {
                // The last prediction point is max gaining time
                long predictedTime = predictions.getEventTimeAt(numPredictions - 1);
                long savings = predictedTime - moveTime;

                int savingsIndex = getSavingsIndex(savings);
                while (savingsIndex >= 0) {
                    if (mPredictiveUsageRateMap.containsKey(SAVINGS_RATE_ARRAY[savingsIndex])) {
                        Integer numbers = (Integer)mPredictiveUsageRateMap.get
                                (SAVINGS_RATE_ARRAY[savingsIndex]);
                        mPredictiveUsageRateMap.put(SAVINGS_RATE_ARRAY[savingsIndex],
                                numbers + Integer.valueOf(1));
                    }
                    savingsIndex--;
                }
            }

        } else { /* mMeasurementCtr > MEASUREMENT_WINDOW */
            StringBuilder builder = new StringBuilder();
            for (int idx = 0; idx < SAVINGS_RATE_ARRAY.length; idx++) {
                Integer num = Integer.valueOf(mPredictiveUsageRateMap.containsKey
                        (SAVINGS_RATE_ARRAY[idx]) == true ?
                        (Integer)mPredictiveUsageRateMap.get
                                (SAVINGS_RATE_ARRAY[idx]) : 0);
                float usageRate = num / (float)MEASUREMENT_WINDOW;

                builder.append(">=");
                builder.append(SAVINGS_RATE_ARRAY[idx]);
                builder.append("ms saving rate : ");
                builder.append(usageRate);
                builder.append("\t");
            }

            Log.i(TAG, builder.toString());

            mMeasurementCtr = 0;
            for (int idx = 0; idx < SAVINGS_RATE_ARRAY.length; idx++) {
                mPredictiveUsageRateMap.put(SAVINGS_RATE_ARRAY[idx], 0);
            }
        }
    }

    /**
     * Round joins and caps let the short curve segments meet without visible corners.
     */
    private static Paint obtainDefaultPaint(Context context) {
        Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);
        p.setAntiAlias(true);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeJoin(Paint.Join.ROUND);
        p.setStrokeCap(Paint.Cap.ROUND);

        Resources resources = context.getResources();
        float strokeWidth = resources.getDimension(R.dimen.config_hwr_stroke_width);
        p.setStrokeWidth(strokeWidth);

        return p;
    }

    /**
     * Renders the hint (when clean), the stroke path and any predicted tail into the off-screen
     * bitmap. invalidateCanvas then copies the result to the surface.
     */
    private void performSoftDraw() {
        if (mCanvas == null) {
            Log.e(TAG, "Canvas is null, not drawing");
            return;
        }
        if (isTracingEnabled()) Trace.beginSection(TRACE_SOFT_DRAW);
        mCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        if (mClean) {
            int x = mCanvas.getWidth() / 2;
            // Shifting the centre by half of (descent + ascent), where ascent is negative, places
            // the baseline so that the text is vertically centred.
            int y = (int) (mCanvas.getHeight() / 2 - ((mTextPaint.descent() + mTextPaint.ascent())
                    / 2));
            mCanvas.drawText(mInitialHint, x, y, mTextPaint);
        }

        Path drawnPath;
        // The buffer is read under the lock because onTouch and clear change it from other
        // threads.
        synchronized(mUiSyncLock) {
            drawnPath = computePathFromBuffer(mStrokeBuffer);
            if (mPTManager != null) {
                if (isTracingEnabled()) Trace.beginSection(TRACE_APPEND_TO_PREDICTIVE_PATH + "/"
                        + mCurrentMoveTime);

                PredictedEvents predictions = mPTManager.getLatestPredictions(mCurrentMoveTime);
                int numPredictions = predictions.getNumberOfPredictions();

                // Measurement runs on every redraw that has a manager, before the check below on
                // whether a tail can be drawn.
                measurePredictiveUsageRate(predictions, mCurrentMoveTime);

                // A move time of -1 means no move since the last down or up, so no tail is drawn.
                if (mCurrentMoveTime != -1 && numPredictions != 0) {

                    float currentX = mLatestX;
                    float currentY = mLatestY;

                    drawnPath.moveTo(mLatestX, mLatestY);

                    // One prediction gives a straight segment. With several, the curve runs from
                    // the latest smoothed point through predictions 1 onward, each ending at a
                    // midpoint as in computePathFromBuffer.
                    if (numPredictions == 1) {
                        drawnPath.lineTo(predictions.getXAt(0), predictions.getYAt(0));
                    } else {
                        for (int i = 1; i < numPredictions; i++) {
                            float x1 = predictions.getXAt(i);
                            float y1 = predictions.getYAt(i);
                            drawnPath.quadTo(currentX, currentY, (x1 + currentX) / 2f,
                                    (y1 + currentY) / 2f);
                            currentX = x1;
                            currentY = y1;
                        }
                    }
                }
                if (isTracingEnabled()) Trace.endSection();
            }
        }
        // The path is local, so it is stroked outside the lock.
        mCanvas.drawPath(drawnPath, mStrokePaint);
        if (isTracingEnabled()) Trace.endSection();
    }

    /**
     * All three post methods use one looper, so start, points and end are handled in the order
     * they were posted.
     */
    private void postAddPoint(HWRPoint point) {
        mHwrHandler.obtainMessage(HwrHandler.H_ADD_POINT, point).sendToTarget();
    }

    private void postEndStream() {
        mHwrHandler.obtainMessage(HwrHandler.H_END_STREAM).sendToTarget();
    }

    private void postStartStream() {
        mHwrHandler.obtainMessage(HwrHandler.H_START_STREAM).sendToTarget();
    }

    /**
     * The task runs on the Timer thread. It ends the stream, marks the session closed so that the
     * next touch posts a new start, and wipes the drawing.
     */
    private void sendEventsForRecognition() {
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                postEndStream();
                mIncrementModeStarted = false;
                clear();
                Log.d(TAG, "requested recognition");
            }
        }, mDelayMS);
    }

    private void startStreamInternal() {
        if (isTracingEnabled()) Trace.beginSection(TRACE_HWR_START_POINTER_STREAM);
        int streamStatus = mHWRManager.startIncrementalPointerStream();

        // A status of -1 switches to batch mode.
        if (streamStatus == -1) {
            // Incremental recognition is unavailable: collect the points and
            // request recognition for all of them at the end of the stream.
            mIncrementMode = false;
            mHWRPointList.clear();
        } else {
            mIncrementMode = true;
        }
        if (isTracingEnabled()) Trace.endSection();
    }

    /**
     * Called on every touch. The first event of a session posts a stream start ahead of its point.
     */
    private void streamToHWR(MotionEvent event) {
        int maskedAction = event.getActionMasked();
        // Clamp negative coordinates to zero
        float currentX = Math.max(event.getX(), 0);
        float currentY = Math.max(event.getY(), 0);

        if (!mIncrementModeStarted) {
            postStartStream();
            mIncrementModeStarted = true;
        }

        switch (maskedAction) {
            case MotionEvent.ACTION_DOWN:
                postAddPoint(HWRPoint.obtain(currentX, currentY, HWRPointAction.DOWN));
                // A cancelled Timer cannot schedule again, so a new one replaces it. Cancelling
                // the pending end keeps the new stroke in the same recognition request.
                if (mScheduling) {
                    mTimer.cancel();
                    mTimer = new Timer();
                }
                mScheduling = false;
                // Prediction stays off until the first move of this stroke sets a real time.
                mCurrentMoveTime = -1;
                if (mPTManager != null) {
                    mPTManager.setCurrentView(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                postAddPoint(HWRPoint.obtain(currentX, currentY, HWRPointAction.MOVE));
                mCurrentMoveTime = event.getEventTime();
                break;
            case MotionEvent.ACTION_UP:
                postAddPoint(HWRPoint.obtain(currentX, currentY, HWRPointAction.UP));
                sendEventsForRecognition();
                mScheduling = true;
                mCurrentMoveTime = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                // This discards the drawing and any batch points, but it posts no end and leaves
                // the session open.
                mHWRPointList.clear();
                mCurrentMoveTime = -1;
                clear();
                break;
        }
    }

    /**
     * Requires onSizeChanged to have run once, since it reads mBitmap's size; it rebuilds an empty
     * bitmap of the same size, and onSizeChanged redraws it.
     */
    void clear() {
        synchronized(mUiSyncLock) {
            mStrokeBuffer.clear();
        }
        onSizeChanged(mBitmap.getWidth(), mBitmap.getHeight(), mBitmap.getWidth(),
                mBitmap.getHeight());
        mClean = true;
    }

    /**
     * Maps a saving in ms to the highest threshold it reaches; for example, 9 gives 1 (the 8 ms
     * entry), and anything below 4 gives -1.
     */
    int getSavingsIndex(long savings) {
        if (savings >= 18) return 4;
        if (savings >= 14) return 3;
        if (savings >= 10) return 2;
        if (savings >= 8) return 1;
        if (savings >= 4) return 0;
        return -1; // sentinel
    }

    /**
     * Starts a new recognizer thread on each call; the constructor and a re-attach after a detach
     * both call it.
     */
    public void init(Context context) {
        mContext = context;
        final HandlerThread hwrThread = new HandlerThread("writing pad hwr thread");
        hwrThread.start();
        mHwrHandler = new HwrHandler(hwrThread.getLooper());
    }

    public boolean isClean() {
        return mClean;
    }

    public void onChangeLocale() {
        mInitialHint = getHWRInitMsg();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A detach stopped the timer and the recognizer thread; a re-attach starts them again.
        if (mTimer == null) {
            mTimer = new Timer();
            init(mContext);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopPT();
        // A recognition still waiting on the timer is asked for now; the quit below runs it.
        if (mScheduling) {
            mScheduling = false;
            postEndStream();
            mIncrementModeStarted = false;
            clear();
        }
        mTimer.cancel();
        mTimer = null;
        mHwrHandler.getLooper().quitSafely();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Any drawn content is dropped with the old bitmap, and invalidateCanvas repaints from the
        // stroke buffer.
        mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
        invalidateCanvas();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the event unconsumed when no recognizer is set.
        if (mHWRManager == null) {
            Log.e(TAG, "Handwriting Recognition Manager is not set");
            return false;
        }

        if (isTracingEnabled()) Trace.beginSection(TRACE_MOTION_EVENT);
        synchronized(mUiSyncLock) {
            // A copy is kept because the framework may reuse the event after this returns.
            mStrokeBuffer.add(MotionEvent.obtain(event));
            mClean = false;
        }
        streamToHWR(event);
        invalidateCanvas();
        if (isTracingEnabled()) Trace.endSection();

        return true;
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        if (visibility == VISIBLE) {
            // This one-shot Timer is separate from mTimer, so pending recognition is unaffected;
            // its redraw runs after mDelayForInitMsgMS on that timer's thread.
            Timer initTimer = new Timer();
            initTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    invalidateCanvas();
                }
            }, mDelayForInitMsgMS);
        }
        super.onVisibilityChanged(changedView, visibility);
    }

    /**
     * Sets both the stroke and the hint colour; setStrokeColor changes only the stroke.
     */
    void setForegroundColor(int color) {
        mForegroundColor = color;
        mStrokePaint.setColor(color);
        mTextPaint.setColor(color);
    }

    public void setHWRManager(HWRManagerWrapper manager) {
        mHWRManager = manager;
    }

    public void setStrokeColor(int color) {
        mStrokePaint.setColor(color);
    }

    /**
     * Non-positive widths are ignored.
     */
    public void setStrokeWidth(float width) {
        if (width > 0) {
            mStrokePaint.setStrokeWidth(width);
        }
    }

    /**
     * Applies only to recognitions scheduled after the call.
     */
    public void setTimeout(int timeoutMS) {
        mDelayMS = timeoutMS;
    }

    public void startPT(PredictiveTouchManager manager) {
        mPTManager = manager;
        mPTManager.registerCallback();
        mPTManager.invokeAfterVsyncPoints(3);
    }

    /**
     * The manager stays referenced, so performSoftDraw keeps querying it after this call.
     */
    public void stopPT() {
        if (mPTManager != null) {
            mPTManager.deregisterCallback();
        }
    }

    /**
     * Runs stream start, point and end work on the recognizer thread created in init, with message
     * codes offset from 100.
     */
    private final class HwrHandler extends Handler {
        private static final int H_CONSTANTS_BASE = 100;
        static final int H_START_STREAM = H_CONSTANTS_BASE + 1;
        static final int H_ADD_POINT = H_CONSTANTS_BASE + 2;
        static final int H_END_STREAM = H_CONSTANTS_BASE + 3;

        public HwrHandler(Looper l) {
            super(l);
        }

        @Override
        public void handleMessage(Message msg) {
            int eventType = msg.what;
            switch (eventType) {
                case H_START_STREAM:
                    startStreamInternal();
                    break;
                case H_ADD_POINT:
                    HWRPoint p = (HWRPoint) msg.obj;
                    addPointInternal(p);
                    break;
                case H_END_STREAM:
                    endStreamInternal();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }
}
