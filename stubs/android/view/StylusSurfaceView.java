package android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.amazon.android.predictivetouch.PredictiveTouchManager;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Stand-in for the device framework's stylus surface view: a SurfaceView the stylus draws on with
 * low latency, whose touch events the device's input system also hands to the predictive-touch
 * service. Here its surface is a bitmap the size of the view (getFrame gives what it shows), and
 * its events go to the predictive-touch stand-in before the view handles them.
 */
public class StylusSurfaceView extends SurfaceView {
    private final FrontBuffer mSurface = new FrontBuffer();

    public StylusSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public SurfaceHolder getHolder() {
        return mSurface;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        PredictiveTouchManager.onInputEvent(this, event);
        return super.dispatchTouchEvent(event);
    }

    /** A copy of what the surface shows, or null before anything was posted. */
    public Bitmap getFrame() {
        mSurface.mLock.lock();
        try {
            return mSurface.mBitmap == null ? null : mSurface.mBitmap.copy(Bitmap.Config.ARGB_8888, false);
        } finally {
            mSurface.mLock.unlock();
        }
    }

    /** The surface: a canvas is locked, drawn on and posted, one writer at a time. */
    private final class FrontBuffer implements SurfaceHolder {
        final ReentrantLock mLock = new ReentrantLock();
        Bitmap mBitmap;

        @Override
        public Canvas lockHardwareCanvas() {
            return lockCanvas();
        }

        @Override
        public Canvas lockCanvas() {
            int w = getWidth();
            int h = getHeight();
            if (w <= 0 || h <= 0) {
                return null;
            }
            mLock.lock();
            if (mBitmap == null || mBitmap.getWidth() != w || mBitmap.getHeight() != h) {
                mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            }
            return new Canvas(mBitmap);
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return lockCanvas();
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            mLock.unlock();
        }

        @Override
        public void addCallback(Callback callback) {
        }

        @Override
        public void removeCallback(Callback callback) {
        }

        @Override
        public boolean isCreating() {
            return false;
        }

        @Override
        public void setType(int type) {
        }

        @Override
        public void setFixedSize(int width, int height) {
        }

        @Override
        public void setSizeFromLayout() {
        }

        @Override
        public void setFormat(int format) {
        }

        @Override
        public void setKeepScreenOn(boolean screenOn) {
        }

        @Override
        public Surface getSurface() {
            return null;
        }

        @Override
        public Rect getSurfaceFrame() {
            return new Rect(0, 0, getWidth(), getHeight());
        }
    }
}
