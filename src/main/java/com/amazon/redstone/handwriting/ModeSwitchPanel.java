/*
 * Tracks which of its ModeKeyView children is focused as a pointer moves across the strip.
 * setIconImage gives each child a drawable chosen by its string tag and records the child count,
 * and setChildFocus uses that count to split the visible width into equal slots. setChildFocus
 * moves focus to the slot under x, or asks the host to close the mode panel once the point strays
 * past a margin. getMode returns the focused index and getFocusedCode returns the focused child's
 * code.
 */
package com.amazon.redstone.handwriting;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.amazon.redstone.R;

/**
 * A popup layer containing 4 switch key images (keyboard, keyboard_split, stylus, stylus_direct_writing)
 * each occupying the same weight, to add focus or cancel
 */
public class ModeSwitchPanel extends LinearLayout {

    /**
     * Slack around the strip, in the same units as the coordinates given to setChildFocus; a point
     * farther out than this closes the panel.
     */
    private static final int MARGIN = 100;

    /**
     * Child count captured by setIconImage; setChildFocus divides the width by it.
     */
    private int mNumMode;

    private int mLastFocus = 0;

    private HandwritingKeyboardView mHost;

    private int mBackColor;
    private int mFocusBackColor;

    public ModeSwitchPanel(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.keyboardViewStyle);
    }

    public ModeSwitchPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getBackColor() {
        return mBackColor;
    }

    public int getFocusBackColor() {
        return mFocusBackColor;
    }

    public int getFocusedCode() {
        ModeKeyView modeKeyView = (ModeKeyView) getChildAt(mLastFocus);
        return modeKeyView.getCode();
    }

    public int getMode() {
        return mLastFocus;
    }

    /**
     * Clears the old focus before focusing child 0, so when mLastFocus is already 0 child 0 still
     * ends up focused.
     */
    public void resetFocus() {
        ((ModeKeyView)getChildAt(mLastFocus)).setFocus(false);
        ((ModeKeyView)getChildAt(0)).setFocus(true);
        mLastFocus = 0;
    }

    public void setChildFocus(float x, float y) {
        Rect rect = new Rect();
        getGlobalVisibleRect(rect);
        if (rect.width() == 0 || rect.height() == 0) {
            return;
        }

        // Dismiss mode panel when user is out of the region.
        if (y < -MARGIN || y > MARGIN || x < -MARGIN || x > rect.width() + MARGIN) {
            mHost.closeModePanel();
            return;
        }

        // Integer division: a width of 1000 with 3 modes gives perW 333, so x above 999 matches no
        // slot and focus stays where it was.
        float perW = rect.width() / mNumMode;
        for (int i = 0; i < mNumMode; ++i) {
            if (x < i * perW || x > (i + 1) * perW) {
                continue;
            }
            ((ModeKeyView) getChildAt(i)).setFocus(true);
            // Setting the new focus first and clearing the old one only when the index changed
            // keeps a re-hovered key from blinking off.
            if (mLastFocus != i) {
                ((ModeKeyView) getChildAt(mLastFocus)).setFocus(false);
            }
            mLastFocus = i;
            break;
        }
    }

    public void setHost(HandwritingKeyboardView host) {
        mHost = host;
    }

    public void setIconColor(int backColor, int focusBackColor) {
         mBackColor = backColor;
         mFocusBackColor = focusBackColor;
    }

    public void setIconImage(Drawable keyboardIcon, Drawable splitKeyboardIcon,
            Drawable stylusIcon, Drawable stylusDirectWritingIcon) {
        mNumMode = getChildCount();
        for (int i = 0; i < mNumMode; ++i) {
            ModeKeyView modeKeyView = (ModeKeyView) getChildAt(i);
            switch ((String) modeKeyView.getTag()) {
                case "keyboard":
                    modeKeyView.setImageDrawable(keyboardIcon);
                    break;
                case "keyboard_split":
                    modeKeyView.setImageDrawable(splitKeyboardIcon);
                    break;
                case "stylus":
                    modeKeyView.setImageDrawable(stylusIcon);
                    break;
                case "stylus_direct_writing":
                    modeKeyView.setImageDrawable(stylusDirectWritingIcon);
                    break;
            }
        }
    }
}
