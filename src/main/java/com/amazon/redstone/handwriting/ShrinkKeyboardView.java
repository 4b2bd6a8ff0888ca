/*
 * Keyboard view whose dim rectangle covers only a bottom strip, whose height is read from
 * config_shrink_keyboard_height, across the full width.
 */
package com.amazon.redstone.handwriting;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.amazon.redstone.R;

public class ShrinkKeyboardView extends HandwritingKeyboardView {

    private int mBottomRowHeight;

    public ShrinkKeyboardView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.keyboardViewStyle);
    }

    public ShrinkKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Resources res = context.getResources();
        mBottomRowHeight = res.getDimensionPixelSize(R.dimen.config_shrink_keyboard_height);
    }

    @Override
    protected Rect getDimRect() {
        int h = getHeight();
        int w = getWidth();
        // For a 600-pixel-tall view and a 150-pixel row, the rectangle spans y 450 to 600.
        return new Rect(0, h - mBottomRowHeight, w, h);
    }
}
