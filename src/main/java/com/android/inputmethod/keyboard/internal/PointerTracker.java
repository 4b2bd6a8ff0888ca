/*
 * Turns the view's touch and hover events into calls on its keyboard action listener, following
 * one finger at a time, identified by mPointerId. A down goes through onDown and press, moves
 * through onMove, and a lift through onUp; cancel can end the press at any point. While the finger
 * is down, each step checks the state in a fixed order: mMoreKeys (a panel is open), then mBatch
 * (a gesture is running), then mLongPressed. The long-press and delete-repeat callbacks are posted
 * on mHandler and always removed before another key is pressed. Coordinates are relative to the
 * view's padded content area, and draw uses the same origin.
 */
package com.android.inputmethod.keyboard.internal;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.amazon.textinput.R;
import com.android.inputmethod.accessibility.ScreenReaderManager;
import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.Keyboard;
import com.android.inputmethod.keyboard.KeyboardActionListener;
import com.android.inputmethod.keyboard.KeyboardSwitcher2;
import com.android.inputmethod.keyboard.MoreKeysKeyboard;
import com.android.inputmethod.keyboard.a.KeyboardIconsSet;
import com.android.inputmethod.latin.BatchInputResult;

/**
 * Follows the finger on the main keyboard view and tells the view's keyboard action listener
 * what it typed. A tap types the key under the finger where it is lifted (the key follows a
 * sliding finger); a held delete key repeats; a long press opens the key's more keys (a panel
 * over the keyboard that a slide picks from and lifting types, or, when the view has a more-keys
 * listener, as candidates) and on space asks for the input-method picker; a swipe from a letter
 * across the keys is a gesture (batch input) where gesture input is on. With touch exploration
 * on, a key touched is announced, and in the screen reader's touch-typing style lifting the
 * finger from it types it (in the standard style its double tap reaches the view as a tap).
 */
public final class PointerTracker {
    /**
     * A key with this code types its text rather than a character; type sends it through
     * onTextInput.
     */
    private static final int CODE_OUTPUT_TEXT = -4;
    /**
     * Holding this key repeats it instead of arming a long press.
     */
    private static final int CODE_DELETE = -5;
    private static final int CODE_SPACE = ' ';
    /**
     * Passed to onCustomRequest when space is long-pressed.
     */
    private static final int REQUEST_INPUT_METHOD_PICKER = 1;
    /**
     * Delay before the first delete repeat; later repeats wait mRepeatIntervalMillis.
     */
    private static final long KEY_REPEAT_START_MILLIS = 400;

    private final KeyboardSwitcher2 mView;
    /**
     * Uses the main looper, so the long-press and repeat callbacks run on the same thread as the
     * view's events.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final long mLongPressMillis = ViewConfiguration.getLongPressTimeout();
    private final long mRepeatIntervalMillis;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    /**
     * -1 while no finger is followed; onMove then ignores events, and cancel skips onCancelInput.
     */
    private int mPointerId = -1;
    /**
     * The key shown pressed; it changes as a finger slides and is null during a gesture.
     */
    private Key mKey;
    /**
     * The key under the down point; only a letter here lets a slide become a gesture.
     */
    private Key mDownKey;
    private int mDownX;
    private int mDownY;
    private int mX;
    private int mY;
    private long mDownTime;
    /**
     * Number of delete repeats fired; any repeat stops onUp from typing the key once more.
     */
    private int mRepeatCount;
    /**
     * Set once a long press took the press: sliding no longer changes key, and lifting does not
     * type the key.
     */
    private boolean mLongPressed;
    /**
     * Set when the finger slid to another key; onUp then calls onFinishSlidingInput.
     */
    private boolean mSliding;
    private BatchInputResult mBatch;
    private MoreKeysKeyboard mMoreKeys;
    private MoreKeySpec[] mMoreKeySpecs;
    /**
     * The open panel in content coordinates; each cell is mCellWidth wide, and mSelected is the
     * index of the highlighted cell.
     */
    private final RectF mPanel = new RectF();
    private float mCellWidth;
    private int mSelected;
    /**
     * The last key announced, so hovering within one key announces it only once.
     */
    private Key mHoverKey;

    private final Runnable mLongPress = this::onLongPress;
    private final Runnable mRepeat = new Runnable() {
        @Override
        public void run() {
            // The chain stops once the finger is off the delete key. Each run sends a press
            // carrying the repeat count, then a delete with no position, and reposts itself.
            if (mKey != null && mKey.getCode() == CODE_DELETE) {
                mRepeatCount++;
                final KeyboardActionListener listener = mView.getKeyboardActionListener();
                listener.onPressKey(CODE_DELETE, mRepeatCount, true);
                listener.onCodeInput(CODE_DELETE, -1, -1, true);
                mHandler.postDelayed(this, mRepeatIntervalMillis);
            }
        }
    };

    public PointerTracker(KeyboardSwitcher2 view) {
        mView = view;
        // The repeat interval comes from the resources, unlike the fixed start delay.
        mRepeatIntervalMillis = view.getResources().getInteger(R.integer.config_key_repeat_interval);
    }

    /**
     * Returns false only when there is no keyboard; every other event is consumed.
     */
    public boolean onTouchEvent(MotionEvent event) {
        final Keyboard keyboard = mView.getKeyboard();
        if (keyboard == null) {
            return false;
        }
        // The action index points at the finger that went down or up; for moves, the followed
        // finger's index is looked up by its id instead.
        final int index = event.getActionIndex();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(keyboard, event.getPointerId(index), x(event, index), y(event, index), event.getEventTime());
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger types the key of the first and is followed from now on.
                if (mBatch != null || mMoreKeys != null) {
                    break;
                }
                if (mPointerId >= 0) {
                    onUp();
                }
                onDown(keyboard, event.getPointerId(index), x(event, index), y(event, index), event.getEventTime());
                break;
            case MotionEvent.ACTION_MOVE:
                final int moving = event.findPointerIndex(mPointerId);
                if (moving >= 0) {
                    onMove(keyboard, x(event, moving), y(event, moving), event.getEventTime());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Only lifting the followed finger ends the press. The move first sets mX and mY
                // and the key to the lift point.
                if (event.getPointerId(index) == mPointerId) {
                    onMove(keyboard, x(event, index), y(event, index), event.getEventTime());
                    onUp();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                cancel();
                break;
            default:
                break;
        }
        return true;
    }

    private int x(MotionEvent event, int index) {
        // Subtracting the padding puts touches in the keyboard's key coordinates.
        return (int) event.getX(index) - mView.getPaddingLeft();
    }

    private int y(MotionEvent event, int index) {
        return (int) event.getY(index) - mView.getPaddingTop();
    }

    /**
     * Resets all per-press state. mDownKey is null when the finger lands off every key; then
     * nothing is pressed until it slides onto one.
     */
    private void onDown(Keyboard keyboard, int pointerId, int x, int y, long time) {
        mPointerId = pointerId;
        mDownX = x;
        mDownY = y;
        mX = x;
        mY = y;
        mDownTime = time;
        mDownKey = keyboard.getKeyAt(x, y);
        mRepeatCount = 0;
        mLongPressed = false;
        mSliding = false;
        press(mDownKey);
    }

    /**
     * Removes the previous key's timers before arming new ones. Delete arms the repeat after 400
     * ms, and any other key arms the long press. A null key only clears the timers.
     */
    private void press(Key key) {
        mKey = key;
        mHandler.removeCallbacks(mLongPress);
        mHandler.removeCallbacks(mRepeat);
        if (key == null) {
            return;
        }
        key.onPressed();
        mView.invalidate();
        mView.getKeyboardActionListener().onPressKey(key.getCode(), 0, true);
        if (key.getCode() == CODE_DELETE) {
            mHandler.postDelayed(mRepeat, KEY_REPEAT_START_MILLIS);
        } else {
            mHandler.postDelayed(mLongPress, mLongPressMillis);
        }
    }

    /**
     * withSliding tells the listener whether the release came from sliding onto another key.
     */
    private void release(boolean withSliding) {
        mHandler.removeCallbacks(mLongPress);
        mHandler.removeCallbacks(mRepeat);
        if (mKey != null) {
            mKey.onReleased();
            mView.invalidate();
            mView.getKeyboardActionListener().onReleaseKey(mKey.getCode(), withSliding);
        }
    }

    private void onMove(Keyboard keyboard, int x, int y, long time) {
        if (mPointerId < 0) {
            return;
        }
        mX = x;
        mY = y;
        // With the panel open, only x matters: it picks the cell.
        if (mMoreKeys != null) {
            mSelected = cellAt(x);
            mView.invalidate();
            return;
        }
        if (mBatch != null) {
            mBatch.addPointer(x, y, (int) (time - mDownTime));
            mView.getKeyboardActionListener().onUpdateBatchInput(mBatch);
            return;
        }
        if (mLongPressed) {
            return;
        }
        final Key key = keyboard.getKeyAt(x, y);
        // Moves within the same key change nothing, so the long-press timer keeps running.
        if (key == mKey) {
            return;
        }
        // Example: keyWidth 100 with a letter pressed at (50,50); a move that reaches another key
        // at (130,110) has hypot(80,60) = 100, so a gesture starts. A shorter move counts as
        // sliding.
        if (mView.isGestureInputEnabled() && mDownKey != null && Character.isLetter(mDownKey.getCode())
                && Math.hypot(x - mDownX, y - mDownY) >= keyboard.keyWidth) {
            startGesture(x, y, time);
            return;
        }
        release(true);
        mSliding = true;
        // Pressing the new key restarts the long-press timer for that key.
        press(key);
    }

    private void startGesture(int x, int y, long time) {
        // Releasing and clearing mKey stops onLongPress and onUp from treating the gesture as a
        // key press.
        release(true);
        mKey = null;
        mBatch = new BatchInputResult(64);
        // The down point is the first point, at time 0; later times are milliseconds since the
        // down.
        mBatch.addPointer(mDownX, mDownY, 0);
        mBatch.addPointer(x, y, (int) (time - mDownTime));
        final KeyboardActionListener listener = mView.getKeyboardActionListener();
        listener.onStartBatchInput();
        listener.onUpdateBatchInput(mBatch);
    }

    private void onUp() {
        final KeyboardActionListener listener = mView.getKeyboardActionListener();
        final Key key = mKey;
        // Cleared first, so no event after the lift moves anything.
        mPointerId = -1;
        if (mBatch != null) {
            final BatchInputResult batch = mBatch;
            mBatch = null;
            listener.onEndBatchInput(batch);
        } else if (mMoreKeys != null) {
            // The spec is read before closeMoreKeys, which clears mMoreKeySpecs.
            final MoreKeySpec spec = mSelected >= 0 ? mMoreKeySpecs[mSelected] : null;
            closeMoreKeys();
            if (spec != null) {
                type(listener, spec.code, spec.text, -1, -1);
            }
            // mKey is still the long-pressed key here, so its pressed state is released.
            release(false);
        } else if (key != null) {
            // A long press or a delete repeat already acted, so lifting types nothing more.
            if (!mLongPressed && mRepeatCount == 0) {
                type(listener, key.getCode(), key.getOutputText(), mX, mY);
            }
            release(false);
            if (mSliding) {
                listener.onFinishSlidingInput();
            }
        }
        // Cleared in every branch, including a lift with no key.
        mKey = null;
        mDownKey = null;
    }

    /**
     * Code -4 sends the key's text; any other code is sent with the position, where -1 means none.
     */
    private static void type(KeyboardActionListener listener, int code, String text, int x, int y) {
        if (code == CODE_OUTPUT_TEXT) {
            listener.onTextInput(text);
        } else {
            listener.onCodeInput(code, x, y, false);
        }
    }

    private void onLongPress() {
        final Key key = mKey;
        // The press may have ended or turned into a gesture before the timer fired.
        if (key == null || mBatch != null) {
            return;
        }
        final KeyboardActionListener listener = mView.getKeyboardActionListener();
        if (key.getCode() == CODE_SPACE) {
            // If the listener declines the request, mLongPressed stays false and lifting still
            // types a space.
            mLongPressed = listener.onCustomRequest(REQUEST_INPUT_METHOD_PICKER);
            return;
        }
        final MoreKeySpec[] specs = key.getMoreKeySpecs();
        // Without alternatives, or with long press off, nothing happens and lifting types the key.
        if (specs == null || specs.length == 0 || !key.isLongPressEnabled()) {
            return;
        }
        // Set before either path, so lifting never also types the long-pressed key.
        mLongPressed = true;
        final MoreKeysKeyboard moreKeys = new MoreKeysKeyboard(key, listener);
        final KeyboardSwitcher2.MoreKeysListener delegate = mView.getMoreKeysDelegate();
        if (delegate != null) {
            // The alternatives are offered as candidates; the delegate closes them when one is picked.
            delegate.onShowMoreKeys(key, moreKeys);
            // If the delegate did not take the alternatives for this key, the new panel is
            // dismissed.
            if (!delegate.isShowingMoreKeys() || delegate.getMoreKeysOwner() != key) {
                moreKeys.dismissKeyboard();
            }
            return;
        }
        mMoreKeys = moreKeys;
        mMoreKeySpecs = specs;
        final Keyboard keyboard = mView.getKeyboard();
        mCellWidth = key.getWidth();
        final float width = mCellWidth * specs.length;
        // Centres the cells on the key and keeps them on the keyboard. Example: a key at x 900,
        // width 100, 3 alternatives, keyboard width 1000: width 300, centre gives 800, min(800,
        // 700) gives left 700.
        final float left = Math.max(0, Math.min(key.getX() + key.getWidth() / 2f - width / 2f, keyboard.width - width));
        // One key height above the key; on the top row it is clamped to 0 and covers the key.
        final float top = Math.max(0, key.getY() - key.getHeight());
        mPanel.set(left, top, left + width, top + key.getHeight());
        // Starts on the cell over the down point, before any move.
        mSelected = cellAt(mDownX);
        mView.invalidate();
    }

    /**
     * Truncates the offset into cells and clamps to the first and last cell. Example: left 700,
     * cell 100, x 1050 gives 3, clamped to 2.
     */
    private int cellAt(int x) {
        final int cell = (int) ((x - mPanel.left) / mCellWidth);
        return Math.max(0, Math.min(cell, mMoreKeySpecs.length - 1));
    }

    /**
     * Does nothing when no panel is open, so it can be called more than once.
     */
    private void closeMoreKeys() {
        if (mMoreKeys != null) {
            mMoreKeys.dismissKeyboard();
            mMoreKeys = null;
            mMoreKeySpecs = null;
            mView.invalidate();
        }
    }

    /** Drops what the finger was doing without typing it. */
    public void cancel() {
        // Read before the reset below, so onCancelInput only follows a press that was being
        // tracked.
        final boolean tracking = mPointerId >= 0;
        final KeyboardActionListener listener = mView.getKeyboardActionListener();
        mHandler.removeCallbacks(mLongPress);
        mHandler.removeCallbacks(mRepeat);
        if (mKey != null) {
            mKey.onReleased();
            mView.invalidate();
        }
        closeMoreKeys();
        if (mBatch != null) {
            mBatch = null;
            listener.onCancelBatchInput();
        }
        mPointerId = -1;
        mKey = null;
        mDownKey = null;
        if (tracking) {
            listener.onCancelInput();
        }
    }

    /** A gesture is being drawn: its keys give no clicks. */
    public boolean isInGesture() {
        return mBatch != null;
    }

    /** Under touch exploration: names the key touched, and in the touch-typing style types it on lifting. */
    public boolean onHoverEvent(MotionEvent event) {
        // Returns false when there is no keyboard or touch exploration is off, leaving the event
        // unhandled.
        final ScreenReaderManager screenReader = ScreenReaderManager.getInstance();
        final Keyboard keyboard = mView.getKeyboard();
        if (keyboard == null || !screenReader.isTouchExplorationEnabled()) {
            return false;
        }
        final Key key = keyboard.getKeyAt(x(event, 0), y(event, 0));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_HOVER_ENTER:
            case MotionEvent.ACTION_HOVER_MOVE:
                // Moving over a gap sets mHoverKey to null, so returning to the same key announces
                // it again.
                if (key != null && key != mHoverKey) {
                    mView.announceForAccessibility(describe(key));
                }
                mHoverKey = key;
                break;
            case MotionEvent.ACTION_HOVER_EXIT:
                // Lifting in touch-typing mode sends the same press, type and release as a tap, at
                // the key's centre.
                if (key != null && screenReader.getMode() == ScreenReaderManager.ScreenReaderMode.TOUCH_TYPING) {
                    final KeyboardActionListener listener = mView.getKeyboardActionListener();
                    listener.onPressKey(key.getCode(), 0, true);
                    type(listener, key.getCode(), key.getOutputText(), key.getX() + key.getWidth() / 2,
                            key.getY() + key.getHeight() / 2);
                    listener.onReleaseKey(key.getCode(), false);
                }
                mHoverKey = null;
                break;
            default:
                break;
        }
        return true;
    }

    private static String describe(Key key) {
        // Keys without a label are named by their icon.
        return key.getLabel() != null ? key.getLabel() : KeyboardIconsSet.wordOf(key.getIconId());
    }

    /** Draws the preview of the pressed letter and the open more-keys panel over the keys. */
    public void draw(Canvas canvas) {
        canvas.save();
        // The same origin as the touch coordinates, so key and panel positions draw where they are
        // hit.
        canvas.translate(mView.getPaddingLeft(), mView.getPaddingTop());
        final Key key = mKey;
        // The preview shows only for a labelled, non-functional key, and not while a panel or
        // gesture is up.
        if (mMoreKeys == null && mBatch == null && key != null && key.getLabel() != null && !key.isFunctional()) {
            // A dark plate a little larger than the key, above it (over it on the top row).
            final float grow = key.getWidth() * 0.15f;
            // Example: a key 100 square at y 200 gives grow 15 and top 85, so the plate ends at
            // the key's top. At y 0, top clamps to 0 and the plate covers the key.
            final float top = Math.max(0, key.getY() - key.getHeight() - grow);
            mRect.set(key.getX() - grow, top, key.getX() + key.getWidth() + grow, top + key.getHeight() + grow);
            plate(canvas, Color.DKGRAY, key.getLabel(), Color.WHITE);
        }
        if (mMoreKeys != null) {
            mPaint.setColor(Color.DKGRAY);
            canvas.drawRect(mPanel, mPaint);
            for (int i = 0; i < mMoreKeySpecs.length; i++) {
                mRect.set(mPanel.left + i * mCellWidth, mPanel.top, mPanel.left + (i + 1) * mCellWidth, mPanel.bottom);
                // The inset leaves the panel colour showing between cells.
                mRect.inset(2, 2);
                final boolean selected = i == mSelected;
                plate(canvas, selected ? Color.rgb(0x1e, 0x6f, 0xd9) : Color.WHITE, mMoreKeySpecs[i].label,
                        selected ? Color.WHITE : Color.BLACK);
            }
        }
        canvas.restore();
    }

    /**
     * Fills mRect and centres the label in it; the text is 45% of the plate's height. Subtracting
     * half of descent plus ascent moves the baseline so the text box sits at the centre.
     */
    private void plate(Canvas canvas, int color, String label, int textColor) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(color);
        canvas.drawRoundRect(mRect, 6, 6, mPaint);
        if (label != null) {
            mPaint.setColor(textColor);
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setTextSize(mRect.height() * 0.45f);
            canvas.drawText(label, mRect.centerX(), mRect.centerY() - (mPaint.descent() + mPaint.ascent()) / 2f, mPaint);
        }
    }
}
