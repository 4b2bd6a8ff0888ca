package com.android.inputmethod.keyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import com.android.inputmethod.keyboard.a.DimmableView;

/**
 * The main keyboard view as the switcher handles it: it can be closed and dimmed.
 */
public class k extends KeyboardSwitcher2 implements DimmableView {
    private static final int DIM_COLOR = Color.argb(128, 0, 0, 0);

    private boolean mDimmed;

    public k(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Closes the view: drops any key being pressed and any open popup. */
    public void a() {
        resetKeyboardState();
        dismissPopups();
    }

    /** Closes the popups the view opened. */
    public void dismissPopups() {
        MoreKeysKeyboard.dismissAll();
    }

    @Override
    public void setDimmed(boolean dimmed) {
        if (mDimmed != dimmed) {
            mDimmed = dimmed;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mDimmed) {
            canvas.drawColor(DIM_COLOR);
        }
    }
}
