/*
 * Draws stylus strokes into an offscreen bitmap while feeding each touch point to the handwriting
 * recognizer through HWRManagerWrapper. The first touch event opens an incremental pointer stream.
 * Each release schedules a timer task after mDelayMS, and a new touch-down before it fires cancels
 * that task, so quickly following strokes go into one stream. When the task fires, it ends the
 * stream on the UI thread and clears the drawing. setHWRManager must be called before touches
 * arrive, and the view must have been sized before clear or a release, since both use the bitmap.
 */
package com.amazon.redstone.handwriting;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.amazon.android.stylus.HWRPoint;
import com.amazon.android.stylus.HWRPointAction;
import com.amazon.redstone.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Paint and draw on canvas while sending HWRPoint objects to HWRManager
 */
public class HandwritingCanvas extends View {
  private static final String TAG = "hwr_RedStone";

  private HWRManagerWrapper mHWRManager;

  // Draw path and paint and returns result view on the screen
  private Canvas mCanvas;
  /**
   * mStrokePaint draws strokes, mCanvasPaint blits the bitmap, and mTextPaint draws the hint.
   */
  private Paint mStrokePaint, mCanvasPaint, mTextPaint;
  private Path mStrokePath;
  /**
   * Holds finished strokes, while mStrokePath holds the stroke in progress, which onDraw paints on
   * top.
   */
  private Bitmap mBitmap;
  private int mLastAction;
  private String mInitialHint;
  private boolean mIncrementModeStarted;
  /**
   * True after construction or clear and until the next touch, and only then is the hint drawn.
   */
  private boolean mClean;

  // Timer for sending event to manager
  private int mDelayMS;
  private Timer mTimer;
  /**
   * True from a release that scheduled recognition until the next touch-down.
   */
  private boolean mScheduling;

  public HandwritingCanvas(Context context, AttributeSet attrs) {
    this(context, attrs, R.attr.keyboardViewStyle);
  }

  public HandwritingCanvas(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    Resources res = context.getResources();

    mStrokePaint = new Paint();
    mStrokePaint.setAntiAlias(true);
    mStrokePaint.setStrokeWidth(res.getDimension(R.dimen.config_hwr_stroke_width));
    mStrokePaint.setStyle(Paint.Style.STROKE);
    mStrokePaint.setStrokeJoin(Paint.Join.ROUND);
    mStrokePaint.setStrokeCap(Paint.Cap.ROUND);

    mStrokePath = new Path();
    mCanvasPaint = new Paint(Paint.DITHER_FLAG);

    mTextPaint = new Paint();
    mTextPaint.setTextSize(res.getDimension(R.dimen.config_hwr_hint_text_size));
    mTextPaint.setTextAlign(Paint.Align.CENTER);

    mClean = true;
    mIncrementModeStarted = false;

    mScheduling = false;
    mTimer = new Timer();

    mInitialHint = res.getString(R.string.hwr_initial_hint);
    // Uses the secure setting "stylus_hwr_timeout" when present, otherwise the resource default.
    mDelayMS = Settings.Secure.getInt(context.getContentResolver(), "stylus_hwr_timeout", res.getInteger(R.integer.config_hwr_delay_ms));
  }

  // Schedule HWR request
  private void sendEventsForRecognition() {
    mTimer.schedule(new TimerTask() {
      @Override
      public void run() {
        // The timer fires on its own thread; the stream, path and bitmap are changed on the UI
        // thread, where touch and draw use them.
        post(new Runnable() {
          @Override
          public void run() {
            mHWRManager.endIncrementalPointerStream();
            mIncrementModeStarted = false;
            clear();

            Log.d(TAG, "requested recognition");
          }
        });
      }
    }, mDelayMS);
  }

  public void clear() {
    mStrokePath.reset();
    // Discards the drawn strokes by recreating a blank bitmap at the current size through
    // onSizeChanged.
    onSizeChanged(mBitmap.getWidth(), mBitmap.getHeight(),
        mBitmap.getWidth(), mBitmap.getHeight());
    mClean = true;
  }

  @Override
  public void onDraw(Canvas canvas) {
    if (mClean) {
      // Center initial hint
      int x = (canvas.getWidth() / 2);
      // Ascent is negative and descent is positive, so subtracting their average centers the
      // glyphs: with height 200, ascent -30 and descent 10, y = 100 - (-20 / 2) = 110.
      int y = (int)((canvas.getHeight() / 2) - ((mTextPaint.descent() +
          mTextPaint.ascent()) / 2) ) ;
      canvas.drawText(mInitialHint, x, y, mTextPaint);
    }
    canvas.drawBitmap(mBitmap, 0,  0, mCanvasPaint);
    canvas.drawPath(mStrokePath, mStrokePaint);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    // A new bitmap is made on every call, so any resize drops the strokes drawn so far.
    mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    mCanvas = new Canvas(mBitmap);
    invalidate();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    int action = event.getActionMasked();
    // Points dragged past the left or top edge are clamped to 0.
    float x = Math.max(event.getX(), 0f);
    float y = Math.max(event.getY(), 0f);

    // Any event, not only a touch-down, reopens the stream after a recognition has ended it.
    if (!mIncrementModeStarted) {
      mHWRManager.startIncrementalPointerStream();
      mIncrementModeStarted = true;
    }

    switch (action) {
    case MotionEvent.ACTION_DOWN:
      if (mScheduling) {
        // A cancelled Timer cannot schedule again, so a fresh one replaces it.
        mTimer.cancel();
        mTimer = new Timer();
      }
      mScheduling = false;

      mHWRManager.addIncrementalPoint(HWRPoint.obtain(x, y, HWRPointAction.DOWN));
      mStrokePath.moveTo(x, y);
      break;
    case MotionEvent.ACTION_MOVE:
      mHWRManager.addIncrementalPoint(HWRPoint.obtain(x, y, HWRPointAction.MOVE));
      mStrokePath.lineTo(x, y);
      break;
    case MotionEvent.ACTION_UP:
      mHWRManager.addIncrementalPoint(HWRPoint.obtain(x, y, HWRPointAction.UP));
      mStrokePath.lineTo(x, y);
      // The finished stroke is committed to the bitmap, and the path is reset so the next stroke
      // starts empty.
      mCanvas.drawPath(mStrokePath, mStrokePaint);
      mStrokePath.reset();

      // mHWRManager manager will end incremental mode
      sendEventsForRecognition();
      mScheduling = true;
      break;
    }

    // Any handled event also hides the hint, because mClean becomes false.
    invalidate();
    mClean = false;
    return true;
  }

  public void setForegroundColor(int color) {
    mStrokePaint.setColor(color);
    mTextPaint.setColor(color);
  }

  public void setHWRManager(HWRManagerWrapper hwrManager) {
    mHWRManager = hwrManager;
  }

  public void setStrokeWidth(float width) {
    // Zero or negative widths are ignored, so the previous width stays.
    if (width > 0) {
      mStrokePaint.setStrokeWidth(width);
    }
  }

  public void setTimeout(int delay) {
    // Applies only to recognition tasks scheduled after this call.
    mDelayMS = delay;
  }
}
