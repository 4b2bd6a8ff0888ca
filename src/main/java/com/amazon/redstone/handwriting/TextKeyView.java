/*
 * Fixed-size text key for TextPanel that fills its bounds with the parent's focus or normal
 * background color and then draws its text on top. TextPanel toggles the focus flag through
 * setFocus, and the key reads its colors from the parent on every draw, so it must sit directly
 * inside a TextPanel.
 */
package com.amazon.redstone.handwriting;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.amazon.redstone.R;

public class TextKeyView extends TextView {
    private static final int[] pressedState = new int[] {android.R.attr.state_pressed};
    private static final int[] emptyState = new int[] {};
    /**
     * Fixed size from resources, applied in onMeasure whatever the parent's constraints.
     */
    private int mWidth;
    private int mHeight;
    private boolean mFocus = false;

    public TextKeyView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.keyboardViewStyle);
    }

    public TextKeyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Resources res = context.getResources();
        mWidth = res.getDimensionPixelSize(R.dimen.config_hwr_mode_key_width);
        mHeight = res.getDimensionPixelSize(R.dimen.config_hwr_mode_panel_height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int openCoder;
        int closeCoder;
        // Reading the colors on each draw means a later TextPanel.setColors shows up on the next
        // redraw.
        openCoder = ((TextPanel) getParent()).getFocusBackColor();
        closeCoder = ((TextPanel) getParent()).getBackColor();
        int textColor = ((TextPanel) getParent()).getTextColor();
        setTextColor(textColor);

        Paint p = new Paint();
        if (mFocus) {
            p.setColor(openCoder);
        } else {
            p.setColor(closeCoder);
        }
        // Filled before super.onDraw so that the text is painted over the background.
        canvas.drawRect(0, 0, getWidth(), getHeight(), p);
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(mWidth, mHeight);
    }

    /**
     * invalidate triggers onDraw, which picks the focus color from the new flag.
     */
    public void setFocus(boolean focus) {
        mFocus = focus;
        invalidate();
    }
}
