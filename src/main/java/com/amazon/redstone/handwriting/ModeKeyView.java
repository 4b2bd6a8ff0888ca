/*
 * An image key for the mode switch panel. It paints a background rectangle in the parent's focus
 * or normal colour and shows its drawable in the pressed or default state to match. The view tag
 * sets the initial focus, which holds only for "keyboard", and the code that getCode returns. Its
 * size comes from resources whatever the layout asks for, and the parent must be a
 * ModeSwitchPanel.
 */
package com.amazon.redstone.handwriting;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.amazon.redstone.R;

public class ModeKeyView extends ImageView {

    // Constants
    private static final int[] pressedState = {android.R.attr.state_pressed};
    private static final int[] emptyState = new int[0];

    private int mWidth;

    private int mHeight;

    private boolean mFocus;

    public ModeKeyView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.keyboardViewStyle);
    }

    public ModeKeyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The tag must be set, because calling equals on a null tag throws.
        mFocus = getTag().equals("keyboard");

        Resources res = context.getResources();
        mWidth = res.getDimensionPixelSize(R.dimen.config_hwr_mode_key_width);
        mHeight = res.getDimensionPixelSize(R.dimen.config_hwr_mode_panel_height);
    }

    /**
     * Any tag not listed returns the same code as "keyboard".
     */
    public int getCode() {
        String tag = (String)getTag();
        int code = -15; // default

        switch(tag) {
            case "keyboard" :
                code = -15;
                break;
            case "stylus" :
                code = -25;
                break;
            case "stylus_direct_writing" :
                code = -24;
                break;
            case "keyboard_split" :
                code = -23;
                break;
        }

        return code;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The casts require the parent to be a ModeSwitchPanel.
        int focusBackColor = ((ModeSwitchPanel)getParent()).getFocusBackColor();
        int backColor = ((ModeSwitchPanel)getParent()).getBackColor();

        Paint backPaint = new Paint();
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }

        // The pressed state lets a state-list drawable show its focused look along with the focus
        // background colour.
        if (mFocus) {
            drawable.setState(pressedState);
            backPaint.setColor(focusBackColor);
        } else {
            drawable.setState(emptyState);
            backPaint.setColor(backColor);
        }

        canvas.drawRect(0, 0,
                getWidth(), getHeight(), backPaint);

        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Replaces the measured size with the resource dimensions whatever the measure specs were.
        setMeasuredDimension(mWidth, mHeight);
    }

    /**
     * Invalidates so that onDraw repaints with the new background and drawable state.
     */
    public void setFocus(boolean val) {
        mFocus = val;
        invalidate();
    }
}
