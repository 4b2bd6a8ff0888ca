/*
 * Pop-up row of TextKeyView options that moves focus to whichever equal-width slot lies under the
 * pointer. It closes the com panel through the host once the point leaves a margin around the row.
 * getFocusedText returns the chosen label, and the colors stored by setColors are read back by
 * each TextKeyView as it draws.
 */
package com.amazon.redstone.handwriting;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.amazon.redstone.R;

/**
 * A popup layer containing text options
 * each occupying an equal weight, to add focus or cancel
 */
public class TextPanel extends LinearLayout {

    /**
     * Slack, in the same units as the coordinates given to setChildFocus, beyond which the panel
     * is closed.
     */
    private static final int MARGIN = 100;

    private int mLastFocus = 0;
    private int mTextColor;

    private HandwritingKeyboardView mHost;
    private int mBackColor;
    private int mFocusBackColor;

    public TextPanel(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.keyboardViewStyle);
    }

    public TextPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getBackColor() {
        return mBackColor;
    }

    public int getFocusBackColor() {
        return mFocusBackColor;
    }

    public String getFocusedText() {
        TextKeyView textKeyView = (TextKeyView) getChildAt(mLastFocus);
        return (String) textKeyView.getText();
    }

    public int getTextColor() {
        return mTextColor;
    }

    /**
     * Clears the old focus before focusing child 0, so the first option ends up focused even when
     * it already was.
     */
    public void resetFocus() {
        ((TextKeyView)getChildAt(mLastFocus)).setFocus(false);
        ((TextKeyView)getChildAt(0)).setFocus(true);
        mLastFocus = 0;
    }

    public void setChildFocus(float x, float y) {
        Rect rect = new Rect();
        getGlobalVisibleRect(rect);
        if (rect.width() == 0
            || rect.height() == 0) {
            return;
        }

        // Dismiss com panel when user is out of the region.
        if (y < -MARGIN || y > MARGIN || x < -MARGIN || x > rect.width() + MARGIN) {
            mHost.closeComPanel();
            return;
        }

        // The child count is read on every call, so a width of 900 with 4 children gives slots of
        // 225 each.
        int n = getChildCount();
        float perW = rect.width() / n;
        for (int i = 0; i < n; ++i) {
            // Both slot edges count as inside, so a point on a shared edge goes to the lower index
            // because the loop stops at the first match.
            if (x < i * perW || x > (i + 1) * perW) {
                continue;
            }
            ((TextKeyView) getChildAt(i)).setFocus(true);
            if (mLastFocus != i) {
                ((TextKeyView) getChildAt(mLastFocus)).setFocus(false);
            }
            mLastFocus = i;
            break;
        }
    }

    /**
     * The focused color comes first here, unlike ModeSwitchPanel.setIconColor, which takes the
     * normal color first.
     */
    public void setColors(int focusedColor, int commonColor, int textColor) {
        mFocusBackColor = focusedColor;
        mBackColor = commonColor;
        mTextColor = textColor;
    }

    public void setHost(HandwritingKeyboardView host) {
        mHost = host;
    }
}
