/*
 * Extends k with three pieces of state. When detached from its window, the view cancels dictation
 * through the DictationManager singleton, but only if dictation was available when the view was
 * built. It ignores touches while an attached AITooltip is showing, and it keeps a composing flag
 * that setComposing sets and a() clears.
 */
package com.amazon.inputmethod.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.amazon.dictation.DictationManager;
import com.amazon.inputmethod.settings.SettingsManager;
import com.amazon.redstone.magicwrite.AITooltip;
import com.android.inputmethod.keyboard.k;

public class MainKeyboardView extends k {
	private final DictationManager dictation;
	/**
	 * Read once in the constructor, so a later change in availability does not alter what
	 * onDetachedFromWindow does.
	 */
	private final boolean dictationEnabled;
	
    protected boolean composing;
	private AITooltip tooltip;

	public MainKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
    	dictation = DictationManager.getInstance();
    	dictationEnabled = SettingsManager.isDictationAvailable();
	}

   @Override
    public void a() {
        // Cleared before the base call runs.
        composing = false;
        super.a();
    }

	@Override
	public void onDetachedFromWindow() {
	    super.onDetachedFromWindow();
	    if (dictationEnabled) {
	        dictation.cancelDictation();
        }
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent me) {
	    // While the tooltip is up, the event is reported unhandled and never reaches the base
	    // onTouchEvent.
	    if (tooltip != null && tooltip.isShowing()) {
	        return false;
	    }
	    
	    return super.onTouchEvent(me);
	}

    public void setAITooltip(AITooltip tooltip) {
        this.tooltip = tooltip;
    }

    public void setComposing(boolean composing) {
        this.composing = composing;
    }
}
