/*
 * Base suggestion strip layout whose measured size spans the keyboard width and the keyboard
 * height plus the strip height, with padding added. It holds a keyboard action listener, which
 * starts as the default listener until it is replaced, and an optional hook that exposes a
 * candidate view. Several methods are empty hooks for subclasses, and every subclass must supply
 * startShortcutKeyboardView.
 */
package com.amazon.inputmethod;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;

import com.amazon.textinput.R;
import com.android.inputmethod.latin.utils.KeyboardSizeUtils;

public abstract class SuggestionStripView extends LinearLayout {

  /**
   * Null until setShareCandidateHook is called, so getShareCandidateHook may return null.
   */
  protected CandidateViewHook mShareCandidateHook;
  protected com.android.inputmethod.keyboard.KeyboardActionListener mKeyboardActionListener;

  public SuggestionStripView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    mKeyboardActionListener = com.android.inputmethod.keyboard.KeyboardActionListener.DEFAULT_LISTENER;
  }

  public void addAuxData(String auxJsonString) {
  }

  public CandidateViewHook getShareCandidateHook() {
    return this.mShareCandidateHook;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The parent measure runs first and its result is then overridden, so the incoming specs never
    // limit the final size.
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    Resources res = getContext().getResources();
    int measuredWidth = KeyboardSizeUtils.getKeyboardWidth(res) + getPaddingLeft()
        + getPaddingRight();
    int measuredHeight = KeyboardSizeUtils.getKeyboardHeight(res) + res
        .getDimensionPixelSize(R.dimen.config_suggestions_strip_height) + getPaddingTop()
        + getPaddingBottom();
    setMeasuredDimension(measuredWidth, measuredHeight);
  }

  public void resetAuxData() {
  }

  public void setHardwareAcceleratedDrawingEnabled(boolean hardwareAccelerated) {
    if(!hardwareAccelerated) {
      return;
    }
    // Layer type 2 is View.LAYER_TYPE_HARDWARE. Passing false leaves the current layer type
    // unchanged rather than switching back to software.
    setLayerType(2, null);
  }

  public void setKeyboardActionListener(com.android.inputmethod.keyboard.KeyboardActionListener actionListener) {
    mKeyboardActionListener = actionListener;
  }

  public void setShareCandidateHook(CandidateViewHook shareCandidateHook) {
    mShareCandidateHook = shareCandidateHook;
  }

  public void showLanguageOnSpacebar() {
  }

  public abstract void startShortcutKeyboardView(boolean enabled, EditorInfo editorinfo);

  public static interface CandidateViewHook {

    public abstract View getCandidateView();

    public abstract void setCandidateView(View candidateView);
  }

}
