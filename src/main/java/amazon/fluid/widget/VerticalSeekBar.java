package amazon.fluid.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * Converts a normal {@link SeekBar} to a vertical one by rotating
 * its drawing and swapping its dimensions.
 */
public class VerticalSeekBar extends SeekBar {
    /**
     * Set only while onDraw recalculates size and hotspot, so the drawable invalidations those
     * calls cause do not schedule another redraw from inside drawing.
     */
    private boolean drawing;

    public VerticalSeekBar(final Context context) {
        this(context, null);
    }

    public VerticalSeekBar(final Context context, final AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public VerticalSeekBar(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Update the hotspot bounds of the background so that they follow
     * the thumb position along the vertical axis.
     */
    private void updateHotspotBounds() {
        /*
         * Run only in L
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final int width = getWidth();
            final int height = getHeight();
            // Half the view width, so the hotspot is a square as wide as the view, centred on the
            // thumb; with width 40 it spans thumbPos - 20 to thumbPos + 20.
            final float h = width / 2f;
            // Left and right padding are used because after rotation they lie along the track.
            final float paddingHeight = (float) getPaddingLeft() + getPaddingRight();
            final float available = height - paddingHeight;
            final Drawable background = getBackground();

            // With height 300, padding 10 + 10 and progress 50 of 100, available is 280 and
            // thumbPos = 280 - 140 + 10 = 150. Progress 0 gives 290 (bottom) and max gives 10
            // (top).
            if (background != null) {
                //@formatter:off
                final float thumbPos = (available - ((float) getProgress() / getMax() * available)) + getPaddingRight();
                // the hotspot bounds is measured in a mirrored co-ordinates
                background.setHotspotBounds(0, (int)(thumbPos - h), width, (int)(thumbPos + h));
                //@formatter:on
            }
        }
    }

    /* (non-Javadoc)
     * @see android.widget.ProgressBar#invalidateDrawable(android.graphics.drawable.Drawable)
     */
    @Override
    public void invalidateDrawable(final Drawable drawable) {
        if (!drawing) {
            super.invalidateDrawable(drawable);
        }
    }
    /*
     * (non-Javadoc)
     * @see android.widget.AbsSeekBar#onDraw(android.graphics.Canvas)
     */

    @Override
    public void onDraw(final Canvas c) {
        final int width = getWidth();
        final int height = getHeight();

        try {
            drawing = true;
            // Same width and height pass through the swapping onSizeChanged, so the parent lays
            // out its track for the rotated size before drawing.
            onSizeChanged(width, height, width, height);
            updateHotspotBounds();
        } finally {
            drawing = false;
        }
        // Together with the translate, a parent point (x, y) lands at (y, height - x), so the
        // start of the track is drawn at the bottom and the end at the top.
        c.rotate(-90);
        c.translate(-height, 0);
        super.onDraw(c);
    }

    /* (non-Javadoc)
     * @see android.widget.TextView#onKeyDown(int, android.view.KeyEvent)
     */
    @Override

    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        boolean override = false;
        final int progress = getProgress();
        //@formatter:off
        final boolean decreaseKey = KeyEvent.KEYCODE_DPAD_DOWN == keyCode;
        final boolean increaseKey = KeyEvent.KEYCODE_DPAD_UP == keyCode;
        final boolean isDecreaseOrIncreaseKey = increaseKey || decreaseKey;
        //@formatter:on

        /**
         * Step the progress by a tenth of the max on D-pad up/down while enabled,
         * unless it is already at the limit in that direction
         */
        if (isEnabled()
                        && (!decreaseKey || progress != 0)
                        && (!increaseKey || progress != getMax())) {
            // Other keys return false without reaching SeekBar's own key handling.
            if (!isDecreaseOrIncreaseKey) {
                return override;
            } else {
                // With max 100 one key press moves 10; with max below 10 the step is 0 and the key
                // is still consumed.
                final int keyChange = getMax() / 10;
                final int totalChange = decreaseKey ? keyChange * -1 : keyChange;
                setProgress(progress + totalChange);
                override = true;
            }
        }
        return override;
    }

    /*
     * (non-Javadoc)
     * @see android.view.View#onMeasure(int, int)
     */
    @Override
    protected synchronized void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // The specs are swapped so the parent measures a horizontal bar whose length comes from
        // the height spec, then the result is swapped back.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    /*
     * (non-Javadoc)
     * @see android.view.View#onSizeChanged(int, int, int, int)
     */
    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    /*
     * (non-Javadoc)
     * @see android.widget.AbsSeekBar#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            setPressed(true);
            // fall through, as the progress has to be calculated
        case MotionEvent.ACTION_MOVE:
            /** Constructs the value of vertical seekbar with the help
             * of its max value and the max height including the
             * touch event's height to calculate the progress
             */
            final int value = -(int)((getMax() * event.getY()) / getHeight());
            // The whole view height maps onto 0..max with the top at max: with max 100, height 300
            // and y 75, progress is 100 - 25 = 75. Padding is not taken into account.
            setProgress(getMax() + value);
            break;

        case MotionEvent.ACTION_UP:
            // pass through to handle up the same as cancel
        case MotionEvent.ACTION_CANCEL:
            setPressed(false);
            break;

        default:
            break;
        }
        // Every event is consumed while enabled, including actions that change nothing.
        return true;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.ProgressBar#setProgress(int)
     */
    @Override
    public synchronized void setProgress(final int progress) {
        super.setProgress(progress);
        // Keeps the background hotspot on the thumb after every progress change, including key and
        // touch changes.
        updateHotspotBounds();
    }
}
